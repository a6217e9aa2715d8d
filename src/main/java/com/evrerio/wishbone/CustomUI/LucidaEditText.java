package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in the museosansh font from assets, matching LucidaTextView.
 */
public class LucidaEditText extends EditText {

	public LucidaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LucidaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LucidaEditText(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Falls back to the default font when the asset cannot be loaded.
	 */
	private void init(Context context) {
		if(context!=null && context.getAssets()!=null){
			try{
				Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/museosansh.otf");
				setTypeface(tf);
			}catch(RuntimeException e){
				e.printStackTrace();
			}
		}
	}

}
