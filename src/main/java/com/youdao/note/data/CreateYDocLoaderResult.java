package com.youdao.note.data;

/**
 * Outcome of creating documents from files shared to the app: whether files were taken, and
 * the error key when some were refused.
 */
public class CreateYDocLoaderResult {
    public boolean hasUploadFiles;

    public String error;
}
