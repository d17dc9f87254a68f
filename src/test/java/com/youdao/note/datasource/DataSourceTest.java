/*
 * Checks that data written through the app's DataSource reads back correctly: notes with
 * resources, nested notebooks and their counts, favourites and tags, groups with members and
 * files, and user meta. Writes go through the application's shared DataSource. Reads are often
 * made through a second DataSource built on the same application. A value therefore passes only if
 * it reached the stored files, not merely one instance's memory.
 */
package com.youdao.note.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Tag;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.utils.io.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The data the app stores through its DataSource reads back, also through a DataSource opened
 * again on the same files (as after a restart).
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
    /**
     * The application's shared DataSource, which every write in these tests goes through.
     */
    private static DataSource ds() {
        return YNoteApplication.getInstance().getDataSource();
    }

    private static DataSource reopened() {
        // A fresh instance over the same application, so what it returns comes from storage rather
        // than from the shared instance's state.
        return new DataSource(YNoteApplication.getInstance());
    }

    /**
     * Saves a new note's meta and body in one insertOrUpdateNote call and fails the test unless
     * that call returns true. It returns the note so its id can be used. The notebook id may be
     * null, as the favourites test passes.
     */
    private static Note saveNote(String noteBookId, String title, String body) throws Exception {
        Note note = new Note(false);
        note.getNoteMeta().setTitle(title);
        note.getNoteMeta().setNoteBook(noteBookId);
        note.setBody(body);
        assertTrue(ds().insertOrUpdateNote(note));
        return note;
    }

    @Test
    public void noteWithResourceReadsBackWhole() throws Exception {
        NoteBook book = DataFactory.newNotebookMeta("book");
        assertTrue(ds().insertOrUpdateNoteBookMeta(book));
        Note note = saveNote(book.getNoteBookId(), "hello.note", "<p>body</p>");
        ImageResourceMeta image = new ImageResourceMeta();
        image.setResourceId("res1");
        image.setNoteId(note.getNoteId());
        image.setFileName("a.jpg");
        // The resource file is written at the path the DataSource assigns to this meta. The length
        // is 5, matching the five characters of "image", and the resource is marked downloaded
        // before its meta is stored.
        FileUtils.saveToFile(ds().getResourcePath(image), "image");
        image.setLength(5);
        image.setDownloaded(true);
        assertTrue(ds().insertOrUpdateResourceMeta(image));

        DataSource again = reopened();
        NoteMeta meta = again.getNoteMetaById(note.getNoteId());
        assertEquals("hello.note", meta.getTitle());
        assertEquals("<p>body</p>", again.getNote(meta).getBody());
        List<BaseResourceMeta> resources = again.getResourceMetasByNoteId(note.getNoteId());
        assertEquals(1, resources.size());
        // Reading back restores the resource's subclass, not just the base meta.
        assertTrue(resources.get(0) instanceof ImageResourceMeta);
        // existResource is asked through the reopened source, so the file must sit where
        // getResourcePath placed it.
        assertTrue(again.existResource(resources.get(0)));
    }

    @Test
    public void notebooksNestAndCountsFollow() throws Exception {
        NoteBook parent = DataFactory.newNotebookMeta("parent");
        assertTrue(ds().insertOrUpdateNoteBookMeta(parent));
        NoteBook child = DataFactory.newNotebookMeta(parent.getNoteBookId(), "child");
        assertTrue(ds().insertOrUpdateNoteBookMeta(child));
        Note note = saveNote(child.getNoteBookId(), "n.note", "x");

        // The parent counts one subfolder and the child one note, right after the inserts and with
        // no separate recount call.
        assertEquals(1, ds().getNoteBookById(parent.getNoteBookId()).getSubDirNumber());
        assertEquals(1, ds().getNoteBookById(child.getNoteBookId()).getNoteNumber());
        // The notebook's entry reads as a directory, while the note, found by its title inside the
        // child, does not.
        assertTrue(ds().getYDocEntryById(child.getNoteBookId()).isDirectory());
        assertFalse(ds().getYDocEntryByTitle(child.getNoteBookId(), "n.note").isDirectory());
        // The parent comes first among the dirty notebooks because ordering is by level, and the
        // parent sits above its child.
        assertEquals(parent.getNoteBookId(), ds().listDirtyNoteBookOrderByLevel().get(0).getNoteBookId());

        NoteMeta meta = note.getNoteMeta();
        // Saving only the meta with a new notebook id moves the note: the reopened counts become 0
        // for the child and 1 for the parent.
        meta.setNoteBook(parent.getNoteBookId());
        assertTrue(ds().insertOrUpdateNoteMeta(meta));
        assertEquals(0, reopened().getNoteBookById(child.getNoteBookId()).getNoteNumber());
        assertEquals(1, reopened().getNoteBookById(parent.getNoteBookId()).getNoteNumber());
    }

    @Test
    public void favouritesAndTagsListTheirEntries() throws Exception {
        Note note = saveNote(null, "fav.note", "x");
        // The favourite mark is set on a note's meta, and getYdocFavoriteEntries(10) then yields
        // one row. Each cursor is closed after counting.
        ds().markFavoriteNoteBook(note.getNoteMeta(), true);
        Cursor favourites = ds().getYdocFavoriteEntries(10);
        assertEquals(1, favourites.getCount());
        favourites.close();

        Tag tag = Tag.createNewTag("work", null);
        assertTrue(ds().getTagAccessor().saveTag(tag));
        // Linking the tag to the note makes the tag's entry cursor hold that one note, and a
        // reopened source reads the tag's name back by note id.
        assertTrue(ds().getTagAccessor().AddTagToNote(tag.getId(), note.getNoteId()));
        Cursor tagged = ds().getYdocEntriesByTagId(tag.getId());
        assertEquals(1, tagged.getCount());
        tagged.close();
        assertEquals("work", reopened().getTagAccessor().getTagsByNoteId(note.getNoteId()).get(0).getName());
    }

    @Test
    public void groupWithMembersAndFilesRoundTrips() throws Exception {
        // The group is parsed from the server's JSON form, with groupId 7, which the member and
        // file below refer to.
        Group group = Group.fromJsonObject(new JSONObject("{\"groupId\":7,\"ownerId\":\"u1\",\"groupName\":\"g\","
                + "\"description\":\"d\",\"acl\":1,\"createTime\":1,\"memberCount\":2}"));
        assertTrue(ds().insertOrUpdateGroup(group));
        GroupMember member = new GroupMember();
        member.setGroupID(7);
        member.setUserID("u2");
        member.setAccepted(true);
        member.setRole(GroupMember.ROLE_GROUP_EDITOR);
        assertTrue(ds().insertOrUpdateGroupMemberMeta(member));
        GroupFileMeta file = GroupFileMeta.fromJsonObject(new JSONObject("{\"fileId\":5,\"groupId\":7,"
                + "\"fileName\":\"f.txt\",\"version\":2,\"creator\":\"u1\",\"fileSize\":10}"));
        assertTrue(ds().insertOrUpdateGroupFileMeta(file));

        DataSource again = reopened();
        assertEquals("g", again.getGroupById(7).getGroupName());
        assertEquals("u2", again.getAllGroupMemberByGroupId(7, true).get(0).getUserID());
        assertEquals("f.txt", again.getGroupFileMetaById(5).getFileName());
        // Deleting the group through the reopened source also removes its file 5, as the shared
        // source then sees it.
        again.deleteGroup(again.getGroupById(7));
        assertNull(ds().getGroupFileMetaById(5));
    }

    @Test
    public void userMetaRoundTrips() throws Exception {
        // The password is not in the JSON and is set separately. All three values are stored under
        // the current user's id, and getUserMeta() with no argument reads them back.
        UserMeta meta = UserMeta.fromJsonString("{\"usedSpace\":10,\"quotaSpace\":100,\"rootVersion\":3}");
        meta.setPassword("pw");
        String userId = YNoteApplication.getInstance().getUserId_2();
        assertTrue(ds().insertOrUpdateUserMeta(userId, meta));
        UserMeta read = reopened().getUserMeta();
        assertNotNull(read);
        assertEquals(100, read.getQuotaSpace());
        assertEquals(3, read.getRootVersion());
        assertEquals("pw", read.getPassword());
    }
}
