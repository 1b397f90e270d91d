/*
 * Reads type and borderRadius from attributes, falling back to a circle and 10 dp. onDraw reuses
 * CircleImageView.toBitmap and centre-crops the bitmap into a shader. It then paints either a
 * rounded rectangle over the whole view or a circle whose radius is half the smaller side.
 * ImageView's own drawing is skipped, so scaleType has no effect.
 */
package com.alvivio.weitu.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.alvivio.weitu.R;

/**
 * An ImageView that draws its image either as a circle (type circle) or with corners rounded by
 * borderRadius (type round, 10 dp by default).
 */
public class RoundImageView extends ImageView {

	/**
	 * Values of the type attribute; any value other than TYPE_ROUND draws a circle.
	 */
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type;
	private int borderRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// Example: at density 2.0 the 10 dp default is 20 px.
		int defaultRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, defaultRadius);
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = CircleImageView.toBitmap(getDrawable());
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centres the scaled bitmap; e.g. 200x100 into 100x100 gives scale max(0.5, 1.0) = 1.0 and
		// offsets (100 - 200) / 2 = -50 in x and 0 in y.
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		if (type == TYPE_ROUND) {
			// borderRadius is in pixels and is used for both corner radii.
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, paint);
		} else {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		}
	}
}
