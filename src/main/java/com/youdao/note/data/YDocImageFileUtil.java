package com.youdao.note.data;

/**
 * Names of the picture files of a note in the thumbnail cache.
 */
public class YDocImageFileUtil {
    /**
     * The small picture shown in lists; named by version, so a new version gets a new file.
     */
    public static String genSnippetRelativePath(NoteMeta noteMeta) {
        return "snippet_" + noteMeta.getNoteId() + "_" + noteMeta.getVersion() + ".jpg";
    }

    public static String genThumbnailRelativePath(NoteMeta noteMeta) {
        return "thumbnail_" + noteMeta.getNoteId() + "_" + noteMeta.getVersion() + ".jpg";
    }
}
