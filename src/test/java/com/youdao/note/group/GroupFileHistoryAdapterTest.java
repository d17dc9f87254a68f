/*
 * Three versions of one file, newest first, are given to GroupFileHistoryAdapter along with a
 * current version and an allowed count. The test checks three things for each row: whether the
 * current-version mark shows, whether the row starts with the version label, and whether the row
 * is enabled. It also reuses a row view to check that it is filled again.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.adapter.GroupFileHistoryAdapter;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A file's versions: the current one is marked, rows past the allowed count are disabled. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileHistoryAdapterTest {

    @Test
    public void marksCurrentVersionAndDisablesRowsPastAllowed() throws Exception {
        List<GroupFileMeta> versions = new ArrayList<GroupFileMeta>();
        // Versions are added 3, 2, 1, so position 0 is version 3, and lastUpdateTime is 1000 times
        // the version.
        for (int v = 3; v >= 1; v--) {
            versions.add(GroupFileMeta.fromJsonObject(new JSONObject().put("fileId", 5).put("groupId", 1)
                    .put("fileName", "a.pdf").put("version", v).put("modifier", "bob")
                    .put("lastUpdateTime", 1000L * v)));
        }
        // versions.get(1) is version 2, the current one. The allowed count of 2 enables positions
        // 0 and 1 and leaves position 2 disabled.
        GroupFileHistoryAdapter adapter = new GroupFileHistoryAdapter(versions, versions.get(1), 2);
        FrameLayout parent = new FrameLayout(YNoteApplication.getInstance());
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        View third = adapter.getView(2, null, parent);
        assertEquals(View.GONE, first.findViewById(R.id.version_state).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.version_state).getVisibility());
        // The time text of version 2's row must start with n_note_version formatted with 2,
        // followed by a space.
        String version = String.format(YNoteApplication.getInstance().getString(R.string.n_note_version), 2);
        assertTrue(((TextView) second.findViewById(R.id.time)).getText().toString().startsWith(version + " "));
        assertTrue(first.isEnabled() && second.isEnabled());
        assertFalse(third.isEnabled());
        // a recycled row is filled anew
        assertEquals(View.GONE, adapter.getView(2, second, parent).findViewById(R.id.version_state).getVisibility());
    }
}
