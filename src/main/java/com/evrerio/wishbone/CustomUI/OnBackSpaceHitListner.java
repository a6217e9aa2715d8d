package com.evrerio.wishbone.CustomUI;

/**
 * Told each time the user presses backspace in a BackSpaceEditText.
 */
public interface OnBackSpaceHitListner {
	void onBackSpaceHit();
}
