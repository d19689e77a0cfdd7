/*
 * Text annotation tool for the sketchpad. Two constructors render text straight onto a given
 * canvas. One takes a single string; the other replays saved items of one type from a list,
 * records each as a SaveCanvasPath, and draws those on the current page and view. The Context
 * constructor supports interactive use, where touchDown asks for text in a dialog and draws it on
 * the canvas last passed to draw.
 */
package com.welrobex.meeting.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.EditText;

import com.ralritia.LineItem;
import com.ralritia.SaveCanvasPath;

import java.util.List;

public class TextuCtl implements ISketchpadDraw{
	
	private static final float TOUCH_TOLERANCE = 4;
	
	private Path m_path = new Path();					///< 画图的路径
	private TextPaint textPaint = new TextPaint();
	private Paint mPaint = new Paint();		///< 笔画
	private Canvas canvas;
	
	private float startx ; 			
	private float starty ;
	
	private boolean m_hasDrawn = false;				///< 是否已经绘制过图

	
	private String textName;
	private String et_name;
	private Context context;
	
	public TextuCtl( int penSize, int penColor,Context context )
	{
		initPaint(  );
		textPaint.setColor(penColor);
		this.context = context;
		
	}
	
	public TextuCtl( String textName,int penColor,Canvas m_canvas,int startx, int starty )
	{
		initPaint(  );
		
		textPaint.setColor(penColor);
		
		if (textName != null) {
			// The text is trimmed and wrapped at 1000 pixels. Translating to the start point puts
			// the layout's top-left there, and save/restore keeps that shift off other drawing.
			StaticLayout sl = new StaticLayout(textName.trim(),
					textPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
					true);

			m_canvas.save();
			m_canvas.translate(startx, starty);
			sl.draw(m_canvas);
			m_canvas.restore();// 恢复画布变换
		}
	}


	public TextuCtl(List<LineItem> lists,int penColor,Canvas m_canvas,int type,
			int currentPage,List<SaveCanvasPath> mSaveCanvasPathList,int viewId) {
		initPaint(  );
		
		textPaint.setColor(penColor);
		
		if(lists.size()>=0)
		{
			int sizes = lists.size();
			// Example with [text A, line B, text C] and type text: A is saved and removed, B
			// rotates to the tail, C is saved and removed, leaving [B]. Matching items are
			// consumed and the rest keep their order.
			for (int i = 0; i < sizes; i++) 
			{
				if(type == lists.get(0).getTypes())
				{
					
						startx = lists.get(0).getStartx();
						// The y offset of 17 is applied to both the saved record and the drawn
						// text.
						starty = lists.get(0).getStarty() + 17;
						textName = lists.get(0).getTextName();
						
						SaveCanvasPath saveCanvasPath = new SaveCanvasPath((int)startx, (int)starty, lists.get(0).getbLineWidth(),
								lists.get(0).getLinePage(), 1, lists.get(0).getDwObjID(), 
								textName, lists.get(0).getTypes(),lists.get(0).getViewId());
						mSaveCanvasPathList.add(saveCanvasPath);
						
						if(currentPage == lists.get(0).getLinePage() && viewId == lists.get(0).getViewId())
						{
							if (textName == null) {
								textName = "";
							}
							
							StaticLayout sl = new StaticLayout(textName.trim(),
									textPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
									true);
							
							m_canvas.save();
							m_canvas.translate(startx, starty);
							sl.draw(m_canvas);
							m_canvas.restore();// 恢复画布变换
						}
						
						lists.remove(0);
				} else {
					lists.add(lists.remove(0));
				}
				
			}
		}
	}


	/**
	 * 初始化画笔
	 */
	public void initPaint(  )
	{
		 textPaint.setAntiAlias(true);
	        textPaint.setDither(true);
	        // STROKE style with width 1 outlines the 22-pixel glyphs rather than filling them.
	        textPaint.setStyle(Paint.Style.STROKE);
	        //设置图是什么样的Paint.Join
	        textPaint.setStrokeJoin(Paint.Join.ROUND);
	        //设置线的两端时什么状态Paint.Cap
	        textPaint.setStrokeCap(Paint.Cap.ROUND);
	        textPaint.setTextSize(22);
	        textPaint.setStrokeWidth(1);
	}


	/**
	 * 绘制文字
	 */
	@Override
	public void draw( Canvas canvas ) 
	{
		this.canvas = canvas;
		if( canvas != null )
		{
			// Unlike StaticLayout, drawText treats starty as the baseline.
			canvas.drawText(textName, startx, starty, textPaint);
		}
	}

	/**
	 * 鼠标是否有被按下过
	 */
	@Override
	public boolean hasDraw() 
	{
		return m_hasDrawn;
	}
	
	/**
	 * 重置路径
	 */
	@Override
	public void cleanAll() 
	{
		m_path.reset();
	}

	/**
	 * 鼠标被按下事件
	 */
	@Override
	public void touchDown(float x, float y) 
	{
		
		// show() returns at once, so the position and m_hasDrawn below are set before the user
		// answers. The confirmed text is drawn only if draw has already stored a non-null canvas.
		final EditText editText = new EditText(context);
		new AlertDialog.Builder(context)
			.setTitle("请输入添加备注文字")
			.setIcon(android.R.drawable.ic_dialog_info)                    
			.setView(editText)                    
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {                        
				@Override                       
				public void onClick(DialogInterface dialog, int which) {                            
					
					textName = editText.getText().toString();
					
					startx = x;
					starty = y;
					draw(canvas);
				}
			})
			.setNegativeButton("取消", null)                    
			.show();
		
		startx = x;
		starty = y;

		m_hasDrawn = true;
	}

	/**
	 * 鼠标移动事件
	 */
	@Override
	public void touchMove(float x, float y) 
	{
		
	}

	/**
	 * 鼠标放开
	 */
	@Override
	public void touchUp(float x, float y) 
	{
		
	}
}
