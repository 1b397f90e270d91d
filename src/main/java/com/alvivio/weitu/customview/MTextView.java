/*
 * Adds only setMText, which passes the string to setText unchanged; otherwise it behaves as a
 * plain TextView.
 */
package com.alvivio.weitu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text is set through setMText.
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(String text) {
		setText(text);
	}
}
