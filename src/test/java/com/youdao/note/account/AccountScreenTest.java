/*
 * Robolectric tests that drive the signed-in app through its account, purchase, profile and
 * settings screens against a local stub server. Each test starts a fresh server with the account
 * owner/secret, follows the launch into the main screen and signs in. Teardown waits for any sync
 * and for replies in flight before stopping the server. A screen opened from another is built by
 * hand from the intent the previous screen recorded, and results go back through receiveResult, in
 * the same order the app would deliver them.
 */
package com.youdao.note.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.LearnSenior;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.ModifyLocationActivity;
import com.youdao.note.activity2.ModifyMyInfoActivity;
import com.youdao.note.activity2.PayActivity;
import com.youdao.note.activity2.PhoneNoSettingActivity;
import com.youdao.note.activity2.YDocAccountInfoActivity;
import com.youdao.note.data.UserMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen from the main screen's home icon, the purchase it leads to, and phone binding. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    private StubServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The server has to run before startToMain, because startLocalServer points the app's host
        // setting at its port. The account must exist before Accounts.signIn submits it.
        mServer = StartTest.startLocalServer();
        mServer.addAccount("owner", "secret");
        mMain = StartTest.startToMain();
        Accounts.signIn(mMain, "owner", "secret");
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /**
     * Kept so later steps can hand the same account screen instance a new intent through
     * newIntent, instead of building a second one.
     */
    private ActivityController<YDocAccountInfoActivity> mAccount;

    /**
     * Selecting android.R.id.home on the main screen records a start intent that must name
     * YDocAccountInfoActivity. That activity is then built and set up from the intent, and
     * Accounts.idle runs before the screen is returned.
     */
    private YDocAccountInfoActivity openAccount() {
        mMain.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(YDocAccountInfoActivity.class.getName(), intent.getComponent().getClassName());
        mAccount = Robolectric.buildActivity(YDocAccountInfoActivity.class, intent).setup();
        Accounts.idle();
        return mAccount.get();
    }

    @Test
    public void accountShowsStorageAndLogsOut() {
        YDocAccountInfoActivity account = openAccount();
        // These are the figures for the freshly signed-in stub account: nothing used out of a
        // 3.00G quota, as the screen formats them.
        assertEquals("0.00M", ((TextView) account.findViewById(R.id.used_space)).getText().toString());
        assertEquals("3.00G", ((TextView) account.findViewById(R.id.total_space)).getText().toString());

        // Logout clears the login state at once, and the account screen then starts the main
        // screen.
        account.findViewById(R.id.logout).performClick();
        assertFalse(YNoteApplication.getInstance().isLogin());
        Intent main = shadowOf(account).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void switchingAccountAsksAnUnpaidAccountToBuy() {
        YDocAccountInfoActivity account = openAccount();
        account.findViewById(R.id.switchAccount).performClick();
        // the payment status is asked first, behind a progress dialog
        StartTest.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // Once the progress dialog is gone, the latest alert is the switch notice. For this
        // non-senior account, its negative button starts a screen by the action
        // com.youdao.note.setting.account rather than by class.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(account.getString(R.string.account_switch_notice),
                shadowOf(dialog).getMessage().toString());
        assertFalse(YNoteApplication.getInstance().isSeniorAccount());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Accounts.idle();
        Intent buy = shadowOf(account).getNextStartedActivity();
        assertEquals("com.youdao.note.setting.account", buy.getAction());
    }

    @Test
    public void serverDeletesAnotherAccountsDataOnThisDevice() {
        YNoteApplication app = YNoteApplication.getInstance();
        // own is the signed-in user's database file, which must survive. old is created empty so
        // that the delete service has a file to remove.
        java.io.File own = app.getDatabasePath(app.getUserId_2() + ".db");
        // an account that used this device before
        java.io.File old = app.getDatabasePath("old@163.com.db");
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(old, null).close();
        java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
        ids.add("old@163.com");
        // The broadcast is limited to the app's own package and lists only the old account's id.
        app.sendBroadcast(new Intent("com.youdao.note.action.ACTION_REQUEST_DELETE").setPackage(app.getPackageName())
                .putStringArrayListExtra("user_ids", ids));
        Accounts.idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Sign-in or sync may have started other services first, so started services are drained
        // until one whose class name ends in DeleteDataService appears. A null here means none
        // did.
        while (service != null && !service.getComponent().getClassName().endsWith("DeleteDataService")) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the delete service starts", service);
        // The intent service handles the recorded intent on this thread, so the file checks below
        // already see its effect.
        Robolectric.buildIntentService(com.youdao.note.service.DeleteDataService.class, service).create().handleIntent();
        assertFalse(old.exists());
        assertTrue(own.exists());
        assertTrue(app.isLogin());
    }

    @Test
    public void switchedAccountIsHandedToTheMainScreen() {
        // The second account must exist on the server before the login screen submits its
        // credentials.
        mServer.addAccount("second", "secret");
        // what the account screen starts for an account that may switch
        com.youdao.note.utils.AccountUtils.startAccountSwitchActivity(mMain);
        // switching is the account-switch screen. Tapping its login text starts the sign-in
        // screen, and that intent is kept so the result can be matched to it later.
        Activity switching = Accounts.start(shadowOf(mMain).getNextStartedActivity());
        Accounts.clickText(switching.findViewById(android.R.id.content), switching.getString(R.string.login));
        Intent login = shadowOf(switching).getNextStartedActivity();
        Activity signIn = Accounts.start(login);
        ((EditText) signIn.findViewById(R.id.account)).setText("second");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.login).performClick();
        // Sign-in finishes its activity only after the server answers. Only then is its result
        // code ready to pass back to the switching screen.
        StartTest.waitFor(signIn::isFinishing);
        // With that result, the switching screen starts the main screen with the SWITCH_ACCOUNT
        // action, and the app's user id now belongs to the second account.
        shadowOf(switching).receiveResult(login, shadowOf(signIn).getResultCode(), null);
        Intent main = shadowOf(switching).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("com.youdao.note.action.SWITCH_ACCOUNT", main.getAction());
        assertTrue(YNoteApplication.getInstance().getUserId_2().startsWith("second"));
    }

    @Test
    public void buyingLeadsToAnUnpaidOrderAndTheAccountStaysNotSenior() throws Exception {
        YDocAccountInfoActivity account = openAccount();
        // The expand-space row opens the LearnSenior purchase page, which hosts a web view with a
        // script interface named client.
        account.findViewById(R.id.expanding_space).performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(LearnSenior.class.getName(), intent.getComponent().getClassName());
        LearnSenior senior = Accounts.start(intent);
        Accounts.idle();
        // the purchase page calls the app's script interface for a month's package
        Object client = shadowOf((WebView) senior.findViewById(R.id.web_view)).getJavascriptInterface("client");
        // The bridge is reached only as an Object, so reflection finds payMonths. setAccessible
        // lets the call through even where the method or its class is not public.
        java.lang.reflect.Method payMonths = client.getClass().getDeclaredMethod("payMonths");
        payMonths.setAccessible(true);
        payMonths.invoke(client);
        // The order request runs off the main thread, so the test waits until the page has
        // recorded its next start.
        StartTest.waitFor(() -> shadowOf(senior).peekNextStartedActivity() != null);
        Intent pay = shadowOf(senior).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The web_conetnt extra carries the stub's order page, and the order in it is unpaid.
        assertTrue(pay.getStringExtra("web_conetnt").contains("unpaid"));

        Activity payActivity = Accounts.start(pay);
        // Backing out cancels the payment. Handing RESULT_CANCELED to LearnSenior leaves that page
        // open and the account still not senior.
        payActivity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        shadowOf(senior).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertFalse(senior.isFinishing());
        assertFalse(YNoteApplication.getInstance().isSeniorAccount());
    }

    @Test
    public void phoneIsBoundWithTheTextedCode() {
        // the privacy page offers the sign-in reminders, with their phone, to senior accounts only: the test pays
        DataSource data = YNoteApplication.getInstance().getDataSource();
        UserMeta meta = data.getUserMeta();
        // The flag is written through the data source under the current user id, so the settings
        // screens read the account as senior.
        meta.setIsSeniorAccount(true);
        data.insertOrUpdateUserMeta(YNoteApplication.getInstance().getUserId_2(), meta);
        // The path runs: settings tab, privacy row, reminder entry by its text, then the reminder
        // screen, whose phone row starts with the prompt to set a number.
        mMain.findViewById(R.id.tab_setting).performClick();
        Accounts.idle();
        mMain.findViewById(R.id.privacy_safety).performClick();
        Activity privacy = Accounts.start(shadowOf(mMain).getNextStartedActivity());
        Accounts.clickText(privacy.getWindow().getDecorView(), privacy.getString(R.string.login_msg_remind));
        Activity remind = Accounts.start(shadowOf(privacy).getNextStartedActivity());
        TextView phoneRow = (TextView) remind.findViewById(R.id.current_phone_no);
        assertEquals(remind.getString(R.string.set_remind_phone_no), phoneRow.getText().toString());
        phoneRow.performClick();
        Intent bind = shadowOf(remind).getNextStartedActivity();
        PhoneNoSettingActivity activity = Accounts.start(bind);
        EditText phone = (EditText) activity.findViewById(R.id.input_phone_no_text);
        EditText code = (EditText) activity.findViewById(R.id.input_message_code_text);
        // A seven-digit number is turned down on the device with the format toast.
        phone.setText("1380013");
        activity.findViewById(R.id.get_message_code).performClick();
        assertEquals(activity.getString(R.string.phone_no_format_invaild), ShadowToast.getTextOfLatestToast());

        phone.setText("13800135678");
        activity.findViewById(R.id.get_message_code).performClick();
        // After the valid eleven-digit number is accepted, finish becomes enabled while the
        // get-code button stays disabled.
        StartTest.waitFor(() -> activity.findViewById(R.id.finish).isEnabled());
        assertFalse(activity.findViewById(R.id.get_message_code).isEnabled());
        // The stub server records the code it texted for this user and phone. The wrong code only
        // has to differ from it: 111111 when the texted code is 000000, otherwise 000000.
        String texted = mServer.textedCode("owner", "13800135678");
        code.setText(texted.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.finish).performClick();
        StartTest.waitFor(() -> activity.getString(R.string.bind_err_wrong_msg_code)
                .equals(ShadowToast.getTextOfLatestToast()));

        // With the right code, the binding screen finishes with RESULT_OK. Its result intent,
        // handed to the reminder screen, updates the phone row.
        code.setText(texted);
        activity.findViewById(R.id.finish).performClick();
        StartTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(remind).receiveResult(bind, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The masked form keeps the first three and last four digits of 13800135678 and stars the
        // middle four, giving 138****5678, both on screen and in the stored user meta.
        assertEquals("138****5678", phoneRow.getText().toString());
        assertEquals("138****5678", data.getUserMeta().getCellPhone());

        // turning the device reminder on afterwards keeps the new phone stored
        android.widget.CheckBox device = (android.widget.CheckBox) ((android.view.ViewGroup) phoneRow.getParent())
                .getChildAt(0);
        assertEquals(remind.getString(R.string.login_remind_device), device.getText().toString());
        // The device check box is the first child of the phone row's parent. Clicking it must
        // leave the stored masked phone as it was.
        device.performClick();
        assertEquals("138****5678", data.getUserMeta().getCellPhone());
    }

    /**
     * A depth-first, pre-order search for the first ListView in a view tree, used here to reach a
     * dialog's item list. It returns null when the tree has none.
     */
    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * area is the id of a profile row, and tips is the text view inside that row showing its
     * current value.
     */
    private static String tips(Activity activity, int area) {
        return ((TextView) activity.findViewById(area).findViewById(R.id.tips)).getText().toString();
    }

    @Test
    public void profileEditsComeBackToTheAccountScreen() {
        YDocAccountInfoActivity account = openAccount();
        StartTest.waitFor(() -> "owner@163.com".equals(tips(account, R.id.nickname_area)));
        // the profile has loaded from the database: the office rows read "not set"
        StartTest.waitFor(() -> account.getString(R.string.un_setting).equals(tips(account, R.id.office_email_area)));

        account.findViewById(R.id.nickname_area).performClick();
        Intent nick = shadowOf(account).getNextStartedActivity();
        assertEquals(ModifyMyInfoActivity.class.getName(), nick.getComponent().getClassName());
        Activity modify = Accounts.start(nick);
        // The edit form is the content view's first child, with the edit field at index 0 and the
        // save control at index 1.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) modify
                .findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Owner");
        form.getChildAt(1).performClick();
        StartTest.waitFor(modify::isFinishing);
        // The edit screen's own result code and intent are passed back, and the account screen
        // reads the new nickname from them.
        shadowOf(account).receiveResult(nick, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("Owner", tips(account, R.id.nickname_area));

        // sex: a choice of two, sent to the server
        account.findViewById(R.id.sex_area).performClick();
        Intent sex = shadowOf(account).getNextStartedActivity();
        Activity choose = Accounts.start(sex);
        // The female option is found by its visible text inside the choice screen's content.
        Accounts.clickText(choose.findViewById(android.R.id.content), account.getString(R.string.female));
        StartTest.waitFor(choose::isFinishing);
        shadowOf(account).receiveResult(sex, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals(account.getString(R.string.female), tips(account, R.id.sex_area));

        // the real name goes to the server's real info
        account.findViewById(R.id.real_name_area).performClick();
        Activity realName = Accounts.start(shadowOf(account).getNextStartedActivity());
        form = (android.view.ViewGroup) ((android.view.ViewGroup) realName.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Wang Fang");
        form.getChildAt(1).performClick();
        StartTest.waitFor(realName::isFinishing);
        assertEquals("Wang Fang", YNoteApplication.getInstance().getDataSource()
                .getGroupUserMetaById("owner@163.com").getRealInfo().getName());

        // the area: typed in by hand on the custom page
        account.findViewById(R.id.location_area).performClick();
        Intent top = shadowOf(account).getNextStartedActivity();
        assertEquals(ModifyLocationActivity.class.getName(), top.getComponent().getClassName());
        Activity topLevel = Accounts.start(top);
        android.widget.ListView areas = (android.widget.ListView) topLevel.findViewById(R.id.location_list);
        // The last item of the area list opens the custom page. Its item_area child is clicked on
        // a view built straight from the adapter, not one laid out in the list.
        areas.getAdapter().getView(areas.getAdapter().getCount() - 1, null, areas)
                .findViewById(R.id.item_area).performClick();
        Activity custom = Accounts.start(shadowOf(topLevel).getNextStartedActivity());
        ((EditText) custom.findViewById(R.id.location_edt)).setText("Hangzhou");
        shadowOf(custom).clickMenuItem(R.id.menu_save);
        StartTest.waitFor(custom::isFinishing);
        // Saving finishes the custom page and starts the account screen again with an intent that
        // carries the typed area.
        Intent back = shadowOf(custom).getNextStartedActivity();
        assertEquals(YDocAccountInfoActivity.class.getName(), back.getComponent().getClassName());
        // the account screen is below in the task: it takes the new area as a new intent
        mAccount.newIntent(back);
        assertEquals("Hangzhou", tips(account, R.id.location_area));
    }

    @Test
    public void areaPickedAfterLeavingTheCustomPageIsSaved() {
        YDocAccountInfoActivity account = openAccount();
        StartTest.waitFor(() -> "owner@163.com".equals(tips(account, R.id.nickname_area)));
        account.findViewById(R.id.location_area).performClick();
        Activity topLevel = Accounts.start(shadowOf(account).getNextStartedActivity());
        android.widget.ListView areas = (android.widget.ListView) topLevel.findViewById(R.id.location_list);
        areas.getAdapter().getView(areas.getAdapter().getCount() - 1, null, areas)
                .findViewById(R.id.item_area).performClick();
        // The custom page is started for a result, so its request code is kept along with the
        // intent.
        ShadowActivity.IntentForResult customStart = shadowOf(topLevel).getNextStartedActivityForResult();
        Activity custom = Accounts.start(customStart.intent);
        custom.onBackPressed();
        // the framework answers a screen only for what it started for a result (a request code of 0 or more)
        assertTrue(customStart.requestCode >= 0);
        // The cancelled result goes back to the list screen, which stays open, so a second pick
        // can be made from the same list.
        shadowOf(topLevel).receiveResult(customStart.intent, shadowOf(custom).getResultCode(), null);
        // the last area, "overseas", has no sub-areas: a tap on it saves it
        areas.getAdapter().getView(areas.getAdapter().getCount() - 2, null, areas)
                .findViewById(R.id.item_area).performClick();
        StartTest.waitFor(topLevel::isFinishing);
        // The list screen finishes and starts the account screen. That intent, given as a new
        // intent, updates the existing account screen instance.
        mAccount.newIntent(shadowOf(topLevel).getNextStartedActivity());
        assertEquals("海外", tips(account, R.id.location_area));
    }

    @Test
    public void startWithAnOfflineRequestAsksNoSignedInUserToSignIn() {
        // The main screen is built with the offline-request action while setUp's user is signed
        // in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(mMain, MainActivity.class)
                .setAction("com.youdao.note.action.request_offline")).setup().get();
        // Every activity the main screen started is drained. None may be the login screen, and a
        // failure names the intent that was.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null;
                next = shadowOf(main).getNextStartedActivity()) {
            assertFalse(String.valueOf(next), next.getComponent() != null
                    && LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void officeRowsAskForTheRealNameFirst() {
        YDocAccountInfoActivity account = openAccount();
        // the profile has no real info yet: its rows read "not set"
        StartTest.waitFor(() -> account.getString(R.string.un_setting).equals(tips(account, R.id.office_email_area)));
        // With no real info set, each office row only shows the realname toast. The toast is reset
        // between taps so the second check sees a fresh one, and the account screen stays open.
        account.findViewById(R.id.office_email_area).performClick();
        assertEquals(account.getString(R.string.please_input_realname), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        account.findViewById(R.id.office_phone_area).performClick();
        assertEquals(account.getString(R.string.please_input_realname), ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
    }

    @Test
    public void headPhotoPickedAndCroppedIsUploaded() throws Exception {
        YDocAccountInfoActivity account = openAccount();
        StartTest.waitFor(() -> "owner@163.com".equals(tips(account, R.id.nickname_area)));
        android.view.ViewGroup row = (android.view.ViewGroup) account.findViewById(R.id.user_info);
        // The head photo is the UserPhotoImageView among the user_info row's children, and each
        // such child is clicked.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof com.youdao.note.ui.group.UserPhotoImageView) {
                row.getChildAt(i).performClick();
            }
        }
        // "from the album": the album screen hands back one picture
        android.widget.ListView items = findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // Position 1, id 1 is clicked through the list so that the dialog's item listener fires
        // and starts the album screen.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        Intent album = shadowOf(account).getNextStartedActivity();
        assertEquals(com.youdao.note.activity2.AlbumListActivity.class.getName(), album.getComponent().getClassName());
        // A 200x200 PNG in the cache directory stands for the one picture the album returns, as a
        // one-entry list under the ImageList key.
        java.io.File picture = new java.io.File(account.getCacheDir(), "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.util.ArrayList<String> chosen = new java.util.ArrayList<>();
        chosen.add(picture.getPath());
        shadowOf(account).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("com.youdao.note.key.ImageList", chosen));
        // the system's crop screen writes the square it cut out where it was asked to
        Intent crop = shadowOf(account).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names its output file. Copying the picture there plays the crop screen's
        // part before RESULT_OK comes back.
        android.net.Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picture.toPath(), new java.io.File(output.getPath()).toPath());
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent());

        StartTest.waitFor(() -> account.getString(R.string.upload_head_image_succeed)
                .equals(ShadowToast.getTextOfLatestToast()));
        String photo = YNoteApplication.getInstance().getDataSource()
                .getGroupUserMetaById("owner@163.com").getPhoto();
        assertTrue(photo, photo.contains("method=photo"));
    }

    /** WeChat is not on the device: what comes in to its entry screens carries no sign-in code and no payment. */
    @Test
    public void weChatEntriesTakeNoCodeAndNoPaymentFromAnIntent() {
        // The pay result is reset first so that a code left over from an earlier test cannot
        // satisfy the check below.
        com.youdao.note.utils.social.WXUtils.WXPayResult.getInstance().reset();
        // The same extras, including error code 0, go to both entry screens. Afterward no sign-in
        // code is recorded, and the pay result code is not 0.
        Intent answer = new Intent().putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_command_type", 5);
        Accounts.start(new Intent(answer).setClass(mMain, com.youdao.note.yz.wxapi.WXPayEntryActivity.class));
        Accounts.start(new Intent(answer).setClass(mMain, com.youdao.note.yz.wxapi.WXEntryActivity.class));
        Accounts.idle();
        assertFalse(com.youdao.note.utils.social.WXUtils.WXGetCodeResult.getInstance().isGetCodeSuccess());
        assertTrue(com.youdao.note.utils.social.WXUtils.WXPayResult.getInstance().getResultCode() != 0);
        // Opening the purchase page afterward leaves it open and the account still not senior.
        LearnSenior senior = Accounts.start(new Intent(mMain, LearnSenior.class));
        assertFalse(senior.isFinishing());
        assertFalse(YNoteApplication.getInstance().isSeniorAccount());
    }
}
