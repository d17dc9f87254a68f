/*
 * Keeps files in a "group_chat_msg" folder under the app's files dir, made when constructed.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "group_chat_msg".
 */
public class GroupChatMsgCache extends BaseResourceCache {
    public GroupChatMsgCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        // The base constructor reads this, so it must not depend on subclass fields.
        return "group_chat_msg";
    }
}
