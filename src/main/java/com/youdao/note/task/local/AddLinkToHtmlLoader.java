/*
 * Runs HTMLUtils.addLinkToHtml on the given HTML in the background and delivers the resulting
 * string to the loader's callbacks.
 */
package com.youdao.note.task.local;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.youdao.note.utils.editor.HTMLUtils;

public class AddLinkToHtmlLoader extends AsyncTaskLoader<String> {
    private String mHtml;

    public AddLinkToHtmlLoader(Context context, String html) {
        super(context);
        mHtml = html;
    }

    @Override
    public String loadInBackground() {
        return HTMLUtils.addLinkToHtml(mHtml);
    }

    @Override
    protected void onStartLoading() {
        // Starts a fresh background load every time loading starts, because this loader keeps no
        // earlier result to deliver.
        forceLoad();
    }
}
