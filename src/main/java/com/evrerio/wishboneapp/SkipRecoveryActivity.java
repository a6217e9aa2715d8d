/*
 * Offers two choices and reports the pick to the calling activity: skipping returns RESULT_OK,
 * while choosing recovery returns 0. Every exit, including back, slides the screen down.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrerio.wishbone.utils.Utility;

public class SkipRecoveryActivity extends Activity implements View.OnClickListener{

	private TextView skipRecovery;
	private TextView chooserecovery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_skiprecovery);
		skipRecovery = (TextView) findViewById(R.id.txt_skiprecovery);
		chooserecovery = (TextView) findViewById(R.id.txt_chooserecovery);
		skipRecovery.setOnClickListener(this);
		chooserecovery.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // The transition is overridden after finishing so it applies to this screen's exit.
        overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by identity against the two fields set in onCreate.
		if (v == skipRecovery) {
			Utility.sendFlurryEvents("Choose Skip Recovery");
			setResult(RESULT_OK);
			finish();
            overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
		} else if (v == chooserecovery) {
			// 0 is the value of RESULT_CANCELED, the same result a back press yields, so the
			// caller cannot tell choosing recovery apart from backing out.
			setResult(0);
			finish();
            overridePendingTransition(R.anim.animationactivity_stay, R.anim.animationactivity_slideoutdown);
		}
		
	}
	
}
