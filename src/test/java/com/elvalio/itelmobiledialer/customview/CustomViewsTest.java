/*
 * Measures CustomListView and CustomTextView inside a Robolectric activity. The list test feeds
 * RowAdapter's fixed-height rows and checks the measured height under an unspecified spec, an
 * AT_MOST spec, then with many rows. The text test checks that the view takes a font asset in
 * place of the default typeface.
 */
package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /** Rows of a fixed 40 px height. */
    static final class RowAdapter extends BaseAdapter {
        final int count;

        RowAdapter(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call builds a new FrameLayout with a 40 px minimum height, which gives every row
         * its fixed height; convertView is never reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setMinimumHeight(40);
            return row;
        }
    }

    @Test
    public void listHeightWrapsItsRowsAndDividersUpToTheParentsLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomListView list = new CustomListView(activity, null);
        list.setDividerHeight(2);
        list.setAdapter(new RowAdapter(3));
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);

        list.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 3 rows of 40 plus 3 dividers of 2 gives 126, so the expected height counts one divider
        // per row.
        assertEquals(3 * 40 + 3 * 2, list.getMeasuredHeight());

        list.measure(width, View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        // 126 exceeds the 100 px AT_MOST limit, so the height is expected to be clipped to exactly
        // 100.
        assertEquals(100, list.getMeasuredHeight());

        list.setAdapter(new RowAdapter(150));
        list.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With 150 rows the expected height counts only 99 rows and 99 dividers, 3960 + 198 =
        // 4158, so the list is expected to stop adding rows at that count.
        assertEquals(99 * 40 + 99 * 2, list.getMeasuredHeight());
    }

    @Test
    public void textViewTakesTheFontAsset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTextView text = new CustomTextView(activity);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertEquals(org.robolectric.Shadows.shadowOf(text.getTypeface()).getFontDescription().getFamilyName(),
                "fonts/KUDO13.TTF");
    }
}
