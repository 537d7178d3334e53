/*
 * A selectable row with a text label and a check mark. Changing the view's selected state turns
 * the label white and shows the check; clearing it restores the other label color and hides the
 * check.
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

public class IngrSelection extends LinearLayout {
	
	private TextView tvText;
	private ImageView ivCheck;

	public IngrSelection(Context context, AttributeSet attrs) {
		super(context, attrs);

	    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.widget_ingr_selection, this);
	    tvText = (TextView)findViewById(R.id.tv_text);
	    tvText.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
	    // The starting color follows the current selected state, because dispatchSetSelected only
	    // runs on later changes.
	    tvText.setTextColor(this.isSelected() ? Color.WHITE : Color.parseColor("#00E9FF"));
	    ivCheck = (ImageView)findViewById(R.id.iv_check);
	}
	
	public void setText(String text) {
		this.tvText.setText(text);
	}

	/**
	 * View.setSelected calls this method, so any selection change keeps the text color and check
	 * mark in step.
	 */
	@Override
	public void dispatchSetSelected(boolean selected) {
		super.dispatchSetSelected(selected);
		
		tvText.setTextColor(selected ? Color.WHITE : Color.parseColor("#00E9FF"));
		ivCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

}
