/*
 * Dialog that shows one conference's name, status, online count and maximum users. The left button
 * closes it; the right button joins the conference through the ConfSelectActivity that opened it,
 * then closes it.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrobex.cloudmeeting.R;
import com.welrobex.meeting.sdk.ConferenceInfo;

public class ConfInfoDialog extends BaseDialog {
    private static final String TAG = ConfInfoDialog.class.getSimpleName();
    /**
     * Set once in the constructor, then read when onCreate fills the labels and when the user
     * joins.
     */
    ConferenceInfo confInfo;

    public ConfInfoDialog(Context context, ConferenceInfo value) {
        super(context);
        confInfo = value;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.conf_info_dlg, null);
        setContentView(view);

        Button leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(onBtnLeftClick);

        Button rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setOnClickListener(onBtnRightClick);

        TextView txtConfName = (TextView) findViewById(R.id.txtConfName);
        TextView txtState = (TextView) findViewById(R.id.txtState);
        TextView txtOnline = (TextView) findViewById(R.id.txtOnline);
        TextView txtMax = (TextView) findViewById(R.id.txtMax);

        txtConfName.setText(String.format("会议名称：%s", confInfo.ConfName));
        // A ConfStatus of 0 shows the first label, and any other value shows the second.
        txtState.setText(String.format("当前状态：：%s", confInfo.ConfStatus == 0 ? "正常" : "关闭"));
        txtOnline.setText(String.format("当前在线：：%d", confInfo.CurCount));
        txtMax.setText(String.format("最大人数：：%d", confInfo.MaxUser));
    }

    /**
     * The cast requires the dialog to be built with a ConfSelectActivity as its context. Any other
     * context throws ClassCastException when this button is pressed.
     */
    private View.OnClickListener onBtnRightClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((ConfSelectActivity) mContext).JoinConf(confInfo);
            dismiss();
        }
    };

    private View.OnClickListener onBtnLeftClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
