/*
 * Multi-select picker for categories: receives names and a parallel boolean array of checks
 * through the intent, shows an "All" row followed by one row per name, and returns the edited
 * checks array as the result "checks". Tapping a name toggles its check, and the Clear/Save button
 * row is visible only while at least one name is checked. Tapping "All", or saving with every name
 * checked, both return an array with every entry false.
 */
package com.valrato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;

import java.util.ArrayList;

public class CategoriesActivity extends BasicActivity implements AdapterView.OnItemClickListener{

    ListView listView;
    ListAdapter adapter;
    Button btnClear;
    Button btnSave;
    LinearLayout llButtons;

    ArrayList<String> names;
    /**
     * Parallel to names: checks[i] belongs to names[i], so it must be at least names.size() long.
     * It is edited in place and sent back as the result.
     */
    boolean[] checks;

    public CategoriesActivity() {
        super(R.layout.activity_categories, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        names = getIntent().getStringArrayListExtra("names");
        checks = getIntent().getBooleanArrayExtra("checks");

        adapter = new ListAdapter(getApplicationContext());

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        llButtons = (LinearLayout) findViewById(R.id.ll_buttons);
        // Sets the initial button row visibility from the checks passed in.
        boolean anyCheck = false;
        for(int i = 0; i < names.size(); i ++){
            if(checks[i]){
                anyCheck = true;
                break;
            }
        }
        llButtons.setVisibility(anyCheck? View.VISIBLE : View.GONE);

        btnClear = (Button) findViewById(R.id.btn_clear);
        btnClear.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing does not finish the activity; the user still has to save or tap "All".
                for(int i = 0; i < names.size(); i ++){
                    checks[i] = false;
                }
                adapter.notifyDataSetChanged();
                llButtons.setVisibility(LinearLayout.GONE);
            }
        });

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every name checked is treated as no filter and returned as all false, for
                // example three names [true,true,true] become [false,false,false], the same as
                // tapping "All".
                boolean checkAll = true;
                for(int i = 0; i < names.size(); i ++){
                    if(!checks[i]){
                        checkAll = false;
                        break;
                    }
                }
                if(checkAll){
                    for(int i = 0; i < names.size(); i ++){
                        checks[i] = false;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("checks", checks);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_filter_cities, menu);
        return true;
    }

    private class ListAdapter extends BaseAdapter{

        private LayoutInflater layoutInflater;
        /**
         * Holds the holder of the row most recently bound by getView.
         */
        private ViewHolder viewHolder;

        public ListAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The +1 is the "All" row at position 0, so name i sits at position i+1.
            return names.size() + 1;
        }

        @Override
        public String getItem(int position) {
            return position == 0? getString(R.string._all) : names.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows without a ViewHolder tag are inflated fresh, so the cast in the else branch
            // only meets views this adapter tagged.
            if(convertView == null || convertView.getTag() == null){
                convertView = layoutInflater.inflate(R.layout.listitem_category, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.firstline);
                viewHolder.name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                viewHolder.check = (ImageView)convertView.findViewById(R.id.image_check);

                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            if(position == 0){
                viewHolder.name.setText(getString(R.string._all));
                // The "All" row never shows a check mark.
                viewHolder.check.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.name.setText(names.get(position - 1));
                viewHolder.check.setVisibility(checks[position - 1]? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping "All" returns immediately with every check cleared.
        if(position == 0){
            for(int i = 0; i < names.size(); i ++){
                checks[i] = false;
            }
            Intent intent = new Intent();
            intent.putExtra("checks", checks);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            checks[position - 1] = !checks[position - 1];
            // Updates the tapped row's icon directly through its ViewHolder tag instead of
            // refreshing the whole list.
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.check.setVisibility(checks[position - 1]? View.VISIBLE : View.INVISIBLE);

            boolean anyCheck = false;
            for(int i = 0; i < names.size(); i ++){
                if(checks[i]){
                    anyCheck = true;
                    break;
                }
            }
            llButtons.setVisibility(anyCheck? View.VISIBLE : View.GONE);
        }
    }

    private class ViewHolder{
        public TextView name;
        public ImageView check;
    }

}
