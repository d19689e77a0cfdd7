/*
 * A marquee TextView. After startScroll, onDraw draws the text itself at a horizontal offset that
 * drops by mSpeed each frame. It then calls invalidate, so frames keep coming. After stopScroll,
 * normal TextView drawing returns.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

// 水平滚动显示文字（跑马灯）
public class AutoScrollTextView extends TextView {
    private float mStep = 0f;
    private float mSpeed = 0.5f;
    private boolean isStarting = false;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void startScroll() {
        // The text starts at the right edge; getWidth is 0 before layout, so starting earlier
        // makes the text begin at the left edge.
        mStep = getWidth();
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isStarting) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        String text = getText().toString();
        // The baseline is the top padding minus the negative ascent, so the tops of the glyphs
        // line up with the padding.
        canvas.drawText(text, mStep, getPaddingTop() - paint.ascent(), paint);
        mStep -= mSpeed;
        // Example: for text 200 px wide, the offset resets to the view width once it drops below
        // -200, when the text has fully left on the left side.
        if (mStep < -paint.measureText(text)) {
            mStep = getWidth();
        }
        invalidate();
    }
}
