// Stand-in for the Crosswalk web engine's org.chromium.content.browser.ContentView, which no registry serves:
// the view that shows the page, here Android's WebView.
package org.chromium.content.browser;

import android.content.Context;
import android.webkit.WebView;

public class ContentView extends WebView {
    public ContentView(Context context) {
        super(context);
    }

    public int getContentScrollY() {
        return getScrollY();
    }
}
