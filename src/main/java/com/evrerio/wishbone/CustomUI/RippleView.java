package com.evrerio.wishbone.CustomUI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

/**
 * RelativeLayout that draws a fading circle over its children, growing from the touch point until
 * it covers the whole view.
 */
public class RippleView extends RelativeLayout {

	private static final int RIPPLE_DURATION = 400;
	private static final int RIPPLE_START_ALPHA = 128;

	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rippleColor = Color.WHITE;
	private ValueAnimator rippleAnimator;
	private float rippleX;
	private float rippleY;
	private float rippleMaxRadius;
	private float rippleFraction;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes a colour resource id, such as android.R.color.white.
	 */
	public void setRippleColor(int colorResId) {
		rippleColor = ContextCompat.getColor(getContext(), colorResId);
	}

	/**
	 * Starts a ripple from the center, unless one started by a touch is still running.
	 */
	public void ripple() {
		if (rippleAnimator == null || !rippleAnimator.isRunning()) {
			startRipple(getWidth() / 2f, getHeight() / 2f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startRipple(event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}

	private void startRipple(float x, float y) {
		if (rippleAnimator != null) {
			rippleAnimator.cancel();
		}
		rippleX = x;
		rippleY = y;
		rippleMaxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
		rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
		rippleAnimator.setDuration(RIPPLE_DURATION);
		rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				rippleFraction = animation.getAnimatedFraction();
				invalidate();
			}
		});
		rippleAnimator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (rippleAnimator != null && rippleAnimator.isRunning()) {
			ripplePaint.setColor(rippleColor);
			ripplePaint.setAlpha((int) (RIPPLE_START_ALPHA * (1f - rippleFraction)));
			canvas.drawCircle(rippleX, rippleY, rippleMaxRadius * rippleFraction, ripplePaint);
		}
	}

}
