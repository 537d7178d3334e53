/*
 * Shows a list of Category items in a dialog and reports the ids of the checked ones to a Listener
 * when Save is pressed. Each row's checked state lives in checks, a Boolean list that runs
 * parallel to data. The constructor sets the caption by type, fills checks with false and wires
 * the buttons. setSelected marks items by id but does not notify the adapter, so its marks appear
 * when rows are next drawn. In single mode the button bar is hidden and a row tap leaves only that
 * row checked. The inner adapter reuses rows through ViewHolder, whose ind links a row back to its
 * index in checks.
 */
package com.valrato.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;
import com.valrato.types.Category;

import java.util.ArrayList;

public class CocktailDialog extends Dialog
{
    /**
     * Receives the ids of the checked items, in the order of data, when Save is pressed.
     */
    public interface Listener {
        void onApply(ArrayList<Integer> ids);
    }
    
    private ListView listView;
    /**
     * Items shown in the list; position i here matches position i in checks.
     */
    private ArrayList<Category> data;
    /**
     * Checked flag per item, indexed like data; it is read and written by the buttons, setSelected
     * and the row click handler.
     */
    private ArrayList<Boolean> checks;
    private ListAdapter adapter;
    private Listener listener;
    
    /**
     * Values for type: they choose the caption, and only TYPE_GLASSES shows a glass picture in
     * each row.
     */
    public static final int TYPE_TASTES = 1;
    public static final int TYPE_STYLES = 2;
    public static final int TYPE_INGR_ALCO = 3;
    public static final int TYPE_INGR_NON_ALCO = 4;
    public static final int TYPE_GLASSES = 5;
    
    private int type = 0;
    /**
     * When true, a row tap unchecks every other row, and the select/clear/save bar is hidden.
     */
    private boolean single;
    
    /**
     * Indexed in getView by Category id minus one, so glass ids must run from 1 to 20; id 3 picks
     * the third drawable here.
     */
    private static final int[] GLASSES = {
        R.drawable.wineglass_1_small,
        R.drawable.wineglass_2_small,
        R.drawable.wineglass_3_small,
        R.drawable.wineglass_4_small,
        R.drawable.wineglass_5_small,
        R.drawable.wineglass_6_small,
        R.drawable.wineglass_7_small,
        R.drawable.wineglass_8_small,
        R.drawable.wineglass_9_small,
        R.drawable.wineglass_10_small,
        R.drawable.wineglass_11_small,
        R.drawable.wineglass_12_small,
        R.drawable.wineglass_13_small,
        R.drawable.wineglass_14_small,
        R.drawable.wineglass_15_small,
        R.drawable.wineglass_16_small,
        R.drawable.wineglass_17_small,
        R.drawable.wineglass_18_small,
        R.drawable.wineglass_19_small,
        R.drawable.wineglass_20_small,
    };
    
