/*
 * Keeps the user's tags in memory keyed by id, mirrored to a JSON array file, and links notes to
 * tags through the tag ids held in each note's meta. TagAccessor loads the file once when it is
 * built, and each change to the tag set goes through save, which rewrites the whole file with each
 * tag's dirty flag added. Dirty marks a tag made locally and not yet pushed. TagResolver hands the
 * server's list to replaceSynced, which rebuilds the map from that list and keeps unpushed tags
 * whose names the server lacks. The accessor's public methods are synchronized on the accessor
 * instance.
 */
package com.youdao.note.data;

import android.text.TextUtils;

import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tag that notes can carry. The user's tags are kept by TagAccessor in a JSON file; the ids of
 * a note's tags are kept in the note's meta.
 */
public class Tag extends BaseData {
    private static final long serialVersionUID = 1L;

    /**
     * Keys of a tag's JSON object; dirty is written only by TagAccessor.save, not by toJsonObject,
     * so a tag's plain JSON carries no push state.
     */
    private static final String NAME_ID = "id";
    private static final String NAME_NAME = "name";
    private static final String NAME_DIRTY = "dirty";

    private String mId;
    private String mName;
    /**
     * True while the tag exists only locally; cleared by updateAllTagsSynced and for every tag
     * taken from the server's list in replaceSynced.
     */
    private boolean mDirty;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * A new tag, not on the server yet; a null id gets a fresh one.
     */
    public static Tag createNewTag(String name, String id) {
        Tag tag = new Tag();
        // An empty id counts as missing too, since TextUtils.isEmpty is true for both null and an
        // empty string.
        tag.mId = TextUtils.isEmpty(id) ? IdUtils.genNotebookId() : id;
        tag.mName = name;
        tag.mDirty = true;
        return tag;
    }

    /**
     * Writes only id and name; save adds the dirty flag when the file is written.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(NAME_ID, mId);
            json.put(NAME_NAME, mName);
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }

    public static Tag fromJsonObject(JSONObject json) {
        Tag tag = new Tag();
        // A missing id gives null, a missing name an empty string, and a missing dirty flag counts
        // as already synced.
        tag.mId = json.optString(NAME_ID, null);
        tag.mName = json.optString(NAME_NAME, "");
        tag.mDirty = json.optBoolean(NAME_DIRTY, false);
        return tag;
    }

    /**
     * Reads and writes the user's tags and the tags of notes.
     */
    public static class TagAccessor {
        private final DataSource mDataSource;

        private final File mFile;

        /**
         * Tags by id in the order first put; putting an existing id replaces the tag but keeps its
         * place, so the file and getTags keep a stable order.
         */
        private final Map<String, Tag> mTags = new LinkedHashMap<String, Tag>();

        public TagAccessor(DataSource dataSource, File file) {
            mDataSource = dataSource;
            mFile = file;
            // With no file the accessor starts empty. If reading or parsing fails partway, the
            // tags read before the failure stay in the map and the exception is handed to L.e.
            if (file.exists()) {
                try {
                    JSONArray array = new JSONArray(FileUtils.readFromFileAsStr(file.getAbsolutePath()));
                    for (int i = 0; i < array.length(); i++) {
                        Tag tag = fromJsonObject(array.getJSONObject(i));
                        mTags.put(tag.mId, tag);
                    }
                } catch (Exception e) {
                    L.e(this, e);
                }
            }
        }

        /**
         * Rewrites the whole file from the map each time; returns false when the write throws,
         * while the map keeps its change.
         */
        private boolean save() {
            JSONArray array = new JSONArray();
            for (Tag tag : mTags.values()) {
                JSONObject json = tag.toJsonObject();
                try {
                    json.put(NAME_DIRTY, tag.mDirty);
                } catch (JSONException e) {
                    // the key is never null
                }
                array.put(json);
            }
            try {
                FileUtils.saveToFile(mFile.getAbsolutePath(), array.toString());
                return true;
            } catch (Exception e) {
                L.e(this, e);
                return false;
            }
        }

        public synchronized List<Tag> getTags() {
            // A new list, so callers can change it without touching the map; the Tag objects in it
            // are the same ones the map holds.
            return new ArrayList<Tag>(mTags.values());
        }

        public synchronized boolean isExistTagName(String name) {
            return getTagByName(name) != null;
        }

