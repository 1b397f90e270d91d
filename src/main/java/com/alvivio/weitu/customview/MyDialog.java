/*
 * Builds a Dialog with the given theme and inflates its layout in the constructor, so its buttons
 * can be looked up right after construction.
 */
package com.alvivio.weitu.customview;

import android.app.Dialog;
import android.content.Context;

import com.alvivio.weitu.R;

/**
 * The "take a photo / pick from the album" dialog; its layout holds btn_camera and btn_photo,
 * whose actions the caller sets.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog);
	}
}
