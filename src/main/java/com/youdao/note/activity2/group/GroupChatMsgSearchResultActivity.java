package com.youdao.note.activity2.group;

import android.os.Bundle;

import com.youdao.note.data.BaseData;
import com.youdao.note.ui.config.Consts;

/**
 * A group's messages opened at the one found by a search (extras "group", "chat_msg_id"): the
 * messages up to the one found are pulled too, as it may be older than the newest ones.
 */
public class GroupChatMsgSearchResultActivity extends GroupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mGroup != null) {
            mTaskManager.pullGroupChatMsgForSeach(Consts.DATA_TYPE.GROUP_CHAT_MSG_FOR_SEARCH, mGroup.getGroupID(),
                    getIntent().getLongExtra("chat_msg_id", -1), Consts.CHAT_PULL_LIMIT);
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        if (dataType == Consts.DATA_TYPE.GROUP_CHAT_MSG_FOR_SEARCH && succeed) {
            showMessages();
        }
        super.onUpdate(dataType, data, succeed);
    }
}
