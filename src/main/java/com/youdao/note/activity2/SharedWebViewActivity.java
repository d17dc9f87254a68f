package com.youdao.note.activity2;

/**
 * A web page that the app opened from a notice or the splash screen (extras "key_url",
 * "share_thumb_path", "share_from").
 */
public class SharedWebViewActivity extends SingleWebViewActivity {
}
