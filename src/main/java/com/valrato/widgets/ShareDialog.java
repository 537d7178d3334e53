/*
 * A title-less dialog with a transparent background that shows the share layout. Its yes and later
 * buttons each dismiss the dialog and then call the matching listener method.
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

public class ShareDialog extends Dialog {
	
public static interface Listener {
	public void onPressYes();
	public void onPressLater();
}

/**
 * listener must be non-null, because both buttons call it without a check.
 */
public ShareDialog(Context context, final Listener listener) {
	super(context);

	// Window features must be requested before setContentView, or the platform throws.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
	this.setContentView(R.layout.dialog_share);
	
	Button btnYes = (Button)findViewById(R.id.btn_yes);
	btnYes.setTypeface(TypefaceManager.typefaceProximaNovaBold);
	btnYes.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The dialog closes first, then the listener is notified.
			ShareDialog.this.dismiss();
			listener.onPressYes();
		}
	});
	Button btnLater = (Button)findViewById(R.id.btn_later);
	btnLater.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
	btnLater.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			ShareDialog.this.dismiss();
			listener.onPressLater();
		}
	});

}

}
