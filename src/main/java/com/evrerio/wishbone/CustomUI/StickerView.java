/*
 * Displays a stack of bitmap stickers that the user drags, scales and rotates through a
 * MultiTouchController, with the sticker at index 0 acting as a base image under the rest. Callers
 * add stickers and then call a load method once the view is measured, since loading reads the
 * intrinsic size and places each sticker; until then a sticker's box stays at zero. The controller
 * talks to this view through the canvas interface: it hit-tests with getDraggableObjectAtPoint,
 * reads the current transform, and pushes new ones that Sticker.setPos may reject when they would
 * carry the sticker off screen. The touch point the controller reports is kept in currTouchPoint
 * and shared by the long-click handler, the delete method and the debug overlay.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evrerio.wishbone.CustomUI.MultiTouchController.PointInfo;
import com.evrerio.wishbone.CustomUI.MultiTouchController.PositionAndScale;
import com.evrerio.wishbone.utils.CreatedCardSummary;
import com.evrerio.wishboneapp.R;

import java.util.ArrayList;

public class StickerView extends View implements  MultiTouchController.MultiTouchObjectCanvas<StickerView.Sticker>{
	/**
	 * Z-order list: drawn from first to last and hit-tested from last to first, so later entries
	 * sit on top; index 0 holds the base sticker.
	 */
	private ArrayList<Sticker> mImages = new ArrayList<Sticker>();
	private MultiTouchController<Sticker> multiTouchController = new MultiTouchController<Sticker>(this);
	/**
	 * Last touch state reported by the controller through selectObject and setPositionAndScale;
	 * read by the long-click handler, deleteTapedSticker and the debug overlay.
	 */
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	private boolean mShowDebugInfo = true;
	/**
	 * Bit flags tested with &: bit 1 enables rotation, and bit 2 switches from uniform to separate
	 * X and Y scaling; trackballClicked cycles the value.
	 */
	private int mUIMode = UI_MODE_ROTATE;
	private Paint mLinePaintTouchPointCircle = new Paint();


	/**
	 * Center of the touched sticker at ACTION_DOWN, compared with its center when the long-click
	 * message fires.
	 */
	private float prevCenx_;
	private float prevCeny_;
	/**
	 * The what value of long-click messages; the removeMessages(0) calls in onTouchEvent cancel it
	 * because it equals 0.
	 */
	private int MSG_LONG_CLICK = 0;

	// Fires a long click when a non-base sticker is held still for the delay
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The check runs when the delayed message fires, so a second finger added during the
			// 700 ms wait still prevents the long click.
			if (msg.what == MSG_LONG_CLICK && !currTouchPoint.isMultiTouch()) {
				Sticker sticker = getDraggableObjectAtPoint(currTouchPoint);
				if (sticker != null) {
					int index = mImages.indexOf(sticker);
					float diffX = Math.abs(sticker.getCenterX() - prevCenx_);
					float diffY = Math.abs(sticker.getCenterY() - prevCeny_);
					// The sticker must have moved less than 12 px on each axis since the down
					// event, so a drag from x 200 to 215 cancels it, and the base sticker at index
					// 0 never triggers it.
					if(diffX < 12.0f && diffY < 12.0f && index != 0) {
						performLongClick();
					}
				}
			}
		}
	};

	/**
	 * Expects a sticker under the last touch point recorded by the controller callbacks; it
	 * unloads and removes the topmost one there, which can be the base sticker.
	 */
	public void deleteTapedSticker(){
		Sticker sticker = getDraggableObjectAtPoint(	currTouchPoint );
		sticker.unload();
		mImages.remove(sticker);
	}


	public StickerView(Context context) {
		this(context, null);
	}

	public StickerView(Context contex, AttributeSet attrs) {
		this (contex, attrs,0);

	}

	public StickerView (Context context, AttributeSet attrs, int defStyleAttr) {
		super (context, attrs, defStyleAttr);
		init(context);
	}



	//*** Start of basic functionalities
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;


	/**
	 * The summary records the "Sticker" method, for image 1 or 2 by isfirstImage, only when the
	 * list is empty at call time; the new sticker is appended on top and stays unplaced until
	 * loadAddedImage or loadImages runs.
	 */
	public void addSticker (Bitmap bitmap , boolean isfirstImage) {
		if (mImages != null && (mImages.size() == 0)){
			if (isfirstImage)
				CreatedCardSummary.getinstance().setImage1methodUsed("Sticker");
			else
				CreatedCardSummary.getinstance().setImage2methodUsed("Sticker");
		}
		mImages.add(new Sticker(bitmap, getResources()));

	}

	public void addBaseSticker (Bitmap bitmap, boolean onReset) {
		// With onReset the old base is unloaded and replaced; without it the new base is inserted
		// below everything and the previous base moves to index 1.
		if (mImages.size() > 0 && onReset){
			mImages.get(0).unload();
			mImages.remove(0);
		}

		mImages.add(0, new Sticker(bitmap, getResources()));

	}



	/**
	 * Prepares the stroke paint used by the debug overlay for touch-point circles and the line
	 * between them.
	 */
	private void init(Context context) {
		Resources res = context.getResources();

		mLinePaintTouchPointCircle.setColor(getResources().getColor(R.color.main));
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);


		setBackgroundColor(Color.TRANSPARENT);

	}



	/**
	 * Loads every sticker: first-time stickers are centered, and reloaded ones are pulled back on
	 * screen if they drifted past the margin.
	 */
	public void loadImages (Context context) {
		Resources res = context.getResources();
		int N = mImages.size();
		for (int i = 0; i < N; ++i) {
			Sticker im = mImages.get(i);
			im.load(res);
		}
	}

	/**
	 * Places only the most recently added sticker; the list must not be empty.
	 */
	public void loadAddedImage(Context context){
		Resources res = context.getResources();
		Sticker im = mImages.get(mImages.size() -1);
		im.load(res);
	}

	/**
	 * Places only the base sticker at index 0; the list must not be empty.
	 */
	public void loadBaseImage(Context context){
		Resources res = context.getResources();
		Sticker im = mImages.get(0);
		im.load(res);
	}



	/**
	 * Drops every drawable and empties the list, so stickers must be added again before any load
	 * call.
	 */
	public void unloadImages() {
		int N = mImages.size();
		for (int i = 0; i < N; ++i) {
			Sticker im = mImages.get(i);
			im.unload();
		}

		mImages.clear();

	}

	@Override
	protected void onDraw (Canvas canvas){
		super.onDraw(canvas);
		int N = mImages.size();
		for (int i = 0; i < N; ++i) {
			Sticker im = mImages.get(i);
			im.draw(canvas);
		}


		if (mShowDebugInfo) {
			drawMultitouchDebugMarks(canvas);
		}

	}

	public void trackballClicked() {
		// Cycles 1, 2, 0, 1 and so on: rotation with uniform scale, then separate X and Y scaling
		// without rotation, then uniform scaling without rotation; the value 3, with both bits
		// set, is never reached.
		mUIMode =  (mUIMode + 1) % 3;

		invalidate();
	}

	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// At most two touches are drawn, and each circle's radius grows with pressure, e.g.
			// pressure 0.5 gives 50 + 40 = 90 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);

			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);

			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);

		}
	}



	/**
	 * One drawable with its center, per-axis scale, angle in radians and the unrotated
	 * axis-aligned box it covers; that box serves both as drawing bounds and for hit tests.
	 */
	public class Sticker {
		/**
		 * A sticker's box must reach at least this many pixels inside each display edge; setPos
		 * refuses positions beyond that.
		 */
		private static final float SCREEN_MARGIN = 100;

		private Drawable drawable;


		private int width;
		private int height;
		private int displayWidth;
		private int displayHeight;


		private float centerX;
		private float centerY;

		private float scaleX;
		private float scaleY;

		private float angle;


		private float minX;
		private float maxX;
		private float minY;
		private float maxY;

		private boolean firstLoad;


		public Sticker (Bitmap bitmap , Resources res) {
			this.drawable =   new BitmapDrawable(getResources(), bitmap);
			firstLoad = true;
			getMetrics(res);
		}

		private void getMetrics(Resources res) {
			DisplayMetrics metrics = res.getDisplayMetrics();

			// Orients the display size by the current configuration: in landscape the longer side
			// is the width, so 1080 x 1920 metrics give displayWidth 1920 and displayHeight 1080.
			displayWidth = res.getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE ?
					Math.max(metrics.widthPixels, metrics.heightPixels) :
						Math.min(metrics.widthPixels, metrics.heightPixels);
					displayHeight = res.getConfiguration().orientation ==
							Configuration.ORIENTATION_LANDSCAPE ?
							Math.min(metrics.widthPixels, metrics.heightPixels) :
								Math.max(metrics.widthPixels, metrics.heightPixels);
		}

		public void load(Resources res) {
			getMetrics(res);
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();

			// The first load centers the sticker in the view at scale 1 and angle 0, or at (150,
			// 150) when the drawable reports no intrinsic size; the view must already be measured
			// for the center to mean anything.
			if (firstLoad) {
				firstLoad = false;
				if (width > 0 && height > 0) {

					boolean loaded = setPos(StickerView.this.getMeasuredWidth() / 2, StickerView.this.getMeasuredHeight() / 2, 1, 1, 0);
				}else {
					boolean loaded = setPos(150, 150, 1, 1, 0);
				}
			}
			else {
				float centerX = this.centerX;
				float centerY = this.centerY;
				float scaleX = this.scaleX;
				float scaleY = this.scaleY;

				// A box lying wholly beyond the margin is moved so its near edge sits on the
				// margin line: width 200 with maxX 50 gives centerX 0 and a box from -100 to 100,
				// which setPos accepts because 100 is not below the margin.
				if (maxX < SCREEN_MARGIN)
					centerX = SCREEN_MARGIN - (maxX - minX) / 2;
				else if (minX > (displayWidth - SCREEN_MARGIN))
					centerX = displayWidth - SCREEN_MARGIN + (maxX - minX) / 2;

				if (maxY < SCREEN_MARGIN)
					centerY = SCREEN_MARGIN - (maxY - minY) / 2;
				else if (minY > (displayHeight - SCREEN_MARGIN))
					centerY = displayHeight - SCREEN_MARGIN + (maxY - minY) / 2;
				// Keeps the old scale and angle; only the center may change.
				boolean loaded = setPos(centerX, centerY, scaleX, scaleY, this.angle);
			}

			StickerView.this.invalidate();
		}

		public void unload(){
			drawable = null;
		}

		/**
		 * Without the anisotropic bit both axes take the controller's uniform scale, and any
		 * separate X and Y values are discarded.
		 */
		public boolean setPos (PositionAndScale newPos) {
			return setPos(
					newPos.getXOff(), newPos.getYOff(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0  ? newPos.getScaleX() :   newPos.getScale(),
							(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0  ? newPos.getScaleY() :   newPos.getScale(),
									newPos.getAngle());
		}


		private boolean setPos (final float centerX_, final float centerY_, final float	 scaleX_, final float scaleY_, final float angle_) {

			// Half extents use integer division first, so an odd width of 301 gives 150 times the
			// scale.
			float ws = (width / 2) * scaleX_;
			float hs = (height / 2) * scaleY_;

			float newMinX = centerX_ - ws;
			float newMinY = centerY_ - hs;
			float newMaxX = centerX_ + ws;
			float newMaxY = centerY_ + hs;

			// Rejects a box lying wholly past the margin band on any side and leaves every field
			// unchanged; rotation is not taken into account.
			if (    (newMinX > displayWidth - SCREEN_MARGIN) ||
					(newMaxX < SCREEN_MARGIN) ||
					(newMinY > displayHeight - SCREEN_MARGIN) ||
					(newMaxY < SCREEN_MARGIN)
					) {
				return false;
			} 

			centerX = centerX_;
			centerY = centerY_;
			scaleX = scaleX_;
			scaleY = scaleY_;
			angle = angle_;
			minX = newMinX;
			minY = newMinY;
			maxX = newMaxX;
			maxY = newMaxY;
			return true;
		}

		public boolean containsPoint(float x, float y) {
			// Tests the unrotated box, so on a rotated sticker some visible corners miss and some
			// empty areas hit.
			return (x >= minX) && (x <= maxX) && ( y >= minY) && (y <= maxY);
		}


		public void draw(Canvas canvas) {
			canvas.save();
			float cx = (maxX + minX)/2;
			float cy = (maxY + minY)/2;

			// Bounds come from the unrotated box; the canvas is then rotated about the box center,
			// with radians converted to degrees, so PI/2 becomes 90.
			drawable.setBounds((int)minX, (int)minY, (int)maxX, (int)maxY );
			canvas.translate(cx, cy);
			canvas.rotate((180.0f * angle / (float) Math.PI));
			canvas.translate(-cx, -cy);
			drawable.draw(canvas);
			canvas.restore();


		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}

	}

	/** 
	 * Pass touch events to the MT controller 
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event){
		int toucheNum = event.getPointerCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (toucheNum <= 1) {
				// Hit-tests this event's own point, because the controller runs only at the end
				// of this method and has not yet recorded it.
				Sticker sticker = getStickerAt(event.getX(), event.getY());
				if (sticker != null) {
					prevCenx_ = sticker.getCenterX();
					prevCeny_ = sticker.getCenterY();

					// Posts the long click after 700 ms; when it fires, the handler checks again
					// for a sticker under the controller's latest touch point.
					handler.sendEmptyMessageDelayed(MSG_LONG_CLICK, 700);
				}else {
					// MSG_LONG_CLICK is 0, so this cancels any pending long click.
					handler.removeMessages(0);
				}
			}else {
				handler.removeMessages(0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger before 700 ms cancels the long click.
			handler.removeMessages(0);

			break;
		default:
			break;

		}

		// Every event, including those that schedule or cancel the long click, still goes to the
		// controller, and its result is returned.
		return multiTouchController.onTouchEvent(event);
	}

	/*** MultiTouchObjectCanvas interface functions ***/


	/** 
	 * Get the object at the given touch point. 
	 * @param touchPoint the point coordinate
	 * @return touched sticker object
	 */
	@Override
	public Sticker getDraggableObjectAtPoint (PointInfo touchPoint) {
		return getStickerAt(touchPoint.getX(), touchPoint.getY());
	}

	/**
	 * Searches from the top of the stack down so the most recently added sticker under the point
	 * wins; returns null when no box contains the point.
	 */
	private Sticker getStickerAt(float x, float y) {
		int n = mImages.size();
		for (int i = n - 1; i >= 0; i--) {
			Sticker im =  mImages.get(i);
			if (im.containsPoint(x, y))
				return im;
		}
		return null;
	}



	/**
	 * Select an object for dragging. Called whenever an object is found to
	 * be under the point (non-null is returned by getDraggableObjectAtPoint())
	 * and a drag operation is starting. Called with null when drag op ends.
	 *
	 * @param sticker sticker object
	 */
	@Override
	public void selectObject (Sticker sticker, PointInfo touchPoint) {
		// Only records the touch point and redraws so the debug marks follow the finger; the
		// sticker argument is not used.
		currTouchPoint.set(touchPoint);;
		invalidate();

	}

	/**
	 * Get the current position and scale of the selected image. *Called whenever a drag starts or is reset.
	 */
	@Override
	public void getPositionAndScale (Sticker sticker, PositionAndScale objPosAndScaleOut) {
		// The uniform scale offered to the controller is the mean of the two axis scales, e.g. 1.0
		// and 2.0 give 1.5; the boolean flags tell it which transforms the current mode allows.
		objPosAndScaleOut.set(sticker.getCenterX(), sticker.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(sticker.getScaleX() + sticker.getScaleY()) / 2,
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				sticker.getScaleX(), sticker.getScaleY(),
				(mUIMode & UI_MODE_ROTATE) != 0,
				sticker.getAngle()
				);
	}

	/**
	 * Set the position and scale of the dragged/stretched image.
	 * @param sticker sticker object
	 * @param objPosAndScaleIn drag & scale information
	 * @param touchPoint point information
	 * @return whether the new position was accepted
	 */
	@Override
	public boolean setPositionAndScale (Sticker sticker,
			PositionAndScale objPosAndScaleIn,
			PointInfo touchPoint) {

		// The touch point is stored even when the move is rejected, and the view is redrawn only
		// for accepted moves.
		currTouchPoint.set(touchPoint);
		boolean ok = sticker.setPos(objPosAndScaleIn);
		if (ok)
			StickerView.this.invalidate();
		return ok;
	}


}
