/*
 * Downloads an icon's photo through the photo download endpoint, passing the icon's photo url as
 * the encoded path parameter. The local target is chosen by the icon's kind: a Group goes to the
 * group info cache, any other IGroupIcon to the organization cache. In both cases the file sits at
 * the icon's own relative photo path.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.IGroupIcon;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.base.DownloadFileGetTask;
import com.youdao.note.utils.network.NetworkUtils;

import java.net.URLEncoder;

/**
 * Downloads the photo of a group or an organization into its local cache file.
 */
public class DownloadGroupPhotoTask extends DownloadFileGetTask {

    public DownloadGroupPhotoTask(IGroupIcon icon) {
        super(NetworkUtils.getYNoteAPI("photo", "download", new Object[] {"path", encode(icon.getPhotoUrl())}),
                cachePath(icon));
        mNeedAuth = true;
    }

    private static String encode(String value) {
        try {
            // A null photo url is encoded as an empty string, so the path parameter always gets a
            // value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw value is used as it is, which may be null.
            return value;
        }
    }

    private static String cachePath(IGroupIcon icon) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // Only Group instances use the group cache; every other IGroupIcon falls through to the
        // organization cache.
        if (icon instanceof Group) {
            return dataSource.getGroupInfoCache().getAbsolutePath(icon.genPhotoRelativePath());
        }
        return dataSource.getOrgInfoCache().getAbsolutePath(icon.genPhotoRelativePath());
    }
}
