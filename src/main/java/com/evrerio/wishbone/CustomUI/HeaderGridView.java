package com.evrerio.wishbone.CustomUI;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with full-width header views above the items. Each header takes one whole row: the
 * first cell holds the header, stretched to the grid width, and the rest of the row holds
 * invisible fillers of the same height. getAdapter() returns the wrapping adapter, so its count
 * includes those header cells.
 */
public class HeaderGridView extends GridView {

	private final ArrayList<View> headerViews = new ArrayList<View>();
	private HeaderViewGridAdapter headerAdapter;
	// Set from the GridView constructor too, so it must have no field initialiser.
	private int requestedColumns;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view must have no parent; it is placed in a container owned by this grid.
	 */
	public void addHeaderView(View view) {
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headerViews.add(container);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (headerAdapter != null) {
			headerAdapter.release();
		}
		headerAdapter = adapter == null ? null : new HeaderViewGridAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	private int getColumnCount() {
		int columns = requestedColumns == AUTO_FIT ? getNumColumns() : requestedColumns;
		return Math.max(columns, 1);
	}

	/**
	 * Measures to the grid's inner width instead of the column width it is given.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Empty cell that takes the height of the header in its row, so the next row starts below
	 * the header.
	 */
	private static class FillerView extends View {
		private final View header;

		FillerView(Context context, View header) {
			super(context);
			this.header = header;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
		}
	}

	private class HeaderViewGridAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(observer);
		}

		void release() {
			adapter.unregisterDataSetObserver(observer);
		}

		private int getHeaderCellCount() {
			return headerViews.size() * getColumnCount();
		}

		@Override
		public int getCount() {
			return getHeaderCellCount() + adapter.getCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return headerViews.isEmpty() && adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCells = getHeaderCellCount();
			return position >= headerCells && adapter.isEnabled(position - headerCells);
		}

		@Override
		public Object getItem(int position) {
			int headerCells = getHeaderCellCount();
			return position < headerCells ? null : adapter.getItem(position - headerCells);
		}

		@Override
		public long getItemId(int position) {
			int headerCells = getHeaderCellCount();
			return position < headerCells ? -1 : adapter.getItemId(position - headerCells);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		/**
		 * Header cells use the header-or-footer type, which the grid never recycles.
		 */
		@Override
		public int getItemViewType(int position) {
			int headerCells = getHeaderCellCount();
			return position < headerCells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: adapter.getItemViewType(position - headerCells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = getHeaderCellCount();
			if (position >= headerCells) {
				return adapter.getView(position - headerCells, convertView, parent);
			}
			int columns = getColumnCount();
			View header = headerViews.get(position / columns);
			if (position % columns == 0) {
				return header;
			}
			return new FillerView(getContext(), header);
		}
	}

}
