/*
 * Adds spacing around every RecyclerView item from one inset value given at construction.
 */
package com.evrerio.wishbone.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class InsetDecoration extends RecyclerView.ItemDecoration {

    private int mInsets;

    public InsetDecoration(int insets) {
        mInsets = insets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An inset of exactly 16 uses half on the left and right, giving 8, 16, 8, 16; any other
        // value, e.g. 10, is used on all four sides.
        if (mInsets == 16) {
            outRect.set(mInsets / 2, mInsets, mInsets / 2, mInsets);
        } else {
            outRect.set(mInsets, mInsets, mInsets, mInsets);
        }
    }
}
