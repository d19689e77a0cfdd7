/*
 * Draws freehand strokes with an anti-aliased, round-capped stroke paint. Local touches build
 * m_path, where down resets it and moves or up extend it, and draw renders it. The second
 * constructor instead draws a received point straight onto the given canvas with a caller-owned
 * Path, so consecutive points of one stroke must share that Path.
 */
package com.welrobex.meeting.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 画笔：自由曲线
 */
public class PenuCtl implements ISketchpadDraw {
	private Path m_path = new Path();					///< 画图的路径
	private Paint mPaint = new Paint();
	private boolean m_hasDrawn = false;

	public PenuCtl(int penSize, int penColor) {
		initPaint(penSize, penColor);
	}

	/**
	 * 收到的笔迹：MoveType为0时开始新的一笔，否则接着上一点画
	 */
	public PenuCtl(int penColor, Canvas canvas, int x, int y, int moveType, Path path) {
		// Received strokes always use a fixed width of 3.
		initPaint(3, penColor);
		if (moveType == 0) {
			path.reset();
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
			canvas.drawPath(path, mPaint);
		}
	}

	private void initPaint(int penSize, int penColor) {
		mPaint.setAntiAlias(true);
		mPaint.setColor(penColor);
		mPaint.setStrokeWidth(penSize);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		if (canvas != null) {
			canvas.drawPath(m_path, mPaint);
		}
	}

	@Override
	public boolean hasDraw() {
		// touchDown alone leaves this false; the first touchMove or touchUp sets it, and only
		// cleanAll clears it.
		return m_hasDrawn;
	}

	@Override
	public void cleanAll() {
		m_path.reset();
		m_hasDrawn = false;
	}

	@Override
	public void touchDown(float x, float y) {
		m_path.reset();
		m_path.moveTo(x, y);
	}

	@Override
	public void touchMove(float x, float y) {
		m_path.lineTo(x, y);
		m_hasDrawn = true;
	}

	@Override
	public void touchUp(float x, float y) {
		touchMove(x, y);
	}
}
