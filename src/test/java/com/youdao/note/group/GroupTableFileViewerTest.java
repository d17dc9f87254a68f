/*
 * Opens a group table file in GroupTableFileViewerActivity with a meta built from JSON. It then
 * checks the preview URL loaded by the first WebView and the comment screen that the menu starts.
 * webViews collects every WebView in the view tree, depth first in child order, and the test uses
 * the first one.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupNoteCommentActivity;
import com.youdao.note.activity2.group.GroupTableFileViewerActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A group table opens as the server's preview page, and leads to its comments. */
@RunWith(RobolectricTestRunner.class)
public class GroupTableFileViewerTest extends GroupTestBase {

    /**
     * Adds the root when it is a WebView and still recurses into it, so nested WebViews are
     * collected too.
     */
    private static void webViews(android.view.View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            webViews(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void tableShowsPreviewFromServer() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        signInOnGroupTab();
        // fileId 77 is the value that both the preview URL and the comment extra are checked
        // against.
        GroupFileMeta table = GroupFileMeta.fromJsonObject(new JSONObject().put("fileId", 77).put("groupId", groupId)
                .put("parentId", 0).put("fileName", "Scores.xlsx").put("dir", false).put("domain", 2));
        Intent intent = new Intent(YNoteApplication.getInstance(), GroupTableFileViewerActivity.class)
                .putExtra("BUNDLE_GROUP_FILE_META", table);
        GroupTableFileViewerActivity viewer = Robolectric.buildActivity(GroupTableFileViewerActivity.class, intent)
                .setup().get();
        List<WebView> pages = new ArrayList<WebView>();
        webViews(viewer.getWindow().getDecorView(), pages);
        // The load is polled for, because the URL may be set only after setup returns.
        StartTest.waitFor(() -> shadowOf(pages.get(0)).getLastLoadedUrl() != null);
        String url = shadowOf(pages.get(0)).getLastLoadedUrl();
        // The URL must use the local test server's port, the group's id, the preview path for file
        // 77 and a width parameter. The width value itself is not checked.
        assertTrue(url, url.contains("127.0.0.1:" + mServer.getPort() + "/yws/api/group/" + groupId
                + "/preview/77?method=preview&width="));

        viewer.findViewById(R.id.menu_comment).performClick();
        // The comment screen must receive a meta under BUNDLE_GROUP_FILE_META whose file id is 77.
        Intent comments = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GroupNoteCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(77, ((GroupFileMeta) comments.getSerializableExtra("BUNDLE_GROUP_FILE_META")).getFileID());
    }
}
