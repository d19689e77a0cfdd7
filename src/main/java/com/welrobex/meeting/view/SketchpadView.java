/*
 * ImageView with an annotation layer: an off-screen Canvas, backed by a bitmap sized from the
 * view, is drawn over the image through the image matrix. A size change creates the bitmap,
 * detaching recycles it and reattaching rebuilds it. DrawView builds a drawing tool per type code
 * against the shared canvas.
 */
package com.welrobex.meeting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrobex.cloudmeeting.R;

public class SketchpadView extends ImageView 
{
	public static final int BITMAP_WIDTH = 1000;
	public static final int BITMAP_HEIGHT = 600;
	
	private static int m_strokeColor = Color.BLUE;			///< 笔锋颜色
 	
	private int m_strokeType = 12;							///< 画笔类型
	private boolean m_isTouchUp = false;					///< 鼠标是否离开画布
	private boolean m_isSetForeBmp = false;					///< 是否设置前景图
	private int m_canvasWidth = 100;						///< 画布宽度
	private int m_canvasHeight = 100;						///< 画布高度
	private Canvas m_canvas;
	private Bitmap m_foreBitmap = null;						///< 前景图像
	private Paint m_bitmapPaint = null;						///< 画布画笔
	private ISketchpadDraw m_curTool = null;				///< 当前执行画笔
	private Bitmap bitmap_create ;							//图片
	
	/**
	 * Brush image decoded once per view and passed to the type 13 tool.
	 */
	private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_to);               //画刷
	
	public SketchpadView(Context context) 
	{
		super(context);
		initialize();
	}

	public SketchpadView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize();
	}

	public SketchpadView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// m_foreBitmap is the same object, so after this it points at a recycled bitmap, which
		// onAttachedToWindow detects.
		if (bitmap_create!=null && bitmap_create.isRecycled()==false) {
			bitmap_create.recycle();
			bitmap_create=null;
			System.gc();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Example: detach recycles the shared bitmap and nulls bitmap_create; reattach nulls
		// m_foreBitmap, so createStrokeBitmap allocates a fresh bitmap at the last recorded size
		// and earlier strokes are not kept.
		if (m_foreBitmap != null && m_foreBitmap.isRecycled()) {
			m_foreBitmap = null;
			createStrokeBitmap(m_canvasWidth, m_canvasHeight);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if( !m_isSetForeBmp )
		{
			setCanvasSize( w, h );
		}
		m_canvasWidth = w;
		m_canvasHeight = h;
		m_isSetForeBmp = false;
	}
	
	/**
	 * 设置画布大小，如果大小发生改变，则创建笔迹位图
	 * @param width
	 * @param height
	 */
	protected void setCanvasSize( int width, int height )
	{
		// Non-positive sizes are ignored and an unchanged size allocates nothing; since the fields
		// start at 100, a first size of exactly 100x100 creates no bitmap.
		if( width > 0 && height > 0 )
		{
			if( m_canvasWidth != width || m_canvasHeight != height )
			{
				m_canvasWidth = width;
				m_canvasHeight = height;
				createStrokeBitmap(m_canvasWidth,m_canvasHeight);
			}
		}
	}
	
	protected void createStrokeBitmap(int w,int h)
	{	
		// Size comes from the fields, not w and h, plus 1000 extra rows: an 800x480 canvas gives
		// an 800x1480 bitmap. While bitmap_create is non-null, later resizes reuse it.
		if(bitmap_create == null)
		{
			//创建图片
			bitmap_create = Bitmap.createBitmap(m_canvasWidth,m_canvasHeight+1000, Bitmap.Config.ARGB_8888);
			
		}
		if( bitmap_create != null )
		{
			if( m_foreBitmap == null )
			{	
				m_foreBitmap = bitmap_create;
				m_canvas.setBitmap( m_foreBitmap );
			}
		}
	}
	
	protected void initialize()
	{
		m_canvas = new Canvas();
		m_bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		if( m_foreBitmap != null ){
			// Drawing through the image matrix keeps strokes aligned with the scaled and offset
			// image.
			Matrix imageMatrix = getImageMatrix();
			canvas.drawBitmap(m_foreBitmap, imageMatrix, m_bitmapPaint);
		}
		if( m_curTool != null && 14 != m_strokeType )
		{
		}
		
	}
	
	/**
	 * 设置当前执行画笔
	 * @param type ISketchpadDraw::PaintToolType
	 */
	public void setStrokeType( int type )
	{
		// Only types 1 and 12 build a tool; other codes keep the previous tool but still update
		// m_strokeType.
		switch (type)
		{
		case 1:		// 直线
			m_curTool = new LineuCtl(3, m_strokeColor);
			break;
		case 12:	// 画笔
			m_curTool = new PenuCtl(3, m_strokeColor);
			break;
		default:
			break;
		}
		m_strokeType = type;
	}
	
	/**
	 * 清除画布上的所有痕迹
	 */
	public void clear()
	{
		// CLEAR mode sets every pixel to transparent regardless of alpha, and invalidate then
		// makes onDraw show the empty layer.
		m_canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}
	
	

	public void DrawView(String textName,int type,int startx,int starty,int stopX,int stopY,int MoveType,Path path)
	{
 	// Each call replaces m_curTool and hands the tool m_canvas; the text tool, for one, renders in
 	// its constructor. Unknown codes leave m_curTool unchanged, textName matters only for 10, and
 	// MoveType and path only for 12.
 	switch (type)
		{
		case 1:		// 直线
			m_curTool = new LineuCtl( m_strokeColor,m_canvas,startx, starty, stopX, stopY);
			break;
		case 3:		// 矩形
		case 4:
			m_curTool = new RectuCtl( m_strokeColor,m_canvas,type,startx, starty, stopX, stopY);
			break;
		case 7:		// 椭圆
		case 8:
			m_curTool = new OvaluCtl( m_strokeColor,m_canvas ,type,startx, starty, stopX, stopY);
			break;
		case 2:		// 箭头
			m_curTool = new ALuCtl( m_strokeColor,m_canvas,startx, starty, stopX, stopY);
			break;
		case 5:		// 圆角矩形
		case 6:
			m_curTool = new RectuRoundCtl( m_strokeColor,m_canvas,type,startx, starty, stopX, stopY );
			break;		
		case 13:	// 画刷
			m_curTool = new DrawuCtl( bitmap,m_strokeColor,m_canvas,startx,starty );
			break;
			case 10:	// 文字
				m_curTool = new TextuCtl(textName,m_strokeColor,m_canvas,startx, starty);
				break;
		case 12:	// 画笔
			m_curTool = new PenuCtl( m_strokeColor,m_canvas,startx, starty, MoveType, path);
			break;
		default:
			break;
		}
		
	}
	
}
