/*
 * Sizes itself to its rows when the height is not fixed, and registers itself as its own scroll
 * and touch listener. For an exact height it keeps the height the list measured. Otherwise it
 * measures up to the first 99 adapter rows plus one divider per row, capped by an AT_MOST limit.
 * When the adapter holds more than 99 rows and the scrollState field equals SCROLL_STATE_FLING, a
 * scroll callback moves the content up one pixel and a touch moves it down one pixel.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CustomListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Starts at -1, which matches none of the SCROLL_STATE constants, so the fling checks fail
	 * until it holds 2.
	 */
	private int scrollState = -1;

	public CustomListView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		setOnScrollListener(this);
		setOnTouchListener(this);

	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount)
	{
		// The same 99-row limit as in onMeasure, so this only acts on lists longer than the
		// measured part.
		if (getAdapter() != null && getAdapter().getCount() > 99)
		{
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
			{
				this.scrollBy(0, -1);
			}
		}
	}

	// Wraps the height to the first 99 rows unless an exact height is given
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int childHeightSum = 0;

		if (heightMode == MeasureSpec.EXACTLY)
		{
			// The list's own measured height is kept as is, and no rows are measured.
			childHeightSum = getMeasuredHeight();
		}
		else
		{
			final ListAdapter adapter = getAdapter();
			int i = 0;
			if (adapter != null && !adapter.isEmpty())
			{
				// With 150 rows only rows 0 to 98 are measured, and i ends at 99.
				while (i < adapter.getCount() && (i < 99))
				{
					// Passing a null convertView makes the adapter build a new row each time, so
					// nothing is recycled here.
					View child = adapter.getView(i, null, this);
					if (child instanceof ViewGroup)
					{
						LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						child.setLayoutParams(l);
					}
					// Each row is measured with the list's own width and height specs.
					child.measure(widthMeasureSpec, heightMeasureSpec);
					childHeightSum += child.getMeasuredHeight();
					i++;
				}
				// Adds one divider per measured row: three rows of 40 px with 2 px dividers give
				// 120 + 6 = 126.
				childHeightSum += getDividerHeight() * i;
			}

			// With UNSPECIFIED the full sum is used; with AT_MOST it is cut to the parent's limit.
			if (heightMode == MeasureSpec.AT_MOST)
			{
				if (childHeightSum > heightSize)
				{
					childHeightSum = heightSize;
				}
			}
		}

		setMeasuredDimension(getMeasuredWidth(), childHeightSum);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		if (getAdapter() != null && getAdapter().getCount() > 99)
		{
			if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
			{
				this.scrollBy(0, 1);
			}
		}
		// Returning false leaves the touch for the list's normal handling.
		return false;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState)
	{
	}
}
