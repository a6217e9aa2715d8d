/*
 * Shows a single confirmation screen whose Done button acts like the back button. Both Done and
 * back close the screen with a stay/slide-down transition.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evrerio.wishbone.utils.PressedStateOnTouchListener;

public class InstagramSuccessActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insta_scuccess);
		findViewById(R.id.TxtDone).setOnClickListener(this);
		findViewById(R.id.TxtDone).setOnTouchListener(new PressedStateOnTouchListener(findViewById(R.id.TxtDone).getAlpha()));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the finishing call so that this transition replaces the default exit
		// animation.
		overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TxtDone:
				onBackPressed();
				break;

			default:
				break;
		}
	}

}
