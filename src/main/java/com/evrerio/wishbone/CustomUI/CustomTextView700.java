/*
 * Text view that applies a fixed font file from the app's assets in each constructor.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView700 extends TextView {

	public CustomTextView700(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomTextView700(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTextView700(Context context) {
		super(context);
		init(context);

	}

	public void init(Context context) {
		// If the context or its assets are null, no font is loaded. A RuntimeException from
		// loading is caught and its stack trace printed, so the view keeps its default typeface.
		if(context!=null && context.getAssets()!=null){
			try{
				Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans-700.otf");
				setTypeface(tf);
			}catch(RuntimeException e){
				e.printStackTrace();
			}
		}
	}

}
