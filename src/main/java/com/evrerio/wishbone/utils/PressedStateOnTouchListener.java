/*
 * Touch listener that multiplies a view's alpha by a fixed factor on press and sets the fixed
 * normal alpha back on release or cancel.
 */
package com.evrerio.wishbone.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is held down and restores its normal alpha on release. The touch is not
 * consumed, so click listeners still fire.
 */
public class PressedStateOnTouchListener implements View.OnTouchListener {

    /**
     * Example: with normalAlpha 0.8, the view shows 0.4 while pressed.
     */
    private static final float PRESSED_ALPHA_FACTOR = 0.5f;

    private final float normalAlpha;

    /**
     * Release restores this value, not whatever alpha the view had before the press.
     */
    public PressedStateOnTouchListener(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index bits, so DOWN, UP and CANCEL are recognised
        // during multi-touch too. Moves and other actions leave the alpha alone.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(normalAlpha * PRESSED_ALPHA_FACTOR);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(normalAlpha);
                break;
        }
        return false;
    }
}
