/*
 * A red badge with white text that is added to the target's parent with top-right gravity and
 * starts hidden. show and hide toggle its visibility, and increment treats its text as a counter.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

// 显示在目标控件右上角的数字提示
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        ((ViewGroup) target.getParent()).addView(this, lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void increment(int offset) {
        int count = 0;
        try {
            // Empty or non-numeric text counts as 0, so "" followed by increment(2) shows "2".
            count = Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
        }
        setText(String.valueOf(count + offset));
    }
}
