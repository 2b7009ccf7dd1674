/*
 * Paints a single colour inside a grey frame; setColor stores the colour and invalidates, so the
 * next onDraw repaints with it.
 */
package com.dramevel.lightmanager2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A framed rectangle filled with one colour: the old and the new colour of ColorPickerDialog.
 */
public class ColorPickerPanelView extends View
{
	private int color = Color.BLACK;

	public ColorPickerPanelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The frame is about one dp wide and never thinner than one pixel. At a density of 2.75 it
		// rounds to 3 pixels, and the clip keeps the second fill off the grey border.
		int border = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
		canvas.drawColor(Color.GRAY);
		canvas.clipRect(border, border, getWidth() - border, getHeight() - border);
		canvas.drawColor(color);
	}
}