        /**
         * Linear scan in map order, so with several tags of one name the first wins;
         * TextUtils.equals also lets a null name match a tag whose name is null.
         */
        public synchronized Tag getTagByName(String name) {
            for (Tag tag : mTags.values()) {
                if (TextUtils.equals(tag.mName, name)) {
                    return tag;
                }
            }
            return null;
        }

        /**
         * Adds or replaces by id, then persists; the result is that of save.
         */
        public synchronized boolean saveTag(Tag tag) {
            mTags.put(tag.mId, tag);
            return save();
        }

        /**
         * After a push of the tags: none is dirty any more.
         */
        public synchronized void updateAllTagsSynced() {
            for (Tag tag : mTags.values()) {
                tag.mDirty = false;
            }
            // The result of save is dropped, so a failed write leaves the file with the old dirty
            // flags until the next save.
            save();
        }

        public synchronized List<Tag> getTagsByNoteId(String noteId) {
            List<Tag> tags = new ArrayList<Tag>();
            NoteMeta meta = mDataSource.getNoteMetaById(noteId);
            if (meta != null) {
                // Ids with no tag in the map are skipped, so the result can be shorter than the
                // note's id list.
                for (String id : meta.getTags()) {
                    Tag tag = mTags.get(id);
                    if (tag != null) {
                        tags.add(tag);
                    }
                }
            }
            return tags;
        }

        /**
         * Sets the tags of a note as the server has them.
         */
        public synchronized boolean updateNoteTags(String noteId, String[] tagIds) {
            NoteMeta meta = mDataSource.getNoteMetaById(noteId);
            if (meta == null) {
                return false;
            }
            // The meta is not marked dirty here, unlike AddTagToNote, since these ids are the
            // server's.
            meta.setTags(tagIds);
            return mDataSource.insertOrUpdateNoteMeta(meta);
        }

        /**
         * Gives a note a tag; the note's meta is to be pushed.
         */
        public synchronized boolean AddTagToNote(String tagId, String noteId) {
            NoteMeta meta = mDataSource.getNoteMetaById(noteId);
            if (meta == null) {
                return false;
            }
            // The LinkedHashSet keeps the note's order and drops duplicates; if the id is already
            // there, nothing is written and the call still returns true.
            Set<String> ids = new LinkedHashSet<String>(Arrays.asList(meta.getTags()));
            if (ids.add(tagId)) {
                meta.setTags(ids.toArray(new String[ids.size()]));
                meta.setMetaDirty(true);
                return mDataSource.insertOrUpdateNoteMeta(meta);
            }
            return true;
        }

        /**
         * Dirty tags are copied out before the map is cleared, otherwise they would be lost; being
         * synchronized, the rebuild is not seen half done by other accessor calls.
         */
        synchronized void replaceSynced(List<Tag> serverTags) {
            Map<String, Tag> dirty = new LinkedHashMap<String, Tag>();
            for (Tag tag : mTags.values()) {
                if (tag.mDirty) {
                    dirty.put(tag.mId, tag);
                }
            }
            mTags.clear();
            for (Tag tag : serverTags) {
                tag.mDirty = false;
                mTags.put(tag.mId, tag);
            }
            // Dirty tags come back after the server's, only when no tag of that name is already in
            // the rebuilt map, so of two dirty tags sharing a name only the first stays. Example:
            // server [{1,Work}] and dirty [{9,Work},{8,Home}] give {1,Work},{8,Home}. A dirty tag
            // whose id matches a server tag but whose name differs replaces that server tag.
            for (Tag tag : dirty.values()) {
                Tag same = getTagByName(tag.mName);
                if (same == null) {
                    mTags.put(tag.mId, tag);
                }
            }
            save();
        }
    }

    /**
     * Merges the server's tags into the local ones: the server's win, local tags not pushed yet
     * stay unless the server has one of the same name.
     */
    public static class TagResolver {
        private final TagAccessor mAccessor;

        public TagResolver(TagAccessor accessor) {
            mAccessor = accessor;
        }

        public void resolve(List<Tag> serverTags) {
            // A null list counts as empty: the map then keeps only the dirty tags.
            mAccessor.replaceSynced(serverTags == null ? new ArrayList<Tag>() : serverTags);
        }
    }
}
