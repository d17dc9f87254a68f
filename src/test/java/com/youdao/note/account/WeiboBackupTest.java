package com.youdao.note.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.BindToWeiboSyncCollectionActivity;
import com.youdao.note.activity2.BindToWeiboSyncCollectionAuthActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** Weibo favourites backup from the note settings: bind a Weibo account in its web page, back up, open the notebook. */
@RunWith(RobolectricTestRunner.class)
public class WeiboBackupTest {
    private StubServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        mServer.addAccount("collector", "secret");
        mMain = StartTest.startToMain();
        Accounts.signIn(mMain, "collector", "secret");
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** What the web view does with a link: fetches it with the cookies the app gave it. */
    private static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The dialog offering the notebook, which shows once the backup is done (the loading dialog aside). */
    private static boolean finished() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
    }

    @Test
    public void bindWeiboThenBackUpItsFavourites() throws Exception {
        mMain.findViewById(R.id.tab_setting).performClick();
        Accounts.idle();
        mMain.findViewById(R.id.ydoc_setting).performClick();
        Activity notes = Accounts.start(shadowOf(mMain).getNextStartedActivity());
        notes.findViewById(R.id.bind_to_weibo_area).performClick();
        Intent intent = shadowOf(notes).getNextStartedActivity();
        assertEquals(BindToWeiboSyncCollectionActivity.class.getName(), intent.getComponent().getClassName());
        BindToWeiboSyncCollectionActivity backup = Accounts.start(intent);

        // no Weibo account bound yet: the authorisation page opens by itself
        StartTest.waitFor(() -> shadowOf(backup).peekNextStartedActivity() != null);
        Intent authIntent = shadowOf(backup).getNextStartedActivity();
        assertEquals(BindToWeiboSyncCollectionAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        Activity auth = Accounts.start(authIntent);
        WebView webView = (WebView) auth.findViewById(R.id.content_webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(browse(page).contains("<form"));
        String callback = page.replace("sinaAuth", "sinaAuthCallback") + "?user=fan";
        browse(callback);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(auth.isFinishing());
        shadowOf(backup).receiveResult(authIntent, shadowOf(auth).getResultCode(), null);

        ListView list = (ListView) backup.findViewById(R.id.content_listview);
        StartTest.waitFor(() -> list.getAdapter().getCount() == 3); // header, the account, footer
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("fan", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.backup_btn).performClick();
        // the backup runs; the screen asks for its state every few seconds until it is done
        for (int i = 0; i < 20 && !finished(); i++) {
            Accounts.idle();
            list.getAdapter().getView(1, null, list);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        assertTrue(finished());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(backup.getString(R.string.bind_to_weibo_sync_collection_activity_view_file_dialog_msg_str),
                shadowOf(done).getMessage().toString());

        // "view": a sync brings the notebook down and it opens
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the screen looks for the notebook every 0.1 s for 3 s, while the sync runs
        for (int i = 0; i < 30 && shadowOf(backup).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Intent folder = shadowOf(backup).getNextStartedActivity();
        assertEquals(NotesListActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("Weibo favourites fan", folder.getStringExtra(NotesListActivity.EXTRA_TITLE));
    }
}
