/*
 * Base adapter that registers itself as the scroll listener of the given ListView. It keeps one
 * boolean per item, rebuilt as all false whenever the data set reports a change.
 */
package com.valrato.helpers;

import android.database.DataSetObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class ListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

  private ListView listView = null;
  private int id = -1;

  private boolean[] flags;

  private DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      int size = getCount();
      // The array is reallocated at the current getCount(), so its length follows the adapter
      // after each change notification.
      flags = new boolean[size];
      for (int i = 0; i < size; i++)
        flags[i] = false;
    }
  };

  protected ListViewAdapter(ListView view, int _id) {
    listView = view;
    listView.setOnScrollListener(this);
    id = _id;
    // Until the first change notification, flags stays null.
    registerDataSetObserver(observer);
  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {}

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

}
