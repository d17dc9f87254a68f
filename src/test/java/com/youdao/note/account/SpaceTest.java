/*
 * Robolectric tests for gaining space. Each test signs in as "grower" to a stub server. One sends
 * a recommendation mail from the growth screen and checks the server's record of sent mails. One
 * presses the daily sign-in button twice and checks that only the first press grows the quota. One
 * runs the reward-video tasks synchronously up to their daily limit and past it.
 */
package com.youdao.note.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SpaceGrowthSkillActivity;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.data.ad.SignInWatchVideoSpaceGivingData;
import com.youdao.note.data.ad.SignInWatchVideoSpaceGivingProp;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.task.network.ad.CheckSignInVideoAdPropTask;
import com.youdao.note.task.network.ad.RequestSpaceTask;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Ways to more space: the recommendation mail, the daily sign-in and the reward video. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {
    private StubServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        mServer.addAccount("grower", "secret");
        mMain = StartTest.startToMain();
        Accounts.signIn(mMain, "grower", "secret");
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    @Test
    public void recommendationMailGoesToTheTypedAddress() {
        // The screen is started with an explicit intent and built through Accounts.start.
        SpaceGrowthSkillActivity activity = Accounts.start(new Intent(mMain, SpaceGrowthSkillActivity.class));
        TextView address = (TextView) activity.findViewById(R.id.send_email_edit_text);
        // The address field starts with the signed-in account's address; the test replaces it
        // before sending.
        assertEquals("grower@163.com", address.getText().toString());
        address.setText("friend@example.com");
        activity.findViewById(R.id.send_email_button).performClick();
        StartTest.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.mail_send_success), ShadowToast.getTextOfLatestToast());
        // The server recorded exactly one mail for this account, sent to the typed address.
        assertEquals(Arrays.asList("friend@example.com"), mServer.mailsSent("grower"));
    }

    /** The sign-in button atop the settings hub in the main screen's third tab. */
    @Test
    public void dailySignInGrantsSpaceOncePerDay() {
        mMain.findViewById(R.id.tab_setting).performClick();
        Accounts.idle();
        DataSource data = YNoteApplication.getInstance().getDataSource();
        // The quota is read from the stored user meta before signing in for the day.
        long quota = data.getUserMeta().getQuotaSpace();
        // The button is found by its label, and the click goes to the nearest ancestor that has a
        // click listener.
        Accounts.clickText(mMain.findViewById(R.id.userinfoArea), mMain.getString(R.string.widgets_sign_in));
        StartTest.waitFor(() -> data.getUserMeta().getQuotaSpace() > quota);
        // The grant is the growth of the quota. The toast shows it in megabytes, cut to an int by
        // the cast.
        long granted = data.getUserMeta().getQuotaSpace() - quota;
        assertEquals(String.format(mMain.getString(R.string.sign_in_format_str),
                (int) UnitUtils.getSizeInMegaByte(granted)), ShadowToast.getTextOfLatestToast());

        // A second press on the same day shows today_sign_in_already and leaves the quota at its
        // value after the first grant.
        Accounts.clickText(mMain.findViewById(R.id.userinfoArea), mMain.getString(R.string.widgets_sign_in));
        StartTest.waitFor(() -> mMain.getString(R.string.today_sign_in_already)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(quota + granted, data.getUserMeta().getQuotaSpace());
    }

    /** Nothing in the app starts these tasks yet; they run as a caller would. */
    @Test
    public void rewardVideoGrantsSpaceUpToTheDailyLimit() {
        SignInWatchVideoSpaceGivingProp prop = new CheckSignInVideoAdPropTask().syncExecute();
        // A new account starts the day with no videos counted.
        assertEquals(0, prop.getTodayCount());
        int granted = 0;
        // Each of the allowed requests succeeds and raises today's count by one.
        for (int i = 0; i < prop.getTimesLimit(); i++) {
            SignInWatchVideoSpaceGivingData data = new RequestSpaceTask().syncExecute();
            assertTrue(data.isSuccess());
            granted += data.getSpace();
            assertEquals(i + 1, data.getTodayCount());
        }
        // The total is the limit times the increment; for example, a limit of 3 and an increment
        // of 50 give 150.
        assertEquals(prop.getTimesLimit() * prop.getPerIncrement(), granted);
        SignInWatchVideoSpaceGivingData over = new RequestSpaceTask().syncExecute();
        // A request past the limit fails but still reports the total granted, and the check task
        // reports the same total.
        assertFalse(over.isSuccess());
        assertEquals(granted, over.getAdSpaceTotal());
        assertEquals(granted, new CheckSignInVideoAdPropTask().syncExecute().getAdSpaceTotal());
    }
}
