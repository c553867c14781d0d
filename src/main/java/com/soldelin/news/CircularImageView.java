/*
 * Draws its drawable's bitmap inside a circle ringed by a solid border. onMeasure sizes the view
 * and stores the content size left after subtracting the border on each side. onDraw then rescales
 * the bitmap on every frame to that content width plus one border width and paints it through a
 * clamped BitmapShader. The border width and color setters only update state and invalidate, so
 * the next draw picks up the change.
 */
package com.soldelin.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A circular ImageView. Draws the image clipped to a circle with a border of borderWidth pixels
 * around it.
 */
public class CircularImageView extends ImageView {

	private BitmapShader imageShader;
	private Paint imagePaint, borderPaint;

	/**
	 * Border thickness in pixels; measurement subtracts it twice per axis, once for each side.
	 */
	private int borderWidth = 8;

	/**
	 * Set in onMeasure and 0 until the first measure pass has run.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;

	private Bitmap image;

	public CircularImageView(Context context) {
		super(context);
		initPaints();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		imagePaint = new Paint();
		imagePaint.setAntiAlias(true);

		borderPaint = new Paint();
		// The default border is white; callers can change it later through setBorderColor.
		setBorderColor(Color.WHITE);
		borderPaint.setAntiAlias(true);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		// borderPaint is null only before initPaints has run.
		if (borderPaint != null) {
			borderPaint.setColor(borderColor);
		}
		this.invalidate();
	}

	private void loadBitmap() {
		// Requires the drawable to be a BitmapDrawable or null; any other drawable type fails this
		// cast.
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();

		// With no drawable, image keeps the bitmap from the previous load, so that bitmap keeps
		// being drawn.
		if (drawable != null) {
			image = drawable.getBitmap();
		}

	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		loadBitmap();

		// init shader
		if (image != null) {
			Bitmap scaled = Bitmap.createScaledBitmap(image, contentWidth + borderWidth, contentWidth
					  + borderWidth, false);
			imageShader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			imagePaint.setShader(imageShader);

			// Example: width 100 and border 8 give contentWidth 84, a 92x92 scaled bitmap and
			// circleCenter 42. Both circles are then centered at (50,50), with the border circle
			// at radius 50 and the image circle at radius 42.
			int circleCenter = (contentWidth) / 2;

			// the outer circle draws the border, the inner one the image
			canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter,
					  borderWidth + circleCenter, borderPaint);

			canvas.drawCircle(borderWidth + circleCenter, borderWidth + circleCenter, circleCenter,
					  imagePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec, widthMeasureSpec);
		// Saved here for onDraw; these go negative when the view is narrower than two border
		// widths.
		contentWidth = width - (borderWidth * 2);
		contentHeight = height - (borderWidth * 2);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
			result = specSize;
		} else {
			// Outside EXACTLY mode the view wraps the drawable and its border, within the parent's
			// limit.
			result = resolveSize((getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth())
					+ (borderWidth * 2), measureSpec);
		}

		return result;
	}

	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
			result = specSize;
		} else {
			// Same rule as measureWidth, using the drawable's intrinsic height plus both borders.
			result = resolveSize((getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight())
					+ (borderWidth * 2), measureSpecHeight);
		}

		return result;
	}

}
