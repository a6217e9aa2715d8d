/*
 * Shows a banner across the top of the screen as a window added directly to the WindowManager, and
 * removes it later with or without a slide-out animation. display() sizes a container from the
 * shared params and fills it with either the notification's own view or an inflated message layout
 * colored by type. It then adds the container as a window and, except for type 3, schedules an
 * animated removal after the auto-dismiss duration. The close button, dismiss() and that timer use
 * the animated path, while onPause() removes the window at once. The windowManager,
 * containerLayout, overLayView and isShowing fields describe the most recently displayed banner.
 */
package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerio.wishbone.entity.InAppNotification;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.R;
import com.evrerio.wishboneapp.WishboneApplicaiton;

public class InAppNotificationDisplayer  implements OnClickListener {

	private WindowManager windowManager;
	private View overLayView;
	private LayoutInflater inflater;
	/**
	 * The height is dpToPixel(50) plus getStatusBarHeight, both taken from the application context
	 * when the instance is created.
	 */
	private WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, Utility.dpToPixel(50, WishboneApplicaiton.getContxt().getResources()) + getStatusBarHeight(WishboneApplicaiton.getContxt()), WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
	private LinearLayout containerLayout;
	/**
	 * display() sets this to true and each removal path clears it; onPause() removes the window
	 * only while it is true.
	 */
	private boolean isShowing = false;

	public InAppNotificationDisplayer() {
		// Pins the window to the top edge; its height is already fixed in params.
		params.gravity = Gravity.TOP;
	}
	
	public boolean isShowing(){
		return(isShowing);
	}
	
	public void setShowing(boolean isShowing){
    	this.isShowing = isShowing;
    }

    public void display(final Context context, InAppNotification notificationObj) {
    	windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        inflater=LayoutInflater.from(context);
        containerLayout = new LinearLayout(context);
        // The container height matches the window height from params.
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, params.height));
        // A custom view is used as it is, with no close-button listener and no type coloring.
        if (notificationObj.getCustomView() != null) {
        	overLayView = notificationObj.getCustomView();
        }else {
        	overLayView=inflater.inflate(R.layout.notification_overlay, null);
	        ((View)overLayView.findViewById(R.id.notification_close)).setOnClickListener(this);
	        TextView textView = ((TextView)overLayView.findViewById(R.id.notification_message));
	        textView.setText(notificationObj.getMessage());
	        if (notificationObj.getNotificationType() == 1) {
	        	textView.setTextColor(Utility.getColor(context, R.color.notification_error_msg_font));
	        	overLayView.setBackgroundColor(Utility.getColor(context, R.color.notification_error_background));
			}
	        else if (notificationObj.getNotificationType() == 2) {
	        	textView.setTextColor(Utility.getColor(context, R.color.notification_general_msg_font));
		        overLayView.setBackgroundColor(Utility.getColor(context, R.color.notification_general_background));
			}
	        else if (notificationObj.getNotificationType() == 3) {
				
			}
        }
        containerLayout.addView(overLayView);
        params.windowAnimations = R.anim.slidein_down;
        windowManager.addView(containerLayout, params);
        animateWindow();
        // type 3 stays until it is dismissed explicitly
        if (notificationObj.getNotificationType() != 3) {
	        // A Handler built this way binds to the calling thread's Looper, so display() must run
	        // on a thread that has one.
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// If the banner was already removed and nothing has been shown since, the null
					// checks in the removal make this call do nothing.
					removeViewFromManger(context);
				}
			}, notificationObj.getNotificationAutoDismissDuration());
        }
        isShowing = true;
    }

    
    /**
     * Removes the window without animation when showing, and leaves isShowing false either way.
     */
    public void onPause(final Context context) {
    	if (isShowing) {
    		removeViewFromMangerImmediate(context);
    	}
    	isShowing = false;
    }
    
    
    
    private int getStatusBarHeight(Context context) { 
          // Estimates the status bar as 25 dp rounded up; at density 1.5 that is ceil(37.5) = 38
          // pixels.
          return (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
    } 

    private void animateWindow() {
    	Animation anim = AnimationUtils.loadAnimation(overLayView.getContext(),R.anim.slidein_down);
    	overLayView.startAnimation(anim);
    }
    
    
    /**
     * Fetches the WindowManager again when display() never ran on this instance.
     */
    private void removeViewFromMangerImmediate(Context context) {
    	if (windowManager == null) {
    		windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	}
    	if (containerLayout != null && overLayView != null) {
    		windowManager.removeView(containerLayout);
    		overLayView = null;
    		containerLayout = null;
    		isShowing = false;
		}
    }
    
    private void removeViewFromManger(Context context) {
    	if (windowManager == null) {
    		windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	}
    	if (containerLayout != null && overLayView != null) {
    		Animation anim = AnimationUtils.loadAnimation(overLayView.getContext(),R.anim.slideout_up);
    		// The container and manager are captured in final locals so the delayed removal
    		// targets this banner even if display() replaces the fields in the meantime.
    		final View removedContainer = containerLayout;
    		final WindowManager removedManager = windowManager;
    		anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Handler hand = new Handler();
					// Removal is posted 10 ms after the slide-out animation ends, on a Handler for
					// the thread running the animation callback.
					hand.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							removedManager.removeView(removedContainer);
							// The fields are cleared only if they still refer to the banner being
							// removed, so a newer banner keeps its references.
							if (containerLayout == removedContainer) {
								overLayView = null;
								containerLayout = null;
							}
						}
					}, 10);
				}
			});
    		overLayView.startAnimation(anim);
    		// isShowing turns false as soon as the animation starts, before the window has
    		// actually been removed.
    		isShowing = false;
		}
    }

	

	public void dismiss(Context context) {
		removeViewFromManger(context);
	}

	
	@Override
	public void onClick(View v) {
		// Only the close button of the inflated layout registers this listener.
		if (v.getId() == R.id.notification_close) {
			removeViewFromManger(v.getContext());
		}
	}


}