    public CocktailDialog(Context context, int type, boolean single, ArrayList<Category> data) {
        super(context);
        
        this.type = type;
        this.single = single;
        this.data = data;
        
        // The window feature has to be requested before setContentView, or the dialog framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cocktail);
        
        if (single) {
            LinearLayout ll = (LinearLayout)findViewById(R.id.ll_buttons);
            ll.setVisibility(View.GONE);
        }
        
        TextView txtCaption = (TextView)findViewById(R.id.tv_caption);
        txtCaption.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        // A type value outside the five constants matches no case and leaves the caption text from
        // the layout.
        switch (type) {
        case TYPE_TASTES:
            txtCaption.setText(getContext().getString(R.string.select_tastes));
            break;
        case TYPE_STYLES:
            txtCaption.setText(getContext().getString(R.string.select_styles));
            break;
        case TYPE_INGR_ALCO:
            txtCaption.setText(getContext().getString(R.string.select_alco_ingr));
            break;
        case TYPE_INGR_NON_ALCO:
            txtCaption.setText(getContext().getString(R.string.select_non_alco_ingr));
            break;
        case TYPE_GLASSES:
            txtCaption.setText(getContext().getString(R.string.select_glasses));
            break;
        }
        
        // One false per item, so the indexes of checks match data before setSelected or the
        // adapter read them.
        checks = new ArrayList<Boolean>(data.size());
        for (int i = 0; i < data.size(); i ++) {
            checks.add(false);
        }
        
        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        Button btnClearSelection = (Button)findViewById(R.id.btn_clear_selection);
        btnClearSelection.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnClearSelection.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Unchecks every row and has the list redraw from the adapter.
                for (int i = 0; i < checks.size(); i ++) {
                    checks.set(i, false);
                    adapter.notifyDataSetInvalidated();
                }
            }
        });
        
        Button btnSelectAll = (Button)findViewById(R.id.btn_select_all);
        btnSelectAll.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnSelectAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                for (int i = 0; i < checks.size(); i ++) {
                    checks.set(i, true);
                    adapter.notifyDataSetInvalidated();
                }
            }
        });
        
        Button btnSave = (Button)findViewById(R.id.btn_save);
        btnSave.setTypeface(TypefaceManager.typefaceProximaNovaBold);
        btnSave.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without a listener, Save only dismisses. Ids are gathered in data order: checks
                // [true, false, true] over ids 7, 8, 9 gives [7, 9].
                if (listener != null) {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    for (int i = 0; i < checks.size(); i ++) {
                        if (checks.get(i).booleanValue()) {
                            ids.add(data.get(i).id);
                        }
                    }
                    listener.onApply(ids);
                }
                
                dismiss();
            }
        });
        
        // The adapter is created after checks is filled because getView reads a flag for every
        // position.
        adapter = new ListAdapter(getContext());
        
        listView = (ListView) this.findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }
    
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * For each given id, marks the first item with that id; ids not in data are skipped, and null
     * changes nothing. Flags are only set to true here, never cleared.
     */
    public void setSelected(ArrayList<Integer> ids) {
        if (ids != null) {
            for (int i = 0; i < ids.size(); i ++) {
                int id = ids.get(i);
                for (int j = 0; j < data.size(); j ++) {
                    if (data.get(j).id == id) {
                        checks.set(j, true);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Reads data, checks, type and single from the dialog itself rather than holding copies.
     */
    private class ListAdapter extends BaseAdapter
    {
        private LayoutInflater layoutInflater;
        /**
         * Holder for the row being bound in the current getView call; it is replaced on every
         * call.
         */
        private ViewHolder viewHolder;
        
        public ListAdapter(Context context) {
            this.layoutInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return data.size();
        }
        
        @Override
        public String getItem(int position) {
            return data.get(position).name;
        }
        
        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            
            // A recycled row keeps its holder in its tag, so its child views are not looked up
            // again.
            if (row != null && row.getTag() != null) {
                viewHolder = (ViewHolder) row.getTag();
            } else {
                row = layoutInflater.inflate(R.layout.listitem_cocktail_dialog, null);
                
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView)row.findViewById(R.id.tv_name);
                viewHolder.name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                
                viewHolder.glass = (ColoredImageView)row.findViewById(R.id.image_glass);
                viewHolder.glass.setNormalColor(Color.parseColor("#808080"));
                // Set once per inflated row, since type is fixed for the dialog's lifetime.
                viewHolder.glass.setVisibility(type==TYPE_GLASSES ? View.VISIBLE : View.GONE);
                
                viewHolder.check = (ColoredImageView)row.findViewById(R.id.image_check);
                viewHolder.check.setNormalColor(Color.parseColor("#00AEEF"));
                
                // Attached once per inflated row; it reads the holder from the tag, so it acts on
                // whatever position the row was last bound to.
                row.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        ViewHolder viewHolder = (ViewHolder)v.getTag();
                        if (single) {
    
                            // Tapping a row that is already checked does nothing; otherwise only
                            // the tapped index stays true. For example, with [false, true, false],
                            // tapping row 0 gives [true, false, false].
                            if (!checks.get(viewHolder.ind)) {
                                for (int i = 0; i < checks.size(); i ++) {
                                    checks.set(i, i == viewHolder.ind);
                                }
                                notifyDataSetChanged();
                            }
                            
                        } else {
                            
                            // Multi-select mode flips just the tapped row.
                            checks.set(viewHolder.ind, !checks.get(viewHolder.ind));
                            notifyDataSetChanged();
                            
                        }
                    }
                });
                
                row.setTag(viewHolder);
            }
            
            if (type==TYPE_GLASSES) {
                // A glass id of 1 selects GLASSES[0]; an id outside 1..20 throws
                // ArrayIndexOutOfBoundsException.
                viewHolder.glass.setImageResource(GLASSES[data.get(position).id-1]);
            }
            viewHolder.name.setText(data.get(position).name);
            // Updated on every bind, so a recycled row's click handler targets its new position.
            viewHolder.ind = position;
            
            // Checked rows get a blue glass tint, bold dark-blue text and a visible tick;
            // unchecked rows go back to grey, regular black text and a hidden tick.
            if (checks.get(position)) {
                viewHolder.glass.setNormalColor(Color.parseColor("#00AEEF"));
                viewHolder.name.setTypeface(TypefaceManager.typefaceProximaNovaBold);
                viewHolder.name.setTextColor(Color.parseColor("#003B92"));
                viewHolder.check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.glass.setNormalColor(Color.parseColor("#808080"));
                viewHolder.name.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
                viewHolder.name.setTextColor(Color.BLACK);
                viewHolder.check.setVisibility(View.INVISIBLE);
            }
            
            return row;
        }
    }
    
    private class ViewHolder {
        public ColoredImageView glass;
        public ColoredImageView check;
        public TextView name;
        /**
         * Stays -1 until getView first binds the row.
         */
        public int ind = -1;
    }
}
