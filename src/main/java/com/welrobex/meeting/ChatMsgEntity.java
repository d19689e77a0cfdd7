/*
 * An immutable chat record holding the sender name, the date text, the message text and the layout
 * resource id that the adapter uses to draw this message.
 */
package com.welrobex.meeting;

// 一条聊天记录
public class ChatMsgEntity {
    private String name;
    private String date;
    private String text;
    private int layoutID;

    public ChatMsgEntity(String name, String date, String text, int layoutID) {
        this.name = name;
        this.date = date;
        this.text = text;
        this.layoutID = layoutID;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public int getLayoutID() {
        return layoutID;
    }
}
