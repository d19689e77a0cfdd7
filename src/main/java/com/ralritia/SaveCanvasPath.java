/*
 * A Serializable record of one canvas annotation: start and stop points, line width, color, page
 * and object ids, a type, text, a move type and the open document's id. The short constructor is
 * for records that need only a start point, and it sets the stop point and moveType to 0. Only the
 * four coordinates can be changed after construction.
 */
package com.ralritia;

import java.io.Serializable;

// 保存一条画布批注的轨迹
public class SaveCanvasPath implements Serializable {
	/**
	 * A fixed serial version keeps earlier serialized records readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int startX;
	private int startY;
	private int stopX;
	private int stopY;
	private int width;
	private int linePages;
	private int color;
	private int dObjectId;
	private int types;
	private String textName;
	private int moveType;
	private int openDocId;

	public SaveCanvasPath(int startX, int startY, int stopX, int stopY, int width, int linePages,
			int color, int dObjectId, int types, String textName, int moveType, int openDocId) {
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
		this.width = width;
		this.linePages = linePages;
		this.color = color;
		this.dObjectId = dObjectId;
		this.types = types;
		this.textName = textName;
		this.moveType = moveType;
		this.openDocId = openDocId;
	}

	/**
	 * The argument order differs from the full constructor, with textName before types; the call
	 * below puts them back in the full constructor's order.
	 */
	public SaveCanvasPath(int startX, int startY, int width, int linePages, int color,
			int dObjectId, String textName, int types, int openDocId) {
		this(startX, startY, 0, 0, width, linePages, color, dObjectId, types, textName, 0, openDocId);
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getStopX() {
		return stopX;
	}

	public void setStopX(int stopX) {
		this.stopX = stopX;
	}

	public int getStopY() {
		return stopY;
	}

	public void setStopY(int stopY) {
		this.stopY = stopY;
	}

	public int getLinePages() {
		return linePages;
	}

	public int getdObjectId() {
		return dObjectId;
	}

	public int getTypes() {
		return types;
	}

	public String getTextName() {
		return textName;
	}

	public int getMoveType() {
		return moveType;
	}

	public int getOpenDocId() {
		return openDocId;
	}
}
