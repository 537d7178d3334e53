/*
 * A selectable tile with two stacked child layouts, one shown when selected and one when not, plus
 * a label and a check image. setType picks a shared background color and label from parallel
 * lookup tables. showCheck sets whether selecting reveals the check. setSelected drives the
 * visibility swap through dispatchSetSelected.
 */
package com.valrato.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;

public class StrongButton2 extends LinearLayout{

	/**
	 * COLORS and TEXT are parallel tables indexed by type minus one, so type 2 gives #2E6FCF with
	 * the _alc_medium label.
	 */
	public static final String[] COLORS = new String[]{"#607EAB", "#2E6FCF", "#002760", "#A9ADB3"};
	public static final int[] TEXT = new int[]{R.string._alc_low, R.string._alc_medium, R.string._alc_full, R.string._alc_non};
	
	private LinearLayout llSelected;
	private LinearLayout llUnselected;
    private TextView tvText;
    private ImageView ivCheck;
    
    private boolean showCheck = false;
	public StrongButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.widget_strong_button2, this);
		
		this.llSelected = (LinearLayout) findViewById(R.id.ll_selected);
		this.llUnselected = (LinearLayout) findViewById(R.id.ll_unselected);
		this.tvText = (TextView) findViewById(R.id.tv_text);
		this.tvText.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		this.ivCheck = (ImageView) findViewById(R.id.iv_check);
	}
	
	public void showCheck(boolean show){
		this.showCheck = show;
	}

    /**
     * Type is 1-based, and values outside 1 to 4 throw ArrayIndexOutOfBoundsException. Both
     * layouts get the same color, so the color stays the same across selection.
     */
    public void setType(int type){
		this.llSelected.setBackgroundColor(Color.parseColor(COLORS[type - 1]));
		this.llUnselected.setBackgroundColor(Color.parseColor(COLORS[type - 1]));
    	this.tvText.setText(getContext().getString(TEXT[type - 1]));
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
    	super.dispatchSetSelected(selected);
    	if (selected){
    		this.llSelected.setVisibility(View.VISIBLE);
    		this.llUnselected.setVisibility(View.GONE);
    		// With showCheck false, the check's visibility is left as it was. The flag is read
    		// only here, so changing it takes effect on the next selection change.
    		if (this.showCheck) this.ivCheck.setVisibility(View.VISIBLE);
    	}else{
    		this.llSelected.setVisibility(View.GONE);
    		this.llUnselected.setVisibility(View.VISIBLE);
    		this.ivCheck.setVisibility(View.GONE);
    	}
    }
}
