/*
 * Wraps a dictionary note's HTML in an inline style block and a styled div chosen by the
 * callback's type, then hands the result back through the same callback.
 */
package com.youdao.note.utils.editor;

/**
 * 词典收藏的笔记：按类型（单词 word、文章 article）给正文加上样式
 */
public class AddDictStyle {

    public interface AddDictStyleCallback {
        void onAddStyle(String content, String type);

        String getType();

        String getHtml();
    }

    private static final String WORD_STYLE = "<style type=\"text/css\">"
            + ".ynote-dict-word{font-size:16px;line-height:1.6;}"
            + ".ynote-dict-word b,.ynote-dict-word strong{font-size:20px;color:#1d93dd;}"
            + "</style>";

    private static final String ARTICLE_STYLE = "<style type=\"text/css\">"
            + ".ynote-dict-article{font-size:15px;line-height:1.8;}"
            + ".ynote-dict-article p{margin:0 0 12px 0;}"
            + "</style>";

    private static AddDictStyle sInstance;

    /**
     * Created lazily; synchronized so only one instance is ever made.
     */
    public static synchronized AddDictStyle getInstance() {
        if (sInstance == null) {
            sInstance = new AddDictStyle();
        }
        return sInstance;
    }

    public void addStyle(AddDictStyleCallback callback) {
        String type = callback.getType();
        boolean word = "word".equals(type);
        String html = callback.getHtml() == null ? "" : callback.getHtml();
        // Only the exact type 'word' gets the word style; any other type, null included, gets the
        // article style, and a null html becomes empty. Type 'word' with '<b>hi</b>' gives
        // WORD_STYLE followed by a ynote-dict-word div around '<b>hi</b>'.
        String content = (word ? WORD_STYLE : ARTICLE_STYLE)
                + "<div class=\"" + (word ? "ynote-dict-word" : "ynote-dict-article") + "\">" + html + "</div>";
        // The type is passed back unchanged along with the styled content.
        callback.onAddStyle(content, type);
    }
}
