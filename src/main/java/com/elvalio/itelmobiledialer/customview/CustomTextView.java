/*
 * Applies one typeface, loaded from the font file in the app assets, to every instance, whichever
 * of the three constructors inflates or builds it.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(final Context context)
	{
		super(context);
		applyCustomFont();
	}

	public CustomTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		applyCustomFont();
	}

	public CustomTextView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		applyCustomFont();
	}

	private void applyCustomFont()
	{

		// A new Typeface is read from the assets for each view that is created.
		final Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/KUDO13.TTF");
		setTypeface(customFont, Typeface.NORMAL);
	}
}
