/*
 * A horizontal layout with an editable text field and a drop-down button. Tapping the button opens
 * a dialog that lists the strings given to setData, and choosing one copies it into the field; the
 * user can also type freely. The data starts as an empty array, so the dialog has no items until
 * setData is called.
 */
package com.welrobex.meeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

// 可编辑的下拉选择框
public class ComboBox extends LinearLayout {
    private EditText mEditText;
    private String[] mData = new String[0];

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        // Width 0 with weight 1 makes the field fill all the space the button leaves.
        addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button btnDrop = new Button(context);
        btnDrop.setText("▼");
        btnDrop.setOnClickListener(onDropClick);
        addView(btnDrop, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setData(String[] data) {
        // The array is kept by reference and read when the button is tapped, so changes made to it
        // before a tap show up in the dialog.
        mData = data;
    }

    private View.OnClickListener onDropClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getContext())
                    .setItems(mData, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the same mData array that the dialog listed.
                            mEditText.setText(mData[which]);
                        }
                    })
                    .show();
        }
    };
}
