/*
 * Creates resource metas for new resources and reads version numbers from server resource
 * addresses. Every new meta passes through init, which gives it a fresh id and the current modify
 * time and marks it dirty and already downloaded. The audio and shorthand factories also name the
 * file after that id. extractVersion never throws; it returns 0 for any address it cannot read.
 */
package com.youdao.note.utils.note;

import android.net.Uri;

import com.youdao.note.data.resource.AudioResource;
import com.youdao.note.data.resource.AudioResourceMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ImageResourceMeta;
import com.youdao.note.data.resource.ShorthandResource;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.data.resource.TodoResourceMeta;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;

/**
 * 新建资源的 meta
 */
public class ResourceUtils {

    /** 本地资源类型，见 ResourceConsts */
    private static final int TYPE_IMAGE = 0;

    /**
     * These type codes must match the cases of newResourceMeta; NoteGenerator relies on 0 giving
     * an image meta.
     */
    private static final int TYPE_AUDIO = 2;

    private static final int TYPE_TODO = 6;

    private static final int TYPE_SHORTHAND = 11;

    /**
     * 按类型得到空的 meta
     */
    public static BaseResourceMeta newResourceMeta(int type) {
        // Codes without a case still give a usable BaseResourceMeta carrying the given type.
        switch (type) {
            case TYPE_IMAGE:
                return new ImageResourceMeta();
            case TYPE_AUDIO:
                return new AudioResourceMeta();
            case TYPE_TODO:
                return new TodoResourceMeta();
            case TYPE_SHORTHAND:
                return new ShorthandResourceMeta();
            default:
                return new BaseResourceMeta(type);
        }
    }

    private static <T extends BaseResourceMeta> T init(T meta, String ownerId) {
        // The id seed joins owner, type and System.nanoTime, so two metas for the same owner and
        // type still get different seeds. A null owner becomes the text "null".
        meta.setResourceId(IdUtils.genResourceId(ownerId + "/" + meta.getType() + "/" + System.nanoTime()));
        meta.setModifyTime(System.currentTimeMillis());
        meta.setDirty(true);
        // Marked downloaded because a newly created resource's file exists locally and has nothing
        // to fetch.
        meta.setDownloaded(true);
        return meta;
    }

    /**
     * 新资源：新的 id，待上传，文件在本地
     */
    public static BaseResourceMeta genEmptyResourceMeta(int type, String ownerId) {
        return init(newResourceMeta(type), ownerId);
    }

    public static AudioResource genEmptyAudioResource(String ownerId) {
        AudioResourceMeta meta = init(new AudioResourceMeta(), ownerId);
        // The file name follows from the id generated in init, so init must run first.
        meta.setFileName(meta.getResourceId() + ".mp3");
        return new AudioResource(meta);
    }

    public static ShorthandResource genEmptyShorthandResource(String ownerId) {
        ShorthandResourceMeta meta = init(new ShorthandResourceMeta(), ownerId);
        meta.setFileName(meta.getResourceId() + ".mp3");
        return new ShorthandResource(meta);
    }

    /**
     * 服务器返回的资源地址里的版本号：查询参数 version（或 v），
     * 没有时取路径中的纯数字段；都没有为 0。
     */
    public static int extractVersion(String url, boolean myOwnResource) {
        // Looks up "version", then "v", then the first all-digit path segment. For example,
        // ".../res/123/f?v=5" gives 5 and ".../res/123/f" gives 123. A non-numeric parameter such
        // as "v=abc", or digits too large for int, fail in parseInt and are logged, giving 0.
        try {
            Uri uri = Uri.parse(url);
            String v = uri.getQueryParameter("version");
            if (v == null) {
                v = uri.getQueryParameter("v");
            }
            if (v == null) {
                for (String segment : uri.getPathSegments()) {
                    if (segment.matches("\\d+")) {
                        v = segment;
                        break;
                    }
                }
            }
            return v == null ? 0 : Integer.parseInt(v);
        } catch (Exception e) {
            L.e(ResourceUtils.class, "bad resource url " + url + ", own " + myOwnResource, e);
            return 0;
        }
    }
}
