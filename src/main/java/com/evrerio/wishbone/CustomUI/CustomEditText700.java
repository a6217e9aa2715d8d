/*
 * Text field that loads a fixed font file from the app's assets in every constructor, so inflated
 * and code-built instances look alike.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText700 extends EditText {

	public CustomEditText700(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomEditText700(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomEditText700(Context context) {
		super(context);
		init();

	}

	/**
	 * Creates a new Typeface on each call, and nothing here catches a failed asset load.
	 */
	public void init() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/MuseoSans-700.otf");
		setTypeface(tf);
	}

}
