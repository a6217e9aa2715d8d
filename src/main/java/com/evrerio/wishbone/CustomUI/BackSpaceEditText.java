/*
 * Lets a listener hear about every backspace key-down on this text field, including deletes that a
 * soft keyboard sends as text deletion rather than as key events. The field wraps the input
 * connection it gets from its superclass in an inner wrapper. That wrapper turns a one-character
 * backward delete into a delete key down and up pair. Its key-event hook calls the listener and
 * then passes the event on.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class BackSpaceEditText extends LucidaEditText {

	/**
	 * Null means nobody is notified; the inner connection reads it on each delete key-down.
	 */
	private OnBackSpaceHitListner onBackSpaceHitListner;

	public OnBackSpaceHitListner getOnBackSpaceHitListner() {
		return onBackSpaceHitListner;
	}

	public void setOnBackSpaceHitListner(OnBackSpaceHitListner backSpacelistner) {
		this.onBackSpaceHitListner = backSpacelistner;
	}

	public BackSpaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BackSpaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackSpaceEditText(Context context) {
		super(context);
	}

	private class BackSpaceInputConnection extends InputConnectionWrapper {

		public BackSpaceInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// a single-character backward delete is turned into backspace key events
			if (beforeLength == 1 && afterLength == 0) {
				// The up event is sent only if the down event returned true. Both go through this
				// wrapper's own sendKeyEvent, which is where the listener fires.
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_DEL));
			}

			return super.deleteSurroundingText(beforeLength, afterLength);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Only key-down counts, so one press fires the listener once rather than twice.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				if (onBackSpaceHitListner != null)
					onBackSpaceHitListner.onBackSpaceHit();
			}
			return super.sendKeyEvent(event);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Passing true as mutable lets the wrapped target be swapped later through setTarget.
		return new BackSpaceInputConnection(
				super.onCreateInputConnection(outAttrs), true);
	}

}
