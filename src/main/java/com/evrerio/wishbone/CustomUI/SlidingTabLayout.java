package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrerio.wishbone.utils.Utility;

/**
 * Scrollable strip of page titles bound to a ViewPager. Tapping a tab selects its page, and an
 * indicator under the tabs follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator colour for the tab at a position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int INDICATOR_THICKNESS_DIPS = 3;

	private final TabStrip tabStrip;
	private final int titleOffset;
	private ViewPager viewPager;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;
	// Pages from this index on get no tab; a negative value gives every page a tab.
	private int rendertabCount = -1;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		titleOffset = Utility.dpToPixel(TITLE_OFFSET_DIPS, getResources());
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * When true, every tab gets an equal share of the strip width.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Each tab is inflated from layoutResId, and its title goes into the TextView with textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	/**
	 * Limits the tabs to the first count pages; the later pages can still be shown by the pager.
	 */
	public void setRendertabCount(int count) {
		rendertabCount = count;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.tabColorizer = tabColorizer;
		tabStrip.invalidate();
	}

	/**
	 * Builds one tab per page from the pager's current adapter, which must already be set.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter.getCount();
		if (rendertabCount >= 0) {
			count = Math.min(count, rendertabCount);
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
			TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
			if (distributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}
			tabTitleView.setText(adapter.getPageTitle(i));
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabView.setSelected(i == viewPager.getCurrentItem());
			tabStrip.addView(tabView);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, float positionOffset) {
		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild == null) {
			return;
		}
		int targetScrollX = selectedChild.getLeft() + Math.round(positionOffset * selectedChild.getWidth());
		// Leaves part of the previous tab visible, so the user can see there is more to the left.
		if (tabIndex > 0 || positionOffset > 0) {
			targetScrollX -= titleOffset;
		}
		scrollTo(targetScrollX, 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position >= tabStrip.getChildCount()) {
				return;
			}
			tabStrip.onViewPagerPageChanged(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// A jump without scrolling reports no onPageScrolled, so the indicator is moved here.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE && position < tabStrip.getChildCount()) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(position == i);
			}
		}
	}

	/**
	 * Row of tab views that draws the selection indicator along its bottom edge.
	 */
	private static class TabStrip extends LinearLayout {
		private final int indicatorThickness;
		private final Paint indicatorPaint = new Paint();
		private TabColorizer tabColorizer;
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			indicatorThickness = Utility.dpToPixel(INDICATOR_THICKNESS_DIPS, getResources());
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			selectedPosition = position;
			selectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int childCount = getChildCount();
			if (childCount == 0 || tabColorizer == null || selectedPosition >= childCount) {
				return;
			}
			View selectedTitle = getChildAt(selectedPosition);
			float left = selectedTitle.getLeft();
			float right = selectedTitle.getRight();
			// Between two tabs the indicator slides from one to the next in step with the pager.
			if (selectionOffset > 0f && selectedPosition < childCount - 1) {
				View nextTitle = getChildAt(selectedPosition + 1);
				left = selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left;
				right = selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right;
			}
			indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
			int height = getHeight();
			canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
		}
	}

}
