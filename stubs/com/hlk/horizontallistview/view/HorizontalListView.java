// Stand-in for the HorizontalListView widget (com.hlk.horizontallistview.view.HorizontalListView):
// a horizontal, scrollable row of the adapter's views, built on framework widgets (a
// HorizontalScrollView holding one horizontal LinearLayout). The row is filled when the adapter is
// set and again on every notifyDataSetChanged (existing child views are passed back to getView as
// convertView). Tapping a child calls the OnItemClickListener with a null parent (this is no
// AdapterView), the child view, its position and the adapter's item id.
package com.hlk.horizontallistview.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout row;

	private ListAdapter adapter;

	private AdapterView.OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			row.removeAllViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		row.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View child = adapter.getView(i, old, row);
			if (child != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(child, i);
			}
			final int position = i;
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, v, position,
								adapter.getItemId(position));
					}
				}
			});
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}
}
