/*
 * Collects one converted note before a note is generated from it. Text and ready-made HTML go into
 * one content buffer in call order. Each attachment appends a numbered placeholder at that point
 * and records its file name, path and placeholder in three lists that share an index. The getters
 * return arrays of those lists, so index i of getAllResMsg, getAllResPaths and getAllAdds
 * describes the same attachment.
 */
package com.youdao.note.v4.ttnotepad;

import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

/**
 * 转换好、待生成笔记的一篇记事：标题、笔记本、标签、正文段落与附件
 */
class TTConvertedSource {

    private String mTitle;

    private String mNotebookName;

    private String mDescription;

    /**
     * Starts as an empty string rather than null.
     */
    private String mStorePath = "";

    private final StringBuilder mContent = new StringBuilder();

    private final List<String> mResMsgs = new ArrayList<String>();

    private final List<String> mResPaths = new ArrayList<String>();

    private final List<String> mAdds = new ArrayList<String>();

    private final List<String> mLabels = new ArrayList<String>();

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getNotebookName() {
        return mNotebookName;
    }

    public void setNotebookName(String notebookName) {
        mNotebookName = notebookName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /** 附件路径的前缀（相对帐号目录） */
    public String getStorePath() {
        return mStorePath;
    }

    public void setStorePath(String storePath) {
        mStorePath = storePath;
    }

    /**
     * 加一段文字
     */
    public void addContent(String text) {
        // Text is HTML-escaped, so characters such as < and & show literally; null becomes an
        // empty paragraph.
        mContent.append("<p>").append(TextUtils.htmlEncode(text == null ? "" : text)).append("</p>");
    }

    /**
     * 加一段现成的 HTML
     */
    public void addHtml(String html) {
        // Appended unescaped; the caller supplies well-formed HTML.
        mContent.append(html);
    }

    public String getContent() {
        return mContent.toString();
    }

    /**
     * 加一个附件：它在正文中的位置用占位串标出
     */
    public void addRes(String fileName, String relPath) {
        // Numbered by the count of attachments already added, so the first is <!--tt-res-0--> and
        // the second <!--tt-res-1-->. The placeholder lands in the content right after whatever
        // was appended before it.
        String placeholder = "<!--tt-res-" + mResPaths.size() + "-->";
        mResMsgs.add(fileName);
        mResPaths.add(relPath);
        mAdds.add(placeholder);
        mContent.append(placeholder);
    }

    public void addLabel(String label) {
        mLabels.add(label);
    }

    public String[] getAllResMsg() {
        return mResMsgs.toArray(new String[mResMsgs.size()]);
    }

    public String[] getAllResPaths() {
        return mResPaths.toArray(new String[mResPaths.size()]);
    }

    public String[] getAllAdds() {
        return mAdds.toArray(new String[mAdds.size()]);
    }

    public String[] getAllLabels() {
        return mLabels.toArray(new String[mLabels.size()]);
    }
}
