package com.dramevel.lightmanager2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of its content instead of scrolling inside a fixed area.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomListView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	/*
	 * onMeasure allows the view to be expanded, if not the ListView's items will only take there spaces as one whole view (for invisible scrollbars).
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is a size far larger than any content that still fits in a
		// MeasureSpec's 30 size bits. With AT_MOST, the list measures every child and reports their
		// total height.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
