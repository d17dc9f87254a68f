/*
 * Checks how each open-API entry point treats an outside caller: YNoteEntryActivity,
 * YNoteOpenService, the plugin share content provider and YNoteAPIBroadcastReceiver. request
 * installs a caller package and builds an intent with the SDK flag, message type, package name,
 * user code and checksum. Every test that uses it expects the caller to be refused. The service
 * test reaches the private handler by reflection and exchanges messages through messengers on the
 * main looper.
 */
package com.youdao.note.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.SplashActivity;
import com.youdao.note.data.Note;
import com.youdao.note.export.service.YNoteOpenService;
import com.youdao.note.utils.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The open API that other apps reach: the entry activity, the bound service, the shared provider
 * and the register broadcast. A caller proves itself with a code made from its signature by the
 * app's native key, which is not here, so no caller passes.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenApiTest {
    private static final Uri PREFS = Uri.parse("content://com.youdao.note.openapi.plugin.share/sharedpreference");
    private static final Uri NOTEBOOK = Uri.parse("content://com.youdao.note.openapi.plugin.share/notebook");
    private static final String CALLER = "com.example.caller";

    /**
     * The application context, shared by the package manager, the content resolver and the
     * broadcast receiver.
     */
    private static Context app() {
        return YNoteApplication.getInstance();
    }

    /** A request as the open SDK sends it, from an installed app whose code cannot be checked here. */
    private static Intent request(int type) {
        // Installs CALLER with a placeholder signature so the package manager can answer lookups
        // for it.
        PackageInfo info = new PackageInfo();
        info.packageName = CALLER;
        info.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app().getPackageManager()).installPackage(info);
        Intent intent = new Intent(app(), YNoteEntryActivity.class);
        // sIntentFlag marks the intent as an SDK request. Without it, the entry only opens the
        // app, as the first test shows.
        intent.setFlags(YNoteEntryActivity.sIntentFlag);
        intent.putExtra("com.yodao.note.openapi.message.type", type);
        intent.putExtra(YNoteSDKUtils.sThirdPartyPackageName, CALLER);
        intent.putExtra(YNoteSDKUtils.sThirdPartyUserCode, "code");
        // The checksum is an md5 digest of the user code, the caller's package and the app's
        // package, joined in that order.
        intent.putExtra(YNoteSDKUtils.sThirdPartyCheckSum,
                EncryptUtils.md5Digest("code" + CALLER + "com.youdao.note"));
        return intent;
    }

    @Test
    public void entryWithoutSdkFlagsOpensTheApp() {
        Intent intent = new Intent(app(), YNoteEntryActivity.class);
        intent.putExtra("com.yodao.note.openapi.message.type", 3);
        // Message type 3 without the SDK flag must start SplashActivity and finish the entry.
        YNoteEntryActivity entry = Robolectric.buildActivity(YNoteEntryActivity.class, intent).setup().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    // the entry is launched plainly, with no extras at all: the app opens and the entry closes
    @Test
    public void entryWithoutExtrasOpensTheApp() {
        YNoteEntryActivity entry = Robolectric.buildActivity(YNoteEntryActivity.class,
                new Intent(app(), YNoteEntryActivity.class)).setup().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void entryRefusesACallerItCannotVerify() {
        YNoteEntryActivity entry = Robolectric.buildActivity(YNoteEntryActivity.class, request(3)).setup().get();
        // With the SDK flag set and the caller unverified, nothing is started, yet the entry still
        // finishes.
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void serviceRefusesToBindAnUnverifiedCaller() {
        // onBind must throw SecurityException; if it returns normally, the test fails.
        YNoteOpenService service = Robolectric.buildService(YNoteOpenService.class, request(0)).create().get();
        try {
            service.onBind(request(0));
            fail("bound");
        } catch (SecurityException expected) {
        }
    }

    /** Messages 10000-10004 as a bound client sends them to the service's messenger. */
    @Test
    public void serviceAnswersEachMessage() throws Exception {
        YNoteOpenService service = Robolectric.buildService(YNoteOpenService.class).create().get();
        // mHandler is private, so reflection reads it and wraps it in a Messenger, which is what a
        // bound client would talk to.
        Field field = YNoteOpenService.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Messenger messenger = new Messenger((Handler) field.get(service));
        final List<Message> replies = new ArrayList<Message>();
        // Each reply is copied with Message.obtain(msg) because the looper recycles the original
        // after handleMessage returns.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        Note note = new Note(false);
        note.getNoteMeta().setTitle("t");
        note.setBody("<p>b</p>");
        YNoteApplication.getInstance().getDataSource().insertOrUpdateNote(note);
        // a message with nowhere to reply is dropped, and the requests after it are still answered
        messenger.send(Message.obtain(null, 10001));
        ShadowLooper.idleMainLooper();

        for (int what = 10000; what <= 10004; what++) {
            Message msg = Message.obtain(null, what);
            msg.getData().putString("noteId", note.getNoteId());
            msg.getData().putString("packageName", CALLER);
            msg.replyTo = client;
            messenger.send(msg);
        }
        // Up to 50 rounds of idling the main looper and sleeping 20 ms, about one second in all.
        // The loop stops early once four replies have arrived.
        for (int i = 0; i < 50 && replies.size() < 4; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Exactly four replies, because any reply other than 10000 to 10003 reaches the fail
        // branch, so 10004 must not answer. Signed out, userName is empty and isLogin is -1. The
        // default of true makes a missing isAllNoteBooksEncrypt key fail.
        assertEquals(4, replies.size());
        for (Message reply : replies) {
            switch (reply.what) {
                case 10000:
                    assertTrue(reply.getData().getString("noteSnippedPath").contains(note.getNoteId()));
                    break;
                case 10001:
                    assertEquals("", reply.getData().getString("userName"));
                    break;
                case 10002:
                    assertEquals(-1, reply.getData().getInt("isLogin"));
                    break;
                case 10003:
                    assertFalse(reply.getData().getBoolean("isAllNoteBooksEncrypt", true));
                    break;
                default:
                    fail("reply " + reply.what + " (no sync starts before sign-in)");
            }
        }
    }

    @Test
    public void registerBroadcastFromAnUnverifiedCallerChangesNothing() {
        Intent intent = request(0);
        intent.setAction("com.youdao.note.openapi.Intent.ACTION_REGISTER");
        // The receiver is called directly with the register action on the unverified request, and
        // the caller must stay unregistered.
        new YNoteAPIBroadcastReceiver().onReceive(app(), intent);
        assertFalse(YNoteSDKUtils.isAppRegistered(CALLER));
    }

    @Test
    public void providerKeepsRegistrationsAndApiVersion() {
        // A registration round trip through YNoteSDKUtils comes first. Then the prefs provider is
        // queried for ynote_api_version, expecting "0", and an arbitrary key/value insert must
        // return a non-null URI.
        YNoteSDKUtils.registerThirdPartyApp(CALLER);
        assertTrue(YNoteSDKUtils.isAppRegistered(CALLER));
        YNoteSDKUtils.unRegisterThirdPartyApp(CALLER);
        assertFalse(YNoteSDKUtils.isAppRegistered(CALLER));

        Cursor c = app().getContentResolver().query(PREFS, new String[] {"value"}, "key = ?",
                new String[] {"ynote_api_version"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("0", c.getString(0));
        c.close();
        ContentValues cv = new ContentValues();
        cv.put("key", "k");
        cv.put("value", "v");
        assertNotNull(app().getContentResolver().insert(PREFS, cv));
    }

    @Test
    public void providerGivesNoNotebookToAnUnverifiedCaller() {
        // The selection args are the caller's package and user code. For an unverified caller the
        // provider returns a null cursor rather than an empty one.
        Cursor c = app().getContentResolver().query(NOTEBOOK, null, null, new String[] {CALLER, "code"}, null);
        assertNull(c);
    }
}
