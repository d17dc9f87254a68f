/*
 * Gives fresh Group objects the eighteen consecutive ids 100 to 117, opens each one's default
 * asset path to prove the file exists, and counts the distinct paths. Eighteen distinct paths
 * means no two of these ids share a picture.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/** A group without a photo shows one of the bundled pictures, chosen by its id. */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoTest {

    @Test
    public void eachOfTheEighteenPicturesIsUsed() throws Exception {
        Set<String> paths = new HashSet<String>();
        for (long id = 100; id < 118; id++) {
            Group group = new Group();
            group.setGroupID(id);
            String path = group.getDefaultAssetsFilePath();
            // AssetManager.open throws when the path is absent, so a missing picture fails the
            // test here. Try-with-resources closes each stream.
            try (InputStream in = YNoteApplication.getInstance().getAssets().open(path)) {
                assertNotNull(in);
            }
            paths.add(path);
        }
        assertEquals(18, paths.size());
    }
}
