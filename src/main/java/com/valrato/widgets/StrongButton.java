/*
 * A selectable button-like row that inflates its own layout into itself and sets the label font.
 * Selection goes through dispatchSetSelected, which swaps the background between two color
 * resources and shows or hides a check image. Callers set the label with setText and change state
 * with setSelected.
 */
package com.valrato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;

public class StrongButton extends LinearLayout{

    private TextView tvText;
    private ImageView ivCheck;
	public StrongButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.widget_strong_button, this);
		
		this.tvText = (TextView) findViewById(R.id.tv_text);
		this.tvText.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		this.ivCheck = (ImageView) findViewById(R.id.iv_check);
		// The starting background follows the selection state at construction, so the button has a
		// color before any setSelected call.
		this.setBackgroundColor(this.isSelected() ? getContext().getResources().getColor(R.color.strong_check) : getContext().getResources().getColor(R.color.strong_uncheck));
	}
	
    public void setText(String text){
    	this.tvText.setText(text);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
    	super.dispatchSetSelected(selected);
    	this.setBackgroundColor(selected ? getContext().getResources().getColor(R.color.strong_check) : getContext().getResources().getColor(R.color.strong_uncheck));
    	// INVISIBLE, not GONE, keeps the check's space reserved, so the label does not shift when
    	// selection changes.
    	this.ivCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
