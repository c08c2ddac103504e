/*
 * Text view that replaces its typeface with a font loaded from the app assets each time it is
 * built from layout attributes.
 */
package com.calvilor.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPlumbRegulat extends TextView {

	public TextViewPlumbRegulat(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(),"plumbr.ttf"));
	}
}
