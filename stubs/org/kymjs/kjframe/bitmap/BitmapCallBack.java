// Small working replacement for KJFrame's BitmapCallBack: told on the main thread when KJBitmap starts,
// shows or fails to load an image.
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapCallBack {

	public void onPreLoad() {
	}

	public void onSuccess(Bitmap bitmap) {
	}

	public void onFailure(Exception e) {
	}
}
