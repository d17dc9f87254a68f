/*
 * Covers group task management: the My tasks menu for a user with no organisation, server round
 * trips for task lists and tasks, and a truncated local task file. The menu test follows the
 * started intents from MainActivity through ApplyGroupTaskActivity to a SingleWebViewActivity. The
 * round-trip test creates a list and a task with syncExecute, then feeds their ids to the update
 * tasks, each of which returns the server's copy. The last test writes incomplete JSON under the
 * app's files directory and expects the comment id lookup to give 0.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ApplyGroupTaskActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SingleWebViewActivity;
import com.youdao.note.data.group.taskmgmt.GtaskMeta;
import com.youdao.note.data.group.taskmgmt.GtasklistMeta;
import com.youdao.note.task.network.group.taskmgmt.CreateGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.CreateGtasklistTask;
import com.youdao.note.task.network.group.taskmgmt.UpdateGtaskTask;
import com.youdao.note.task.network.group.taskmgmt.UpdateGtasklistTask;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Group tasks: the menu entry for a user without an organisation, changing lists and tasks, and a task file cut short. */
@RunWith(RobolectricTestRunner.class)
public class GroupTasksTest extends GroupTestBase {

    @Test
    public void myTasksOffersTrialToUserWithoutOrg() {
        MainActivity main = signInOnGroupTab();
        // clickMenuItem invokes the options item for menu_group_task without any menu being shown.
        shadowOf(main).clickMenuItem(R.id.menu_group_task);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyGroupTaskActivity.class.getName(), intent.getComponent().getClassName());
        ApplyGroupTaskActivity apply = Robolectric.buildActivity(ApplyGroupTaskActivity.class, intent).setup().get();
        // The title extra is read from the intent the activity was built with, so it checks what
        // MainActivity sent.
        assertEquals(main.getString(R.string.my_tasks), apply.getIntent().getStringExtra("title"));
        apply.findViewById(R.id.apply_probation_at_once).performClick();
        Intent page = shadowOf(apply).getNextStartedActivity();
        assertEquals(SingleWebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void listAndTaskChangesComeBackFromServer() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        signInOnGroupTab();
        GtasklistMeta list = new CreateGtasklistTask(groupId, "Week", "plan").syncExecute();
        // The task needs the list's server id, so the list has to be created first.
        GtaskMeta task = new CreateGtaskTask(new GtaskMeta.GtaskBuilder(groupId, list.getId(), "Buy board",
                USER + "@163.com", 1, 0)).syncExecute();

        assertEquals("Buy clock", UpdateGtaskTask.newUpdateTitleTask(groupId, task.getId(), "Buy clock")
                .syncExecute().getTitle());
        // newUpdateTime sends 5000, and the returned meta's expected finish time must equal it.
        assertEquals(5000L, UpdateGtaskTask.newUpdateTime(groupId, task.getId(), 5000L)
                .syncExecute().getExpectFinishTime());
        // The edited list is rebuilt from the created list's JSON with only title and desc
        // replaced, so every other field comes from the server's copy.
        GtasklistMeta edited = GtasklistMeta.fromJsonObject(list.toJsonObject().put("title", "Month")
                .put("desc", "longer plan"));
        GtasklistMeta saved = UpdateGtasklistTask.newUpdateGtasklistTask(edited).syncExecute();
        assertEquals("Month", saved.getTitle());
        assertEquals("longer plan", saved.getDescription());
        // a task that is not in the group is refused
        assertNull(UpdateGtaskTask.newUpdateTitleTask(groupId, 9999, "x").syncExecute());
    }

    @Test
    public void taskFileCutShortIsReadAsEmpty() throws Exception {
        YNoteApplication app = YNoteApplication.getInstance();
        File file = new File(app.getFilesDir(), "gtask/5.json");
        file.getParentFile().mkdirs();
        // The content stops inside the first task's object, so the file is not valid JSON.
        FileUtils.saveToFile(file.getAbsolutePath(), "{\"tasks\": {\"1\": {\"id\"");
        // This call must return without throwing while the bad file is in place.
        app.getDataSource().deleteGtaskMeta(5, 1);
        // With the file cut short, the latest comment id for the arguments 5 and 1 must come back
        // as 0.
        assertEquals(0, app.getDataSource().getLatestCommentIdForSync(5, 1));
    }
}
