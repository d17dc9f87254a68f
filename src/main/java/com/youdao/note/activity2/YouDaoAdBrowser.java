package com.youdao.note.activity2;

/**
 * Opens the page behind a clicked ad (extra "key_url"; "share_from" names the ad slot).
 */
public class YouDaoAdBrowser extends SingleWebViewActivity {
}
