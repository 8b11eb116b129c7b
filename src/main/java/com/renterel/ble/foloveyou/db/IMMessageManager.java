/*
 * A process-wide singleton that holds one IMDBHelper built on the application context, so passing
 * an Activity does not keep it alive. insert copies each IMMessage getter into its column and
 * writes one row.
 */
package com.renterel.ble.foloveyou.db;

import android.content.ContentValues;
import android.content.Context;

import com.renterel.ble.foloveyou.bean.IMMessage;

/**
 * 功能描述：IM消息表的读写，表由 IMDBHelper 创建
 */
public class IMMessageManager {
    private static IMMessageManager instance;
    private IMDBHelper dbHelper;

    private IMMessageManager(Context context) {
        dbHelper = new IMDBHelper(context);
    }

    /**
     * synchronized so that two first callers cannot create two helpers.
     */
    public static synchronized IMMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new IMMessageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 插入一条消息；MESSAGE_ID 由数据库分配
     */
    public void insert(IMMessage msg) {
        ContentValues values = new ContentValues();
        values.put("MESSAGE_STATUS", msg.getStatus());
        values.put("MESSAGE_TYPE", msg.getType());
        values.put("MESSAGE_TIME", msg.getTime());
        values.put("MESSAGE_OWNER", msg.getOwner());
        values.put("OTHER", msg.getOther());
        values.put("MESSAGE_FROM", msg.getFrom());
        values.put("MESSAGE_TO", msg.getTo());
        values.put("CONTENT", msg.getContent());
        values.put("UN_READ", msg.getUnread());
        values.put("FILE_PATH", msg.getFilePath());
        // The returned row id, -1 on failure, is not checked, so a failed write is silent.
        dbHelper.getWritableDatabase().insert("IM_MESSAGE_TABLE", null, values);
    }
}
