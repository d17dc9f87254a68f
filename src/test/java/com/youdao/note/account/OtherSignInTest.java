/*
 * Robolectric tests that drive the sign-in screen against a local stub server, started fresh for
 * each test and stopped afterwards. The first follows the Weibo button through the single-sign-on
 * screen to the web sign-in page; the second follows the register button to the sign-up page; the
 * third makes three wrong password attempts and then needs a captcha. Web pages are fetched over
 * HTTP by browse(), and the resulting address is fed to the web view's client by hand. Results are
 * passed back up the chain of activities with receiveResult, from each child to its parent,
 * because Robolectric only records started activities and never returns their results itself.
 */
package com.youdao.note.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SsoLoginActivity;
import com.youdao.note.activity2.ThirdPartyLoginActivity;
import com.youdao.note.data.LoginResult;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.ui.LoginVCodeImageView;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Signing in through another service's web page, and the captcha after wrong passwords. */
@RunWith(RobolectricTestRunner.class)
public class OtherSignInTest {
    /**
     * Local stub server for this test; the account tests add their users to it, and tearDown stops
     * it.
     */
    private StubServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The server is started before the main screen, so the app can reach it from its first
        // screen.
        mServer = StartTest.startLocalServer();
        mMain = StartTest.startToMain();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    private LoginActivity openLogin() {
        // Pressing the home item records a started intent instead of launching anything, so the
        // intent is read back and LoginActivity is built from it.
        mMain.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** What the web view does with a link: fetches it (the page's forms go to the same host). */
    private static String browse(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Responses of 400 and above are read from the error stream, so an error page still
        // returns its body instead of making getInputStream throw.
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void weiboSignInFallsBackToTheWebPage() throws Exception {
        LoginActivity login = openLogin();
        // Robolectric has no Weibo app installed, so the single-sign-on screen has to start the
        // web sign-in itself, as the next steps check.
        login.findViewById(R.id.sina_login).performClick();
        Intent ssoIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(SsoLoginActivity.class.getName(), ssoIntent.getComponent().getClassName());
        Activity sso = Accounts.start(ssoIntent);
        // the Weibo app is not installed: the web sign-in takes over
        Intent webIntent = shadowOf(sso).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), webIntent.getComponent().getClassName());
        Activity web = Accounts.start(webIntent);
        // The loading dialog is looked up by its fragment tag "LoadingDialog" right after the page
        // is built.
        assertNotNull("the loading dialog shows", web.getFragmentManager().findFragmentByTag("LoadingDialog"));
        WebView webView = (WebView) web.findViewById(R.id.web_view);
        // The web view's URL may be set after setup, so the test waits until the shadow reports a
        // loaded URL.
        StartTest.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertTrue(browse(page.toString()).contains("<form"));
        // the user signs in at the other service, which sends the browser on to the success page
        String done = browse("http://" + page.getAuthority() + "/login/acc/tp/auth?tp=tsina&pci="
                + Uri.encode(page.getQueryParameter("pci")) + "&user=fan");
        // Takes the text after the first "url=" up to the next double quote; for example, a body
        // holding url=/done" gives /done.
        String successPage = done.substring(done.indexOf("url=") + 4, done.indexOf('"', done.indexOf("url=")));
        // A Robolectric web view loads nothing itself, so the client's onPageFinished is called
        // with the success address to make the activity react as it would on a real page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, successPage);
        StartTest.waitFor(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The sign-in result travels in the "logininfo" extra as a serialized LoginResult.
        LoginResult result = (LoginResult) shadowOf(web).getResultIntent().getSerializableExtra("logininfo");
        assertEquals("fan@tsina", result.getUserId());

        // The result intent of each screen is handed to the screen that started it: web to single
        // sign-on, then single sign-on to the sign-in screen. The application is only checked as
        // signed in after the last hand-off.
        shadowOf(sso).receiveResult(webIntent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertTrue(sso.isFinishing());
        shadowOf(login).receiveResult(ssoIntent, Activity.RESULT_OK, shadowOf(sso).getResultIntent());
        assertTrue(YNoteApplication.getInstance().isLogin());
        assertEquals("fan@tsina", YNoteApplication.getInstance().getUserId_2());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpPageHandsTheNewAccountToTheSignInScreen() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.register).performClick();
        Intent webIntent = shadowOf(login).getNextStartedActivity();
        Activity web = Accounts.start(webIntent);
        // The sign-up activity's web view has no id here; it is taken as the first child of the
        // content view.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // The page is fetched without its query string, and it must still contain a form.
        assertTrue(browse("http://" + page.getAuthority() + page.getPath()).contains("<form"));
        // the user fills in the form; the page leads on to the new account's address
        String done = browse("http://" + page.getAuthority() + "/login/acc/register?user=newbie&password=secret");
        // Same "url=" extraction as in the Weibo test. Here the target is a path, so the host is
        // put in front of it before it is passed to onPageFinished.
        String next = done.substring(done.indexOf("url=") + 4, done.indexOf('"', done.indexOf("url=")));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://" + page.getAuthority() + next);
        assertTrue(web.isFinishing());
        // The web screen's own result code and intent are forwarded; the sign-in screen then shows
        // the new account's address in its account field.
        shadowOf(login).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("newbie@163.com", ((EditText) login.findViewById(R.id.account)).getText().toString());
    }

    @Test
    public void captchaAfterWrongPasswordsLetsTheRightOneIn() {
        // The account exists only on the stub server; the app has not signed in with it before.
        mServer.addAccount("guarded", "secret");
        LoginActivity login = openLogin();
        EditText password = (EditText) login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.account)).setText("guarded");
        // The captcha view is taken before the attempts, so its visibility can be polled
        // afterwards.
        View codeView = login.findViewById(R.id.verification_code_view);
        // Three wrong attempts. Each one waits for its toast and runs the main looper, then clears
        // the toasts so the next wait needs a fresh one.
        for (int i = 0; i < 3; i++) {
            password.setText("wrong");
            login.findViewById(R.id.login).performClick();
            StartTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            Accounts.idle();
            ShadowToast.reset();
        }
        password.setText("secret");
        login.findViewById(R.id.login).performClick();
        // After the wrong attempts the right password alone does not sign in; the captcha view
        // appears instead.
        StartTest.waitFor(() -> codeView.getVisibility() == View.VISIBLE);
        assertFalse(YNoteApplication.getInstance().isLogin());

        // the image comes from the host setting's server, which names it with a cookie
        LoginVCodeImageView image = (LoginVCodeImageView) login.findViewById(R.id.code_img);
        // Waits until the image is drawn and the server knows a code for the cookie the app holds.
        // The code is then read from the server under that same cookie, as a user would read it
        // from the image.
        StartTest.waitFor(() -> image.getDrawable() != null
                && mServer.captchaCode(YNoteApplication.getInstance().getVCodeCookie()) != null);
        String code = mServer.captchaCode(YNoteApplication.getInstance().getVCodeCookie());
        ((EditText) login.findViewById(R.id.verification_code)).setText(code);
        // With the code filled in, the same password signs in and the screen finishes.
        login.findViewById(R.id.login).performClick();
        StartTest.waitFor(login::isFinishing);
        assertTrue(YNoteApplication.getInstance().isLogin());
    }
}
