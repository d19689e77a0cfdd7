/*
 * An arrow tool: a line from start to stop plus two 15-unit head strokes at the stop point, each
 * 30 degrees off the reversed line direction. The constructor passes a received annotation to
 * ShapeuCtl, which draws it at once.
 */
package com.welrobex.meeting.view;

import android.graphics.Canvas;

/**
 * 箭头
 */
public class ALuCtl extends ShapeuCtl {
	private static final double ARROW_LENGTH = 15;
	private static final double ARROW_ANGLE = Math.PI / 6;

	public ALuCtl(int penColor, Canvas canvas, int startx, int starty, int stopx, int stopy) {
		super(penColor, canvas, false, startx, starty, stopx, stopy);
	}

	@Override
	protected void drawShape(Canvas canvas) {
		canvas.drawLine(mStartX, mStartY, mStopX, mStopY, mPaint);
		double angle = Math.atan2(mStopY - mStartY, mStopX - mStartX);
		for (int side = -1; side <= 1; side += 2) {
			// Example: for a line pointing right the angle is 0, so the heads sit at 150 and 210
			// degrees and point back up-left and down-left.
			double a = angle + Math.PI + side * ARROW_ANGLE;
			canvas.drawLine(mStopX, mStopY, (float) (mStopX + ARROW_LENGTH * Math.cos(a)),
					(float) (mStopY + ARROW_LENGTH * Math.sin(a)), mPaint);
		}
	}
}
