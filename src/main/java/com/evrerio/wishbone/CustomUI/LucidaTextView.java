/*
 * Text view that applies a fixed font file from the app's assets in every constructor.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LucidaTextView extends TextView {

	public LucidaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LucidaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LucidaTextView(Context context) {
		super(context);
		init(context);

	}

	public void init(Context context) {
		// With no context or assets the font step is skipped, and a RuntimeException from loading
		// is caught and printed, leaving the default typeface.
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
