/*
 * Walks a new user through a few pages and then leaves for the home screen. The Pages adapter
 * takes its views from the layout, while onClick and onBackPressed move the pager one page at a
 * time. Both the last Next and Skip end in finishTutorial.
 */
package com.evrerio.wishboneapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * First-time tutorial. The pages are the children of tutorial_pages in the layout, shown in a
 * pager; finishing or skipping records "tutorial_shown" where the login screens read it and opens
 * HomeActivity as the only screen in the task.
 */
public class TutorialActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        viewPager = (ViewPager) findViewById(R.id.tutorialPager);
        // Pages must be built before any page shows, since it moves the views out of their
        // container.
        viewPager.setAdapter(new Pages((ViewGroup) findViewById(R.id.tutorial_pages)));
        findViewById(R.id.txt_next).setOnClickListener(this);
        findViewById(R.id.txt_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With three pages the last index is 2: Next on pages 0 and 1 advances, while Next on page
        // 2, or Skip on any page, finishes.
        if (v.getId() == R.id.txt_next && viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            finishTutorial();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps to the previous page. On the first page it leaves the default back behaviour
        // to run, which does not record tutorial_shown.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void finishTutorial() {
        // Mode 0 is a private preferences file named after the package_name string.
        getSharedPreferences(getString(R.string.package_name), 0).edit().putBoolean("tutorial_shown", true).apply();
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes this screen and anything below it, so Back from home cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The pages of a tour: the children of the layout's page container, moved into the pager. */
    static class Pages extends PagerAdapter {
        private final View[] pages;

        Pages(ViewGroup pageContainer) {
            // The same view objects are reused, never re-inflated, so each page keeps its state
            // for as long as the activity lives.
            pages = new View[pageContainer.getChildCount()];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = pageContainer.getChildAt(i);
            }
            // A view can have only one parent. Without this removal, adding a page to the pager
            // would throw.
            pageContainer.removeAllViews();
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself serves as the key object, so identity is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaching the view lets the same page be added again when the user swipes back to
            // it.
            container.removeView((View) object);
        }
    }
}
