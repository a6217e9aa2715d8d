package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages vertically: pages are stacked top to bottom and a vertical drag turns the
 * page. The horizontal pager underneath sees touch events with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {

	/**
	 * Sees every touch first; returning true takes the gesture away from the pager and its pages.
	 */
	public interface OnOverScrollTouchListener {
		boolean onTouch(View v, MotionEvent event);
	}

	/**
	 * Told when a drag pulls past the first or the last page. offset is the pulled distance in
	 * pixels (positive downwards) and multiple is that distance in pager heights.
	 */
	public interface OverScrollDetector {
		void onOverScrollChanged(float offset, float multiple);

		void onOverScrollDetected();
	}

	private OnOverScrollTouchListener onOverScrollTouchListener;
	private OverScrollDetector overScrollDetector;
	private float overScrollStartY;
	private boolean isOverScrolling;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public void setOnOverScrollTouchListener(OnOverScrollTouchListener onOverScrollTouchListener) {
		this.onOverScrollTouchListener = onOverScrollTouchListener;
	}

	public void setOverScrollDetector(OverScrollDetector overScrollDetector) {
		this.overScrollDetector = overScrollDetector;
	}

	/**
	 * Cancels the pager's own horizontal slide and moves each page vertically instead.
	 */
	private static class VerticalPageTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			if (position < -1 || position > 1) {
				page.setAlpha(0);
				return;
			}
			page.setAlpha(1);
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	}

	/**
	 * Maps the event into the pager's horizontal frame; calling it twice restores the event.
	 */
	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			event.setLocation(event.getY() / height * width, event.getX() / width * height);
		}
		return event;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (overScrollDetector != null) {
			trackOverScroll(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (onOverScrollTouchListener != null && onOverScrollTouchListener.onTouch(this, event)) {
			return true;
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		swapXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onOverScrollTouchListener != null && onOverScrollTouchListener.onTouch(this, event)) {
			return true;
		}
		boolean handled = super.onTouchEvent(swapXY(event));
		swapXY(event);
		return handled;
	}

	private void trackOverScroll(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				overScrollStartY = event.getY();
				isOverScrolling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (getAdapter() == null || getHeight() == 0) {
					return;
				}
				float offset = event.getY() - overScrollStartY;
				boolean pastFirst = offset > 0 && getCurrentItem() == 0;
				boolean pastLast = offset < 0 && getCurrentItem() == getAdapter().getCount() - 1;
				if (!pastFirst && !pastLast) {
					return;
				}
				if (!isOverScrolling) {
					isOverScrolling = true;
					overScrollDetector.onOverScrollDetected();
				}
				overScrollDetector.onOverScrollChanged(offset, offset / getHeight());
				break;
		}
	}

}
