/*
 * The contract for sketchpad tools: the touch calls feed points, draw renders onto a canvas,
 * hasDraw reports whether there is anything to draw, and cleanAll resets the tool.
 */
package com.welrobex.meeting.view;

import android.graphics.Canvas;

/**
 * 画板工具接口
 */
public interface ISketchpadDraw {
	public void draw(Canvas canvas);

	public boolean hasDraw();

	public void cleanAll();

	public void touchDown(float x, float y);

	public void touchMove(float x, float y);

	public void touchUp(float x, float y);
}
