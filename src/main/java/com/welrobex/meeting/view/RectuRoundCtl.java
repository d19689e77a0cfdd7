/*
 * A rounded rectangle tool with corner radius 10 that spans the start and stop points; even types
 * are filled and odd types are outlined.
 */
package com.welrobex.meeting.view;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 圆角矩形：偶数类型为填充，奇数类型为空心
 */
public class RectuRoundCtl extends ShapeuCtl {
	public RectuRoundCtl(int penColor, Canvas canvas, int type, int startx, int starty, int stopx, int stopy) {
		super(penColor, canvas, type % 2 == 0, startx, starty, stopx, stopy);
	}

	@Override
	protected void drawShape(Canvas canvas) {
		// min and max normalise the corners so a drag in any direction works; for example, start
		// (50,80) and stop (10,20) give (10,20,50,80).
		RectF rect = new RectF(Math.min(mStartX, mStopX), Math.min(mStartY, mStopY),
				Math.max(mStartX, mStopX), Math.max(mStartY, mStopY));
		canvas.drawRoundRect(rect, 10, 10, mPaint);
	}
}
