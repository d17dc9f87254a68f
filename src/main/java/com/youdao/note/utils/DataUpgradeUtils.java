/*
 * Runs one-time local data migrations tied to the upgrade points "3.4", "4.0" and "4.6", numbered
 * 1 to 3, and stores the last finished point in Configs under "data_latest_update_version".
 * checkIndex works out how many steps are already done, from the stored point if there is one and
 * otherwise from the app version before the upgrade. updateDataIfNeed enters a switch at that
 * index and falls through every later case, and each step records its own point only when it
 * succeeds. The last step reformats note titles, turns old notebook group names into notebooks,
 * and sets a flag asking for a forced server folder version increase.
 */
package com.youdao.note.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.Configs;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.localcache.BaseResourceCache;
import com.youdao.note.utils.note.YdocUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DataUpgradeUtils {

    /**
     * Maps each upgrade point to its step number. Insertion order matters: checkIndex scans the
     * keys in this order, and updateDataIfNeed reads the point for step n as element n of the key
     * list.
     */
    private static LinkedHashMap<String, Integer> sVersionMapWithUpgradePoint = null;
    static {
        sVersionMapWithUpgradePoint = new LinkedHashMap<String, Integer>();
        sVersionMapWithUpgradePoint.put("3.4", 1);
        sVersionMapWithUpgradePoint.put("4.0", 2);
        sVersionMapWithUpgradePoint.put("4.6", 3);
    }
    /**
     * sLatestUpdatePoint and sLatestUpdatePointIndex must match the last entry in the map; an
     * index of 3 means every step is done.
     */
    private static final String sLatestUpdatePoint = "4.6";
    private static int sLatestUpdatePointIndex = 3;

    /**
     * 检查当前数据所处的升级点序号，小于最新序号时需要更新
     */
    private static int checkIndex() {
        // Returns "" when no point has been recorded yet, and "" is not a key, so the version
        // before the upgrade decides instead.
        String lastUpdatePoint = getLatestUpdatedPoint();
        int ret = -1;
        if (!sVersionMapWithUpgradePoint.containsKey(lastUpdatePoint)) {
            // 以升级前的版本号为判断依据
            if (sVersionMapWithUpgradePoint.size() > 0) {
                String appVersionBeforeUpgrade = YNoteApplication.getInstance().getLastAppVersionBeforeUpgrade();
                if (!TextUtils.isEmpty(appVersionBeforeUpgrade)) {
                    // A previous version equal to or newer than "4.6" needs no steps. An older one
                    // always has "4.6" greater than it, so the loop below always sets ret.
                    if (compareVersion(appVersionBeforeUpgrade, sLatestUpdatePoint) < 0) {
                        Set<String> keySet = sVersionMapWithUpgradePoint.keySet();
                        for (String vPoint : keySet) {
                            // Keys are visited in insertion order and compared part by part as numbers; the
                            // first key greater than the old version gives the first step due. For
                            // "3.9": "3.4" is not greater, "4.0" is, so ret = 2 - 1 = 1 and steps
                            // 1 and 2 run.
                            if  (compareVersion(appVersionBeforeUpgrade, vPoint) < 0) {
                                ret = sVersionMapWithUpgradePoint.get(vPoint) - 1;
                                break;
                            }
                        }
                    } else {
                        // With no previous version recorded, the data is treated as already
                        // current and no step runs.
                        ret = sLatestUpdatePointIndex;
                    }
                } else {
                    ret = sLatestUpdatePointIndex;
                }

                // Writing the latest point here means later calls take the stored-point branch and
                // skip the version comparison.
                if (ret >= sLatestUpdatePointIndex) { // 不用升级理应标记更新点到最新
                    updateUpdatedPoint(sLatestUpdatePoint);
                }
            }
        } else {
            // 已记录过升级点
            ret = sVersionMapWithUpgradePoint.get(lastUpdatePoint);
        }
        // Returns -1 only when the map is empty. Otherwise the result is a step count from 0 to 3,
        // where 0 means the first step is still due.
        return ret;
    }

    /**
     * Compares dotted versions part by part as integers, counting a missing part as 0. So "4.10"
     * is newer than "4.6" because 10 > 6, and "4" equals "4.0".
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = versionPart(pa, i);
            int nb = versionPart(pb, i);
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits of a part, so "6beta" gives 6, and a part that starts with a
     * non-digit gives 0.
     */
    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String s = parts[i];
        int n = 0;
        for (int k = 0; k < s.length() && s.charAt(k) >= '0' && s.charAt(k) <= '9'; k++) {
            n = n * 10 + (s.charAt(k) - '0');
        }
        return n;
    }

    /**
     * Goes through checkIndex, so this check can itself write the latest point to Configs.
     */
    public static boolean needUpdateData() {
        return checkIndex() < sLatestUpdatePointIndex;
    }

    /**
     * Synchronized so two callers cannot run the same migration step at the same time.
     */
    public synchronized static void updateDataIfNeed() {
        int index = checkIndex();
        // 更新
        if (index < sLatestUpdatePointIndex) {
            YNoteApplication ynote = YNoteApplication.getInstance();
            DataSource ds = ynote.getDataSource();
            // 只在必要时更新数据
            final List<String> allVersionList = new ArrayList<String>(sVersionMapWithUpgradePoint.keySet());
            // No case ends in break. Starting at index 1, for example, runs cases 1 and 2 in turn,
            // even when an earlier case fails or is skipped.
            switch (index) {
                case 0:
                    // When no one is logged in the step is skipped and its point is not recorded,
                    // so the step is due again on the next call.
                    if (YNoteApplication.getInstance().isLogin()) {
                        List<BaseResourceMeta> resourceMetas = ds.getAllResourceMetas();
                        ds.beginTransaction();
                        try {
                            for (BaseResourceMeta brm : resourceMetas) {
                                // Marks a resource as downloaded only when its cached file size
                                // equals its recorded length. Type 6 is left unchanged.
                                if (brm.getType() != 6) {
                                    BaseResourceCache brc = ds.getResourceCache(brm.getType());
                                    long length = brc.getFileSize(brm.genRelativePath());
                                    if (length == brm.getLength()) {
                                        brm.setDownloaded(true);
                                        ds.insertOrUpdateResourceMeta(brm);
                                    }
                                }
                            }
                            ds.setTransactionSuccessful();
                            updateUpdatedPoint(allVersionList.get(0));
                        } catch (Exception e) {
                            L.e(DataUpgradeUtils.class, e);
                        } finally {
                            ds.endTransaction();
                        }
                    }
                case 1:
                    if (YNoteApplication.getInstance().isLogin()) {
                        // Saves every returned meta again through insertOrUpdateResourceMeta
                        // inside a single transaction.
                        List<BaseResourceMeta> resourceMetas = ds.getAllNoneLocalTypeResources();
                        ds.beginTransaction();
                        try {
                            for (BaseResourceMeta brm : resourceMetas) {
                                ds.insertOrUpdateResourceMeta(brm);
                            }
                            ds.setTransactionSuccessful();
                            updateUpdatedPoint(allVersionList.get(1));
                        } catch (Exception e) {
                            L.e(DataUpgradeUtils.class, e);
                        } finally {
                            ds.endTransaction();
                        }
                    }
                case 2:
                    // 格式化老版笔记标题
                    boolean titlesUpgraded = true;
                    try {
                        upgradeExistNoteTitle(ynote, ds);
                    } catch (Exception e) {
                        // If any title fails, the folder step is skipped and point "4.6" is not
                        // recorded. Title batches that were already committed stay committed.
                        titlesUpgraded = false;
                    }
                    // 根据旧版笔记本组创建对应的新笔记本
                    if (titlesUpgraded) {
                        try {
                            // Wraps a call that opens and ends its own transaction. This outer one
                            // is marked successful only when the call returns true, and an
                            // exception from the call is not caught here.
                            ds.beginTransaction();
                            boolean foldersCreated = createFolderBasedOnNoteBookGroupBeforeYDoc(ds);
                            if (foldersCreated) {
                                ds.setTransactionSuccessful();
                                setForceIncreaseServerFolderVersion(true);
                                updateUpdatedPoint(allVersionList.get(2));
                            }
                        } finally {
                            ds.endTransaction();
                        }
                    }
            }
        }
    }

    // 根据旧版笔记本组创建对应的新笔记本
    private static boolean createFolderBasedOnNoteBookGroupBeforeYDoc(final DataSource ds) {
        boolean succ = true;
        Cursor cursor = ds.listNoteBookGroupName();
        final List<String> noteBookGroupNames = new ArrayList<String>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String noteBookGroupName = cursor.getString(0);
                        if (!TextUtils.isEmpty(noteBookGroupName)) {
                            noteBookGroupNames.add(noteBookGroupName);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        try {
            ds.beginTransaction();
            if (noteBookGroupNames.size() > 0) {
                for (String noteBookGroupName : noteBookGroupNames) {
                    NoteBook newFolder = DataFactory.newNotebookMeta(noteBookGroupName);
                    // 建一个与原组名同名的新分组
                    if (ds.insertOrUpdateNoteBookMetaWithAdviseName(newFolder)) {
                        // 迁移原笔记到新分组
                        ds.updateNoteBookGroupWithNewFolderId(newFolder.getNoteBookId(), noteBookGroupName);
                    } else {
                        succ = false;
                        break;
                    }
                }
            }
            if (succ) {
                ds.setTransactionSuccessful();
            }
        } finally {
            ds.endTransaction();
        }
        return succ;
    }

    // 格式化已有笔记的标题，分批提交事务
    private static void upgradeExistNoteTitle(final Context context, final DataSource ds) {
        Cursor existNoteMetaCursor = ds.listAllNotes();
        if (existNoteMetaCursor != null) {
            try {
                int maxCountPerTx = 1000;
                int i = 0;
                if (existNoteMetaCursor.moveToFirst()) {
                    boolean hasNext;
                    do {
                        // Each transaction commits when the cursor runs out or when the running
                        // counter i reaches maxCountPerTx. The outer loop then starts a new
                        // transaction while rows remain.
                        ds.beginTransaction();
                        try {
                            while (true) {
                                NoteMeta nb = NoteMeta.fromCursor(existNoteMetaCursor);
                                String title = nb.getTitle();
                                if (!title.endsWith(".note")) {
                                    title = YdocUtils.formatTitle(context, title);
                                    nb.setTitle(title);
                                }
                                ds.insertOrUpdateNoteMeta(nb);
                                i++;
                                hasNext = existNoteMetaCursor.moveToNext();
                                if (!hasNext || i >= maxCountPerTx) {
                                    ds.setTransactionSuccessful();
                                    break;
                                }
                            }
                        } finally {
                            ds.endTransaction();
                        }
                    } while (hasNext);
                }
            } finally {
                existNoteMetaCursor.close();
            }
        }
    }

    /**
     * Records the latest point, so checkIndex reports 3 and no step runs.
     */
    public static void markAsUpdated() {
        updateUpdatedPoint(sLatestUpdatePoint);
    }

    public static String getLatestUpdatedPoint() {
        Configs configs = Configs.getInstance();
        return configs.getString("data_latest_update_version", "");
    }

    public static void updateUpdatedPoint(final String versionPoint) {
        Configs configs = Configs.getInstance();
        configs.set("data_latest_update_version", versionPoint);
    }

    /**
     * Defaults to false when the flag has never been set; updateDataIfNeed sets it to true after
     * the folder step succeeds.
     */
    public static boolean needForceIncreaseServerFolderVersion() {
        Configs configs = Configs.getInstance();
        return configs.getBoolean("NEED_FORCE_PULL_DATA_AFTER_YDOC_DATA_UPGRADE", false);
    }

    public static void setForceIncreaseServerFolderVersion(final boolean need) {
        Configs configs = Configs.getInstance();
        configs.set("NEED_FORCE_PULL_DATA_AFTER_YDOC_DATA_UPGRADE", need);
    }
}
