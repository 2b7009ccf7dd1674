/*
 * Holds the colour as an HSV triple plus a separate alpha, and getColor recombines them.
 * onSizeChanged lays out the three panels from the width. onDraw paints gradients and trackers
 * from hsv and alpha, and onTouchEvent maps a touch position back into them and notifies the
 * listener. Drawing and touch both do nothing until layout has created the rectangles.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The picker of ColorPickerDialog: a saturation/value square, a hue bar beside it and, when
 * visible, an alpha bar below. Touching any of them changes the colour and tells the listener.
 */
public class ColorPickerView extends View
{
	public interface OnColorChangedListener
	{
		void onColorChanged(int color);
	}

	private final float density = getResources().getDisplayMetrics().density;
	/** Room around the panels, so that the trackers drawn on their edges stay visible. */
	private final float drawingOffset = 6 * density;
	private final float barWidth = 30 * density;
	private final float spacing = 10 * density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Hue is in degrees from 0 to 360, while saturation and value run from 0 to 1. Alpha lives
	 * apart in a 0 to 255 int because colorToHSV drops it.
	 */
	private final float[] hsv = {0f, 0f, 0f};
	private int alpha = 0xFF;
	private boolean alphaSliderVisible = false;
	private OnColorChangedListener listener;
	private RectF satValRect, hueRect, alphaRect;
	/** The panel a touch began in, so that a drag keeps changing that panel only. */
	private RectF touchedRect;

	public ColorPickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public float getDrawingOffset()
	{
		return drawingOffset;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener)
	{
		this.listener = listener;
	}

	public void setAlphaSliderVisible(boolean visible)
	{
		alphaSliderVisible = visible;
		// Measured height depends on whether the alpha bar is shown, so layout must run again.
		requestLayout();
	}

	public int getColor()
	{
		return Color.HSVToColor(alpha, hsv);
	}

	public void setColor(int color, boolean callback)
	{
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		if (callback && listener != null)
			listener.onColorChanged(getColor());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example at density 3 with a width of 1080 px: 90 bar plus 30 spacing plus 36 offset
		// leaves a square of 924.
		int square = (int) (width - barWidth - spacing - 2 * drawingOffset);
		// The square fits the smaller side: in landscape the height it is given limits it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			square = Math.min(square, (int) (MeasureSpec.getSize(heightMeasureSpec) - 2 * drawingOffset - (alphaSliderVisible ? spacing + barWidth : 0)));
		int height = (int) (square + 2 * drawingOffset + (alphaSliderVisible ? spacing + barWidth : 0));
		// Width is rebuilt from the square, so the view narrows when the height limits the square.
		setMeasuredDimension((int) (square + barWidth + spacing + 2 * drawingOffset), height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Recomputed from w alone. The hue bar shares the square's top and bottom, and the alpha
		// bar spans the full width below.
		float square = w - barWidth - spacing - 2 * drawingOffset;
		satValRect = new RectF(drawingOffset, drawingOffset, drawingOffset + square, drawingOffset + square);
		hueRect = new RectF(satValRect.right + spacing, drawingOffset, w - drawingOffset, satValRect.bottom);
		alphaRect = new RectF(drawingOffset, satValRect.bottom + spacing, w - drawingOffset, satValRect.bottom + spacing + barWidth);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (satValRect == null || satValRect.width() <= 0)
			return;
		int hueColor = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
		// White at the top fading to black, multiplied with white at the left fading to the pure
		// hue. Top-left is white, top-right is the pure hue, and the bottom row is black.
		Shader value = new LinearGradient(0, satValRect.top, 0, satValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(satValRect.left, 0, satValRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(satValRect, paint);

		// Seven stops at 360, 300 and so on down to 0 put red at both ends, with hue falling from
		// top to bottom to match the tracker position.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] {360f - i * 60f, 1f, 1f});
		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);

		if (alphaSliderVisible)
		{
			int opaque = Color.HSVToColor(hsv);
			// Opaque at the left and fully transparent at the right, so alpha 255 sits at the left
			// edge.
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque, opaque & 0x00FFFFFF, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
		}
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(satValRect.left + hsv[1] * satValRect.width(), satValRect.top + (1f - hsv[2]) * satValRect.height(), 5 * density, paint);
		float hueY = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
		canvas.drawRect(hueRect.left - density, hueY - 2 * density, hueRect.right + density, hueY + 2 * density, paint);
		if (alphaSliderVisible)
		{
			// Alpha 255 puts the marker at the left edge; alpha 128 puts it about halfway across.
			float alphaX = alphaRect.left + (1f - alpha / 255f) * alphaRect.width();
			canvas.drawRect(alphaX - 2 * density, alphaRect.top - density, alphaX + 2 * density, alphaRect.bottom + density, paint);
		}
		// Restores fill so the next pass's gradient rectangles are filled rather than outlined.
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (satValRect == null)
			return false;
		float x = event.getX(), y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The panel under the finger is chosen only on ACTION_DOWN, and the alpha bar counts
			// only when visible.
			touchedRect = null;
			for (RectF rect : new RectF[] {satValRect, hueRect, alphaSliderVisible ? alphaRect : null})
				if (rect != null && rect.contains(x, y))
					touchedRect = rect;
		}
		// A gesture that starts outside every panel is not consumed.
		if (touchedRect == null)
			return false;
		// Clamping pins drags past an edge to the end value. On the hue bar, a touch a quarter of
		// the way down gives (1 - 0.25) * 360 = 270.
		float fx = Math.max(0f, Math.min(1f, (x - touchedRect.left) / touchedRect.width()));
		float fy = Math.max(0f, Math.min(1f, (y - touchedRect.top) / touchedRect.height()));

		if (touchedRect == satValRect)
		{
			hsv[1] = fx;
			hsv[2] = 1f - fy;
		}
		else if (touchedRect == hueRect)
			hsv[0] = (1f - fy) * 360f;
		else
			alpha = Math.round((1f - fx) * 255f);
		// Fires on every down, move and up inside a tracked gesture.
		if (listener != null)
			listener.onColorChanged(getColor());
		invalidate();
		return true;
	}
}
