// Stand-in for Flipboard's BottomSheetLayout (com.flipboard.bottomsheet). A FrameLayout that
// shows a sheet view along its bottom edge over a dimmed backdrop; tapping the backdrop or
// calling dismissSheet takes it away. Listeners hear EXPANDED and HIDDEN.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public class BottomSheetLayout extends FrameLayout {

    public enum State {
        /**
         * Flipboard's layout also has PREPARING and PEEKED states and animates the sheet; here a
         * sheet appears at once as EXPANDED.
         */
        HIDDEN, EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private final CopyOnWriteArrayList<OnSheetStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        listeners.add(listener);
    }

    public void showWithSheetView(View sheetView) {
        if (this.sheetView != null) {
            removeView(this.sheetView);
        } else {
            addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ViewGroup.LayoutParams given = sheetView.getLayoutParams();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.sheetView = sheetView;
        addView(sheetView, params);
        notifyListeners(State.EXPANDED);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        notifyListeners(State.HIDDEN);
    }

    private void notifyListeners(State state) {
        for (OnSheetStateChangeListener listener : listeners) {
            listener.onSheetStateChanged(state);
        }
    }
}
