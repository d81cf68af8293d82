/*
 * Exercises the settings screen and the screens it opens: feedback, CYJ binding, the push switch,
 * cache clearing, the intro video and the update check. Each step clicks a row, then asserts on
 * toasts, dialogs, Robolectric shadows or the stub server's answers. The rule resets the server
 * before setUp calls Screens.logInAsLin, so every test starts from the same account. Rows that
 * open a screen go through open. Rows that ask for confirmation are answered through dialog(),
 * which returns the latest MaterialDialog. The first test runs all its steps as one sequence on
 * one settings screen, so an early failure stops the later steps.
 */
package com.bradalor.inspiration.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.SettingActivity;
import com.bradalor.inspiration.activities.SuggestionsActivity;
import com.bradalor.inspiration.activities.user.BindCYJActivity;
import com.bradalor.inspiration.activities.v2.HomeVideoActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.AppUpdateChecker;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.view.CustomVideoView;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import server.StubServer;

/** The settings screen and the screens it opens. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Wraps setUp as well as the test, so the login in setUp happens after the reset.
     */
    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        Screens.logInAsLin();
    }

    private SettingActivity settings() {
        // Each call starts a new SettingActivity from the application context.
        return Screens.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /**
     * Clicks the row with the given id and returns the started screen, already typed as the
     * caller's class.
     */
    private <T extends android.app.Activity> T open(SettingActivity settings, int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        return Screens.next(settings, screen);
    }

    private MaterialDialog dialog() {
        // Robolectric keeps the most recent dialog; this returns null before any dialog has shown,
        // and the cast fails if the latest one is another kind.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackBindPushCacheVideoAndTheUpdateFromTheSettings() throws Exception {
        SettingActivity settings = settings();
        SuggestionsActivity feedback = open(settings, R.id.feedbackLayout, SuggestionsActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackView)).setText("Offline maps please");
        feedback.findViewById(R.id.sendView).performClick();
        // Sending finishes the feedback screen, so the toast is checked only after isFinishing
        // turns true.
        Screens.await(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        BindCYJActivity bind = open(settings, R.id.bindCYJLayout, BindCYJActivity.class);
        ((EditText) bind.findViewById(R.id.emailView)).setText("LIN@cyj.example");
        ((EditText) bind.findViewById(R.id.passwordView)).setText("lin-notes-1");
        // The email was typed in upper case and the bind must still succeed; success gives the
        // current user the CYJ token.
        bind.findViewById(R.id.bindButton).performClick();
        Screens.await(bind::isFinishing);
        assertEquals("cyj-lin-7101", MyApplication.getInstance().getCurrentUser().token);
        // Checks the bind on the server side: Lin's own token can now read the nodes of CYJ trip
        // 7201.
        assertTrue(Screens.http("GET", "api/cyj/trips/7201/nodes.json", "tok-lin-0001", null).contains("Day 1 Arriving in Kyoto"));

        PushAgent push = PushAgent.getInstance(MyApplication.getInstance());
        // Push starts enabled, so the next click turns it off, and that asks for confirmation.
        push.enable();
        settings.findViewById(R.id.pushLayout).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(push.isEnabled());
        assertFalse(((CheckBox) settings.findViewById(R.id.pushCheckBox)).isChecked());
        // The choice is also stored under pushEnable; the default of true makes a missing value
        // fail the check.
        assertFalse(SharedSqlite.getInstance().getBooleanValue("pushEnable", true));
        // Turning push back on needs no dialog; a single click enables it again.
        settings.findViewById(R.id.pushLayout).performClick();
        assertTrue(push.isEnabled());

        settings.findViewById(R.id.clearCacheLayout).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Clearing finishes asynchronously, so the test waits for the clear_cache toast, then
        // expects the size label formatted with zero.
        Screens.await(() -> settings.getString(R.string.clear_cache).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(String.format(settings.getString(R.string.sync_data_size), 0f),
                ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString());

        settings.findViewById(R.id.introduceLayout).performClick();
        Intent video = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeVideoActivity.class.getName(), video.getComponent().getClassName());
        // The default of true makes a missing needOpenMain extra fail the check.
        assertFalse(video.getBooleanExtra("needOpenMain", true));
        HomeVideoActivity intro = Screens.start(HomeVideoActivity.class, video);
        CustomVideoView player = (CustomVideoView) intro.findViewById(R.id.mVideoView);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.playStartView).getVisibility());
        // Playing loads the bundled raw video through an android.resource URI, starts the player
        // and hides the start overlay.
        intro.findViewById(R.id.playVideoView).performClick();
        assertEquals("android.resource://" + intro.getPackageName() + "/" + R.raw.home_video, shadowOf(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertEquals(View.GONE, intro.findViewById(R.id.playStartView).getVisibility());
        // The shadow view does not play the file, so the completion listener is fired by hand;
        // completion brings back the start overlay and keeps the end view hidden.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.playStartView).getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.playEndView).getVisibility());
        // Skip shows once playback starts again; tapping it finishes the screen and leaves the
        // player paused.
        intro.findViewById(R.id.playVideoView).performClick();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.skipVideo).getVisibility());
        intro.findViewById(R.id.skipVideo).performClick();
        assertTrue(intro.isFinishing());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());

        // Storage write permission is granted before the update check, because the download step
        // that follows writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.checkAppLayout).performClick();
        // The wait also needs a non-empty title, not just a dialog that is showing.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialog().getTitleView().getText().length() > 0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The first DownloadManager request must point at the 2.4.0 APK under the stub server's
        // base URL.
        assertEquals(StubServer.shared().baseUrl() + "files/inspiration-2.4.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void emptyFeedbackAndAWrongCyjPasswordAreRefused() throws Exception {
        SettingActivity settings = settings();
        SuggestionsActivity feedback = open(settings, R.id.feedbackLayout, SuggestionsActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackView)).setText("   ");
        // Whitespace-only text counts as empty: the refusal toast appears at once and the screen
        // stays open.
        feedback.findViewById(R.id.sendView).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        BindCYJActivity bind = open(settings, R.id.bindCYJLayout, BindCYJActivity.class);
        ((EditText) bind.findViewById(R.id.emailView)).setText("lin@cyj.example");
        ((EditText) bind.findViewById(R.id.passwordView)).setText("guess");
        // With a wrong password, the test waits for the failure toast; the screen stays open and
        // the server still reports no bound account for Lin's token.
        bind.findViewById(R.id.bindButton).performClick();
        Screens.await(() -> ShadowToast.showedToast("绑定失败"));
        assertFalse(bind.isFinishing());
        assertTrue(Screens.http("GET", "api/cyj/trips/7201/nodes.json", "tok-lin-0001", null).contains("no bound cyj account"));
    }

    @Test
    public void aSkippedVersionStaysQuietWhenCheckedByItself() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.checkAppLayout).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog offer = dialog();
        // Pressing NEUTRAL on the update offer is the skip step that this test relies on.
        offer.getActionButton(DialogAction.NEUTRAL).performClick();
        // A check run with true and null must not show a new dialog, so the latest dialog is still
        // the offer, now dismissed.
        AppUpdateChecker.getInstance().checkAppUpdate(true, null);
        Screens.settle();
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertFalse(offer.isShowing());
    }
}
