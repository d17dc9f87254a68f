package com.youdao.note.activity2.group;

/**
 * A group's messages opened at the one found by a search (extras "group", "chat_msg_id").
 */
public class GroupChatMsgSearchResultActivity extends GroupActivity {
}
