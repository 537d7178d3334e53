/*
 * Dialog that shows one preparation method: an icon and a label chosen by a 1-based method number,
 * the given text and a close button. METHODS and METHODS_TEXT are parallel arrays indexed by
 * method minus one, so method must be between 1 and 7.
 */
package com.valrato.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valrato.R;
import com.valrato.helpers.TypefaceManager;

public class CocktailMethodDialog extends Dialog
{
    /**
     * Entry i is the icon for method i + 1 and lines up with METHODS_TEXT[i].
     */
    private static final int[] METHODS = {
        R.drawable.method_1,
        R.drawable.method_2,
        R.drawable.method_3,
        R.drawable.method_4,
        R.drawable.method_5,
        R.drawable.method_6,
        R.drawable.method_7,
    };
    
    private static final int[] METHODS_TEXT = {
        R.string.method_1,
        R.string.method_2,
        R.string.method_3,
        R.string.method_4,
        R.string.method_5,
        R.string.method_6,
        R.string.method_7,
    };
    
    public CocktailMethodDialog(Context context, int method, int glass, String text) {
        super(context);
        
        // Must come before setContentView, as the dialog framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cocktail_method);
        
        TextView txtCaption = (TextView)findViewById(R.id.tv_caption);
        txtCaption.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        
        ColoredImageView imgMethod = (ColoredImageView)findViewById(R.id.civ_method);
        // Method 1 picks index 0; a value outside 1..7 throws ArrayIndexOutOfBoundsException.
        imgMethod.setImageResource(METHODS[method-1]);
        imgMethod.setNormalColor(Color.parseColor("#00BAFF"));
        imgMethod.setVisibility(View.VISIBLE);
        
        TextView txtMethodValue = (TextView)findViewById(R.id.tv_method_value);
        txtMethodValue.setTypeface(TypefaceManager.typefaceProximaNovaLight);
        txtMethodValue.setText(context.getString(METHODS_TEXT[method-1]));
        
        TextView txtText = (TextView)findViewById(R.id.tv_text);
        txtText.setTypeface(TypefaceManager.typefaceProximaNovaRegular);
        txtText.setText(text);
        
        Button btnClose = (Button)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
