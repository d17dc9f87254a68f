package com.youdao.note.group;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.task.local.LoadOrgPhotoTask;
import com.youdao.note.ui.group.GroupPhotoImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Avatars: a group without a photo shows its bundled picture in the list; an org without one the default. */
@RunWith(RobolectricTestRunner.class)
public class GroupAvatarTest extends GroupTestBase {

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
        StartTest.waitFor(() -> texts(list).contains("Chess"));
        StartTest.waitFor(() -> photo(list) != null && photo(list).getDrawable() != null);
    }

    @Test
    public void orgWithoutPhotoGetsDefaultPicture() throws Exception {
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
}
