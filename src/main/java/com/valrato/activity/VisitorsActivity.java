/*
 * Shows the visitors of one event in a list. onCreate reads the event id from the "event_id"
 * intent extra, with -1 when it is absent, attaches the adapter and starts LoadTask. LoadTask runs
 * VisitorsQuery off the main thread and, if checkResult accepts the result, passes its data to the
 * adapter. The adapter reads the activity's visitors field, which setData replaces before telling
 * the list to redraw; until then the list reports no rows.
 */
package com.valrato.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;
import com.valrato.query.VisitorsQuery;
import com.valrato.types.Visitor;
import com.valrato.widgets.WebImageView;

import java.util.ArrayList;

public class VisitorsActivity extends BasicActivity {
	private ListView listView;
	/**
	 * Stays -1 until onCreate reads the extra; LoadTask passes it to VisitorsQuery.
	 */
	int ID = -1;
	/**
	 * Null until the first successful load. The adapter reads this field directly instead of
	 * keeping its own copy.
	 */
	private ArrayList<Visitor> visitors;
	private InvitedAdapter adapter;

	public VisitorsActivity() {
		super(R.layout.activity_visitors);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ID = getIntent().getIntExtra("event_id", -1);
		listView = (ListView) findViewById(R.id.lv_visitors);
		// The adapter is created and attached before the task starts, so onPostExecute always has
		// an adapter to fill.
		adapter = new InvitedAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		new LoadTask().execute();

	}

	private class InvitedAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public InvitedAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(VisitorsQuery.Data data) {
			visitors = data.visitors;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return visitors == null ? 0 : visitors.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its holder stored as the tag, and a
			// reused row gets its holder back from the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.listitem_visitors, null);
				holder.avatar = (WebImageView) view
						.findViewById(R.id.wiv_avatar);
				holder.avatar.setCircle(true);
				holder.name = (TextView) view.findViewById(R.id.friend_name);
				holder.name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Visitor visitor = getItem(position);
			// A null or empty picture leaves the avatar view as it was.
			if (visitor.picture != null && !visitor.picture.equals("")) {
				holder.avatar.setImageURL(visitor.picture);
			}
			holder.name.setText(visitor.name);
			return view;
		}

		@Override
		public Visitor getItem(int position) {
			// Returns null when there is no data yet or the position is past the end.
			return visitors == null || position >= visitors.size() ? null
					: visitors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public WebImageView avatar;
			public TextView name;
		}
	}

	public class LoadTask extends
			BasicActivity.QueryTask<Void, Void, VisitorsQuery> {

		@Override
		protected VisitorsQuery doInBackground(Void... params) {
			VisitorsQuery query = new VisitorsQuery(appSettings, ID);
			query.getResponse();
			return query;
		}

		@Override
		protected void onPostExecute(VisitorsQuery query) {
			// The data is applied only when checkResult passes; super.onPostExecute runs in either
			// case.
			if (checkResult(query)) {
				VisitorsQuery.Data data = query.getData();
				adapter.setData(data);
			}
			super.onPostExecute(query);
		}
	}
}
