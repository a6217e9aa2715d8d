/*
 * Shows a chooser for starting a new card over the current screen. Tapping the classic or opinion
 * image logs an analytics event and opens the matching card-creation activity for a result, while
 * the bar or back view just closes the chooser. Whatever the card screen returns is passed
 * straight on to this activity's caller, and the chooser then finishes, so it does not stay behind
 * a returning card screen. Clicks within 500 ms of the last handled one are dropped.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.evrerio.wishbone.utils.PressedStateOnTouchListener;
import com.evrerio.wishbone.utils.Utility;
import com.evrerio.wishboneapp.fragments.BaseFeedFragment;

import java.util.HashMap;
import java.util.Map;

public class OverlayOptionActivity extends Activity implements View.OnClickListener {

	public static final int REQUEST_CODE_OVERLAYOPTIONACTIVITY = 987;
	/**
	 * Elapsed-realtime time of the last handled click, used by onClick to drop rapid repeat taps.
	 */
	private long mLastClickTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked on every version except O, where no orientation is requested.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_overlayoption);
		// Resets the shared static flag on BaseFeedFragment each time the chooser is created.
		BaseFeedFragment.restoreLastCard = false;
		ImageView imgClassic = (ImageView) findViewById(R.id.overlay_classic);
		ImageView imgOpinon = (ImageView) findViewById(R.id.overlay_opinion);
		imgClassic.setOnClickListener(this);
		imgClassic.setOnTouchListener(new PressedStateOnTouchListener(imgClassic.getAlpha()));
		imgOpinon.setOnClickListener(this);
		imgOpinon.setOnTouchListener(new PressedStateOnTouchListener(imgOpinon.getAlpha()));

		findViewById(R.id.overlayOptionBar).setOnClickListener(this);
		findViewById(R.id.overlayback).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		View view = findViewById(R.id.overlay_classic);
		// Both images fade in over 500 ms on every resume, including a return from a card screen.
		YoYo.with(Techniques.FadeIn).duration(500).playOn(view);

		View opinion = findViewById(R.id.overlay_opinion);
		YoYo.with(Techniques.FadeIn).duration(500).playOn(opinion);
	}

	@Override
	public void onClick(View arg0) {
		// mLastClickTime is updated after each handled click, even one that finishes, so a second
		// tap within 500 ms is ignored; the field starts at 0, so the first tap passes.
		if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
			return;
		}

		if (arg0.getId() == R.id.overlayOptionBar || arg0.getId() == R.id.overlayback) {
			finish();
		} else if (arg0.getId() == R.id.overlay_opinion) {
			Map<String,String> params = new HashMap<String, String>();
			params.put("TouchType","tap & hold");
			params.put("CardType","opinion");
			Utility.sendFlurryEvents("+ button click count",params);
			Intent cardCreation = new Intent(OverlayOptionActivity.this,CreateOpinionCardActivity.class);
			// Both card screens use the same request code, so onActivityResult does not tell them
			// apart.
			startActivityForResult(cardCreation, REQUEST_CODE_OVERLAYOPTIONACTIVITY);
			overridePendingTransition(R.anim.animationactivity_slideinup,
					R.anim.animationactivity_stay);
			
		}else if(arg0.getId() == R.id.overlay_classic){
			Map<String,String> params = new HashMap<String, String>();
			params.put("TouchType","tap & hold");
			params.put("CardType","classic");
			Utility.sendFlurryEvents("+ button click count",params);
			Intent cardCreation = new Intent(OverlayOptionActivity.this,CreateOwnCardActivity.class);
			startActivityForResult(cardCreation, REQUEST_CODE_OVERLAYOPTIONACTIVITY);
			overridePendingTransition(R.anim.animationactivity_slideinup,
					R.anim.animationactivity_stay);
		}
		mLastClickTime = SystemClock.elapsedRealtime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the child's data with RESULT_OK whatever the request code or the child's own
		// result code; a cancelled card screen still reports OK, with null data.
		setResult(RESULT_OK, data);
		finish();
	}
}
