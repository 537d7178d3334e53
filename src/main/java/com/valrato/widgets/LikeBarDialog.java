/*
 * A title-less prompt dialog with a transparent window background, so only the layout's own
 * drawing shows. Each of its two buttons dismisses the dialog and then tells the listener which
 * one was pressed.
 */
package com.valrato.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;

public class LikeBarDialog extends Dialog {
	
	public static interface Listener {
		public void onPressYes();
		public void onPressLater();
	}

	/**
	 * listener must not be null, since both click handlers call it without a check.
	 */
	public LikeBarDialog(Context context, final Listener listener) {
		super(context);

		// Must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		this.setContentView(R.layout.dialog_like_bar);
		
		Button btnYes = (Button)findViewById(R.id.btn_yes);
		btnYes.setTypeface(TypefaceManager.typefaceProximaNovaBold);
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the listener runs, for both buttons.
				LikeBarDialog.this.dismiss();
				listener.onPressYes();
			}
		});
		Button btnLater = (Button)findViewById(R.id.btn_later);
		btnLater.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
		btnLater.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LikeBarDialog.this.dismiss();
				listener.onPressLater();
			}
		});

	}
	
}
