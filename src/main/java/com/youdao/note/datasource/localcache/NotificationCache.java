/*
 * Stores notification-center notices as Java-serialized objects, one file per notice named by its
 * id in the "notification" folder. saveData writes a notice's file, and getAllData reads every
 * file back and sorts the notices by post time. Both methods are synchronized on the cache, so one
 * instance never reads while it is writing.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

import com.youdao.note.data.NotificationData;
import com.youdao.note.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The notices of the notification center, one file per notice in the folder "notification".
 */
public class NotificationCache extends BaseResourceCache {
    public NotificationCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        return "notification";
    }

    public synchronized boolean saveData(NotificationData data) {
        ObjectOutputStream out = null;
        try {
            // The file is named by the id, so saving a notice whose id was saved before overwrites
            // that file.
            out = new ObjectOutputStream(new FileOutputStream(getAbsolutePath(String.valueOf(data.getId()))));
            out.writeObject(data);
            return true;
        } catch (Exception e) {
            // Any exception, including the one a null data raises, is logged and reported as
            // false.
            L.e(this, e);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /**
     * Every stored notice, the newest first.
     */
    public synchronized NotificationData[] getAllData() {
        // This is null when the folder can't be listed, and then an empty array is returned.
        File[] files = new File(getDataPath()).listFiles();
        List<NotificationData> list = new ArrayList<NotificationData>();
        if (files != null) {
            for (File file : files) {
                ObjectInputStream in = null;
                FileInputStream fileIn = null;
                try {
                    fileIn = new FileInputStream(file);
                    in = new ObjectInputStream(fileIn);
                    Object data = in.readObject();
                    if (data instanceof NotificationData) {
                        list.add((NotificationData) data);
                    }
                } catch (Exception e) {
                    // A file that can't be read or deserialized is logged and skipped, so the
                    // other notices still load.
                    L.e(this, e);
                } finally {
                    try {
                        // Closing the object stream also closes the file under it; the file stream
                        // is closed directly only when the object stream failed to open, as on an
                        // empty file.
                        if (in != null) {
                            in.close();
                        } else if (fileIn != null) {
                            fileIn.close();
                        }
                    } catch (Exception e) {
                        // nothing to do
                    }
                }
            }
        }
        Collections.sort(list, new Comparator<NotificationData>() {
            @Override
            public int compare(NotificationData lhs, NotificationData rhs) {
                // The arguments are swapped to sort newest first: post times 100 and 200 put 200
                // ahead.
                return Long.compare(rhs.getPostTime(), lhs.getPostTime());
            }
        });
        return list.toArray(new NotificationData[list.size()]);
    }
}
