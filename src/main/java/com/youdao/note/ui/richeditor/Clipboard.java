/*
 * Reads and writes the system clipboard for the editor as plain text or HTML. The constructor
 * fetches the ClipboardManager once, and every method checks it for null, then does nothing or
 * returns null. Both getters read only the first item of the primary clip through getPrimaryItem.
 */
package com.youdao.note.ui.richeditor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 编辑器使用的系统剪贴板：读写纯文本和 HTML。
 */
public class Clipboard {

    private Context mContext;
    private ClipboardManager mClipboardManager;

    public Clipboard(Context context) {
        mContext = context;
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * True only means the clipboard service was obtained; no HTML-specific check is made.
     */
    public boolean isHTMLClipboardSupported() {
        return mClipboardManager != null;
    }

    public void setHtmlDataPrimaryClip(String html, String label, String text) {
        if (mClipboardManager != null) {
            // ClipData.newHtmlText takes the label, the plain text and then the HTML, so text
            // serves as the plain form of the same content.
            mClipboardManager.setPrimaryClip(ClipData.newHtmlText(label, text, html));
        }
    }

    public void setTextDataPrimaryClip(String label, String text) {
        if (mClipboardManager != null) {
            mClipboardManager.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * 剪贴板第一项转成的文本，没有时返回 null。
     */
    public String getCoercedText() {
        ClipData.Item item = getPrimaryItem();
        if (item == null) {
            return null;
        }
        // coerceToText turns a text, URI or intent item into text, so non-text clips also yield a
        // string.
        CharSequence text = item.coerceToText(mContext);
        return text == null ? null : text.toString();
    }

    /**
     * 剪贴板第一项的 HTML，没有 HTML 时返回 null。
     */
    public String getHTMLTextPrimaryClip() {
        ClipData.Item item = getPrimaryItem();
        // An item that holds only plain text gives null here.
        return item == null ? null : item.getHtmlText();
    }

    private ClipData.Item getPrimaryItem() {
        // hasPrimaryClip is checked first so an empty clipboard returns null without fetching a
        // clip.
        if (mClipboardManager == null || !mClipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = mClipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0);
    }
}
