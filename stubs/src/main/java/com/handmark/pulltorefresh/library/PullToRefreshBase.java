// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library).
// A layout around a scrolling view: pulling past its start or end edge, as the mode allows, and
// letting go starts a refresh, shown by a spinner at that edge until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        /**
         * The library's Mode also has BOTH and MANUAL_REFRESH_ONLY; here a view pulls from one
         * edge at most.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The library refreshes once the pull passes its header's height; this stub uses a fixed 60 dp
     * instead, e.g. 180 px on a density-3 screen, measured after the halving in onTouchEvent, so
     * 360 px of finger travel.
     */
    private static final int PULL_TO_REFRESH_DP = 60;

    private final T refreshableView;
    private final ProgressBar spinner;
    private final int touchSlop;
    private final float pullToRefresh;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean scrollingWhileRefreshingEnabled = true;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private float downY;
    private Mode pullingFrom;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullToRefresh = PULL_TO_REFRESH_DP * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        spinner.setVisibility(View.GONE);
    }

    /**
     * Nudges the content the way the mode lets the user pull, as a hint.
     */
    public final void demo() {
        if (mode == Mode.DISABLED || refreshing) {
            return;
        }
        float offset = (mode == Mode.PULL_FROM_START ? pullToRefresh : -pullToRefresh) / 2;
        refreshableView.animate().translationY(offset).withEndAction(new Runnable() {
            @Override
            public void run() {
                refreshableView.animate().translationY(0);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshingEnabled;
        }
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pullingFrom = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startPullIfReady(event.getY() - downY);
        }
        return pullingFrom != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshingEnabled;
        }
        if (mode == Mode.DISABLED) {
            return false;
        }
        float pulled = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullingFrom = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullingFrom == null) {
                    startPullIfReady(pulled);
                }
                if (pullingFrom == Mode.PULL_FROM_START) {
                    refreshableView.setTranslationY(Math.max(0, pulled) / 2);
                } else if (pullingFrom == Mode.PULL_FROM_END) {
                    refreshableView.setTranslationY(Math.min(0, pulled) / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshableView.setTranslationY(0);
                Mode from = pullingFrom;
                pullingFrom = null;
                if (from != null && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(pulled) / 2 >= pullToRefresh) {
                    startRefresh(from);
                }
                return true;
            default:
                return true;
        }
    }

    private void startPullIfReady(float pulled) {
        if (pulled > touchSlop && mode == Mode.PULL_FROM_START && isReadyForPullStart()) {
            pullingFrom = Mode.PULL_FROM_START;
        } else if (pulled < -touchSlop && mode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
            pullingFrom = Mode.PULL_FROM_END;
        }
    }

    private void startRefresh(Mode from) {
        refreshing = true;
        LayoutParams params = (LayoutParams) spinner.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | (from == Mode.PULL_FROM_START ? Gravity.TOP : Gravity.BOTTOM);
        spinner.setLayoutParams(params);
        // The library keeps its header, with label and spinner, scrolled into view while
        // refreshing; here the content snaps back and a bare spinner shows over the edge.
        spinner.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }
}
