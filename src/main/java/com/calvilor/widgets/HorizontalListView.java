package com.calvilor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Shows the adapter's rows side by side, scrolls sideways and reports a tapped row to its
 * OnItemClickListener.
 */
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
