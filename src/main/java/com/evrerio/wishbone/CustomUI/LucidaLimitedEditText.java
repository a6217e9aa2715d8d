/*
 * Text field with an asset font that caps its content at a number of lines and characters, two and
 * 55 by default. A watcher added when inflation finishes saves the text before each edit. After
 * the edit, it puts the saved text back whenever the new text wraps to more lines than allowed or
 * is longer than allowed.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class LucidaLimitedEditText extends EditText {

	private int maxLines = 2;
	private int maxCharacters = 55;
	private Context context;

	public LucidaLimitedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LucidaLimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LucidaLimitedEditText(Context context) {
		super(context);
		init();
	}
	
	public int getMaxCharacters() {
		return maxCharacters;
	}

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}
	
	@Override
	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Only stores the limit for the watcher; super.setMaxLines is not called.
	 */
	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void init() {
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/museosansthick.otf");
		setTypeface(tf);
	}

	/**
	 * onFinishInflate runs only for views inflated from a layout, so a field built in code gets no
	 * limits.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// reverts edits that exceed the line or character limit
		addTextChangedListener(new TextWatcher() {
			private String text;
			private int beforeCursorPosition = 0;

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
				text = s.toString();
				beforeCursorPosition = start;
			}

			@Override
			public void afterTextChanged(Editable sequence) {
				// The watcher detaches while calling setText so its own revert does not trigger it
				// again, and reattaches afterwards.
				removeTextChangedListener(this);
				if (getLineCount() > maxLines) {
					setText(text);
				}
				// With 55 allowed, pasting text that makes 60 characters restores the text from
				// before that edit.
				if(sequence.toString().length()>maxCharacters){
					setText(text);
				}
				addTextChangedListener(this);
			}
		});
	}

}
