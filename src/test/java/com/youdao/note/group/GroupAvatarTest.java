/*
 * Checks where avatars come from: a group's row in the group list, and the bitmap LoadOrgPhotoTask
 * delivers for an organization. The server, the USER constant and the sign-in and list helpers
 * come from GroupTestBase. Results that arrive later are polled with StartTest.waitFor. The
 * organization tests capture the callback's bitmap in an AtomicReference that the polling lambda
 * reads.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.local.LoadOrgPhotoTask;
import com.youdao.note.ui.group.GroupPhotoImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** Avatars: a group without a photo shows its bundled picture in the list; an org without one the default, or its stored copy's. */
@RunWith(RobolectricTestRunner.class)
public class GroupAvatarTest extends GroupTestBase {

    /**
     * Depth-first search that returns the first GroupPhotoImageView in the tree, or null if there
     * is none. The loop condition rechecks ViewGroup, so a plain view ends the loop at once.
     */
    private static GroupPhotoImageView photo(View view) {
        if (view instanceof GroupPhotoImageView) {
            return (GroupPhotoImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GroupPhotoImageView found = photo(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void groupListRowShowsGroupPicture() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mServer.addGroup("owner", "Chess", 1, USER);
        MainActivity main = signInOnGroupTab();
        ListView list = (ListView) groupEntry(main).getView().findViewById(android.R.id.list);
        // Both checks poll: first for the group's name in the list, then for a photo view whose
        // drawable is set.
        StartTest.waitFor(() -> texts(list).contains("Chess"));
        StartTest.waitFor(() -> photo(list) != null && photo(list).getDrawable() != null);
    }

    @Test
    public void orgWithoutPhotoGetsDefaultPicture() throws Exception {
        // Organization 7 is given no photo field at all.
        Organization org = Organization.fromJsonObject(new JSONObject().put("orgId", 7).put("name", "Acme"));
        AtomicReference<Bitmap> result = new AtomicReference<Bitmap>();
        new LoadOrgPhotoTask(org) {
            @Override
            protected void onSucceed(Bitmap bitmap) {
                result.set(bitmap);
            }
        }.executeTask();
        StartTest.waitFor(() -> result.get() != null);
        assertNotNull(result.get());
    }

    @Test
    public void orgWithoutPhotoShowsItsStoredCopysPicture() throws Exception {
        DataSource data = YNoteApplication.getInstance().getDataSource();
        // Organization 8 is stored with a photo URL. A 3x5 PNG is written at the cache path built
        // from the org cache root and the organization's relative photo path, with parent folders
        // created first.
        Organization stored = Organization.fromJsonObject(new JSONObject().put("orgId", 8).put("name", "Acme")
                .put("photo", "http://127.0.0.1/acme.jpg"));
        data.insertOrUpdateOrganization(stored);
        File cached = new File(data.getOrgInfoCache().getAbsolutePath(stored.genPhotoRelativePath()));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AtomicReference<Bitmap> result = new AtomicReference<Bitmap>();
        // The task gets a new organization carrying only id 8, so any photo must come from the
        // stored record and its cached file.
        new LoadOrgPhotoTask(Organization.fromJsonObject(new JSONObject().put("orgId", 8))) {
            @Override
            protected void onSucceed(Bitmap bitmap) {
                result.set(bitmap);
            }
        }.executeTask();
        StartTest.waitFor(() -> result.get() != null);
        // A height of 5 ties the delivered bitmap to the 3x5 file written above.
        assertEquals(5, result.get().getHeight());
    }
}
