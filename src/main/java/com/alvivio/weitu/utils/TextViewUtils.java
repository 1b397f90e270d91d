/*
 * Toggles a text view between showing every line and one ellipsized line, and keeps a second
 * view's label in step with that state.
 */
package com.alvivio.weitu.utils;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Folding a long text to one line and opening it again.
 */
public class TextViewUtils {

	private static final int COLLAPSED_LINES = 1;

	/**
	 * Each call flips content between all its lines and one line ending in "...", and labels
	 * the toggle with what the next tap does.
	 */
	public static void expandTextView(TextView content, TextView toggle) {
		// Integer.MAX_VALUE is the only value read as expanded; any other max-lines value, such as
		// one set in the layout, counts as collapsed, so the first call expands.
		if (content.getMaxLines() == Integer.MAX_VALUE) {
			content.setMaxLines(COLLAPSED_LINES);
			content.setEllipsize(TextUtils.TruncateAt.END);
			toggle.setText("展开");
		} else {
			content.setMaxLines(Integer.MAX_VALUE);
			content.setEllipsize(null);
			toggle.setText("收起");
		}
	}
}
