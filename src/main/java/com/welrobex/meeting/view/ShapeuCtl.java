/*
 * The shared base for tools defined by a start and a stop point. touchDown sets both points.
 * touchMove and touchUp move the stop point and mark the shape as drawn. draw calls the subclass's
 * drawShape only when that mark is set and the canvas is not null, and cleanAll clears the mark
 * until the next move. The second constructor replays a down and move pair and draws at once,
 * which is how received annotations are shown.
 */
package com.welrobex.meeting.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 由起点和终点决定的图形画笔（直线、箭头、矩形、圆角矩形、椭圆、画刷）的公共部分
 */
abstract class ShapeuCtl implements ISketchpadDraw {
	protected Paint mPaint = new Paint();
	protected float mStartX;
	protected float mStartY;
	protected float mStopX;
	protected float mStopY;
	private boolean m_hasDrawn = false;

	ShapeuCtl(int penSize, int penColor, boolean fill) {
		mPaint.setAntiAlias(true);
		mPaint.setColor(penColor);
		mPaint.setStrokeWidth(penSize);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Round caps give rounded line ends.
		mPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	/**
	 * 按收到的批注直接画到画布上
	 */
	ShapeuCtl(int penColor, Canvas canvas, boolean fill, int startx, int starty, int stopx, int stopy) {
		// Received annotations always use a stroke width of 3.
		this(3, penColor, fill);
		touchDown(startx, starty);
		touchMove(stopx, stopy);
		draw(canvas);
	}

	protected abstract void drawShape(Canvas canvas);

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null && m_hasDrawn) {
			drawShape(canvas);
		}
	}

	@Override
	public boolean hasDraw() {
		return m_hasDrawn;
	}

	@Override
	public void cleanAll() {
		m_hasDrawn = false;
	}

	@Override
	public void touchDown(float x, float y) {
		mStartX = x;
		mStartY = y;
		mStopX = x;
		mStopY = y;
	}

	@Override
	public void touchMove(float x, float y) {
		mStopX = x;
		mStopY = y;
		// A down with no following move leaves nothing to draw.
		m_hasDrawn = true;
	}

	@Override
	public void touchUp(float x, float y) {
		touchMove(x, y);
	}
}
