/*
 * Handles push broadcasts. A topic ending in "specify" is first acknowledged, using the "message"
 * extra as the ack id and the domain from the restored group push auth meta. The intent's extras
 * are then handed to PushMsgParserService.
 */
package com.youdao.note.hy.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupPushAuthMeta;

public class PushMsgReceiver extends BroadcastReceiver {
    private static final String NAME_TOPIC = "topic";
    private static final String NAME_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String topicName = intent.getStringExtra(NAME_TOPIC);
        String ackId = intent.getStringExtra(NAME_MESSAGE);
        if (topicName.endsWith("specify")) {
            GroupPushAuthMeta meta = new GroupPushAuthMeta();
            meta.restore();
            // Without stored auth data there is no domain to acknowledge with, so the message is
            // dropped and never reaches the parser service.
            if (meta.isEmpty()) {
                return;
            }
            YNoteApplication.getInstance().getHyServiceManager().ackMessage(context, meta.getDomain(), ackId);
        }
        Intent startIntent = new Intent(context, PushMsgParserService.class);
        startIntent.putExtras(intent);
        context.startService(startIntent);
    }
}
