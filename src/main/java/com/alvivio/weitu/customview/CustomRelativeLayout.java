/*
 * Forwards every onSizeChanged after the superclass has handled it, and skips the callback when no
 * listener is set. Only the most recently set listener is kept.
 */
package com.alvivio.weitu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports size changes (e.g. the soft keyboard resizing the window) to an
 * OnSizeChangedListener.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private OnSizeChangedListener onSizeChangedListener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
		this.onSizeChangedListener = onSizeChangedListener;
	}

	/**
	 * Receives the old size too, so a listener can tell shrinking (h < oldh) from growing.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
