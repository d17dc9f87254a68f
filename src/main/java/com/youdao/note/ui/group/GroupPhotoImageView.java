package com.youdao.note.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.note.data.group.Group;
import com.youdao.note.task.local.LoadGroupPhotoTask;
import com.youdao.note.utils.image.BitmapUtils;

/**
 * 显示群组头像：后台加载（缓存、下载或默认图）后显示，round 时裁成圆形。
 * 列表复用视图时只显示最后一次请求的群组的头像。
 */
public class GroupPhotoImageView extends ImageView {

    private long mGroupId = -1;

    public GroupPhotoImageView(Context context) {
        super(context);
    }

    public GroupPhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(final Group group, final boolean round) {
        if (group == null) {
            return;
        }
        mGroupId = group.getGroupID();
        new LoadGroupPhotoTask(group) {
            @Override
            protected void onSucceed(Bitmap result) {
                if (result != null && mGroupId == group.getGroupID()) {
                    setImageBitmap(round ? BitmapUtils.genRoundUserHeadImage(result, null) : result);
                }
            }
        }.executeTask();
    }
}
