/*
 * Pages through a tutorial with a ViewPager. Next advances one page, the last page swaps Next for
 * a start button, and back steps to the previous page before it leaves.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Tour of direct messages, opened from the inbox. The pages are the children of
 * dm_tutorial_pages in the layout. Finishing it with "Start a conversation" returns RESULT_OK, on
 * which the inbox opens the new-conversation screen; skipping or backing out returns
 * RESULT_CANCELED.
 */
public class DMTutorialActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private View nextButton;
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_tutorial);
        nextButton = findViewById(R.id.txt_next);
        startButton = findViewById(R.id.txt_start);
        nextButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        findViewById(R.id.txt_skip).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.dmTutorialPager);
        viewPager.setAdapter(new TutorialActivity.Pages((ViewGroup) findViewById(R.id.dm_tutorial_pages)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page selection alone decides which button shows. On the last index, count minus
                // one, only the start button is visible.
                boolean lastPage = position == viewPager.getAdapter().getCount() - 1;
                nextButton.setVisibility(lastPage ? View.GONE : View.VISIBLE);
                startButton.setVisibility(lastPage ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by reference. Anything else registered here is the skip view.
        if (v == nextButton) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (v == startButton) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Skip finishes as cancelled, the same result a back press from the first page gives
            // by default.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks back one page at a time; only from page 0 does it close the screen.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }
}
