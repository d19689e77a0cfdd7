/*
 * A straight-line tool. It is either built with a pen size and fed touch events, or built from
 * received start and stop points and drawn at once at width 3.
 */
package com.welrobex.meeting.view;

import android.graphics.Canvas;

/**
 * 直线
 */
public class LineuCtl extends ShapeuCtl {
	public LineuCtl(int penSize, int penColor) {
		super(penSize, penColor, false);
	}

	public LineuCtl(int penColor, Canvas canvas, int startx, int starty, int stopx, int stopy) {
		super(penColor, canvas, false, startx, starty, stopx, stopy);
	}

	@Override
	protected void drawShape(Canvas canvas) {
		canvas.drawLine(mStartX, mStartY, mStopX, mStopY, mPaint);
	}
}
