package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be limited; setCurrentItem keeps working whatever the limit.
 */
public class ConditionalViewPager extends ViewPager {

	/**
	 * all allows swiping both ways, left only back toward the previous page (the finger moving
	 * right), none no swiping.
	 */
	public enum SwipeDirection {
		all, left, none
	}

	private SwipeDirection allowedSwipeDirection = SwipeDirection.all;
	private float initialX;

	public ConditionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAllowedSwipeDirection(SwipeDirection direction) {
		allowedSwipeDirection = direction;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipeAllowed(event) && super.onTouchEvent(event);
	}

	/**
	 * A blocked move is kept from the pager; the up event still reaches it so a started drag
	 * settles on a page.
	 */
	private boolean isSwipeAllowed(MotionEvent event) {
		if (allowedSwipeDirection == SwipeDirection.all) {
			return true;
		}
		if (allowedSwipeDirection == SwipeDirection.none) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			initialX = event.getX();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return event.getX() - initialX >= 0;
		}
		return true;
	}

}
