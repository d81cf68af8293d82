/*
 * Exercises login, registration by phone and logout end to end through the screens. Each test
 * starts logged out, through the rule and a logOut in setUp. It drives EditText fields and buttons
 * and lets responses arrive with Screens.settle or Screens.await. It then checks the user id and
 * token kept in SharedSqliteUtils, UserManager's login state, the latest toast and the next
 * started intent. The registration tests read back the code LoginService sent to a number, so they
 * can type the right code, or one that surely differs, without a fixed value.
 */
package com.bradalor.inspiration.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.SettingActivity;
import com.bradalor.inspiration.activities.login.LoginActivity;
import com.bradalor.inspiration.activities.login.RegisterActivity;
import com.bradalor.inspiration.activities.user.EditUserActivity;
import com.bradalor.inspiration.activities.user.trip.CreateTripActivity;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.UserManager;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ctrip.business.login.sender.LoginService;

/** Log in, register by phone and log out, from the screens that start them. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /** A class without the rule (the rules tests) may have left a kept user id behind. */
    @Before
    public void setUp() throws Exception {
        Screens.logOut();
    }

    /**
     * Sets the field directly; the screen reads it only when a button is clicked.
     */
    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void login(LoginActivity login, String name, String password) {
        type(login, R.id.login_username, name);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.loginBtn).performClick();
        // Settles after the click so the login response is handled before the caller checks
        // anything.
        Screens.settle();
    }

    @Test
    public void aScreenThatNeedsALoginOpensTheLoginThenTheTokenIsKeptAndSent() throws Exception {
        HomeActivity home = Screens.startHome();
        // While logged out, the fab starts LoginActivity, which Screens.next picks up, instead of
        // trip creation.
        home.findViewById(R.id.fab_button).performClick();
        LoginActivity login = Screens.next(home, LoginActivity.class);
        login(login, "M0002", "marco-pass");
        // The kept user id is polled as the sign that login finished, and the token is checked
        // after it.
        Screens.await(() -> SharedSqliteUtils.getCYUserId() == 2L);
        assertEquals("tok-marco-0002", SharedSqliteUtils.getEncryptedToken());
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
        // The "my" tab now loads the profile with the kept token; its avatar opens that profile.
        ((android.support.design.widget.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Settles so the profile request finishes before the avatar is tapped.
        Screens.settle();
        home.findViewById(R.id.userImageView).performClick();
        Intent toEdit = shadowOf(home).getNextStartedActivity();
        // The profile screen receives a parcelable UserModel under the key UserModel.
        assertEquals("Marco", ((UserModel) toEdit.getParcelableExtra("UserModel")).name);
        // Once logged in, the same fab starts CreateTripActivity.
        home.findViewById(R.id.fab_button).performClick();
        assertEquals(CreateTripActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerByPhoneWithTheVerifyCodeThenCompleteTheProfile() throws Exception {
        // Returns false while logged out and starts the login screen from the application context,
        // so the next line reads that intent from the application's shadow.
        assertFalse(ActivityController.checkAuthorization(RuntimeEnvironment.getApplication()));
        LoginActivity login = Screens.start(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The register link on the login screen starts RegisterActivity.
        login.findViewById(R.id.registeredView).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Screens.start(RegisterActivity.class, toRegister);
        type(register, R.id.phoneView, "13800138000");
        register.findViewById(R.id.sendView).performClick();
        Screens.settle();
        // Reads the code sent to this number so the test types it without knowing it in advance.
        String code = LoginService.getInstance().getSentVerifyCode("13800138000");
        type(register, R.id.verificationCodeView, code);
        // The next step checks the code before the password field is used.
        register.findViewById(R.id.nextStepBtn).performClick();
        Screens.settle();
        type(register, R.id.passwordView, "secret-77");
        register.findViewById(R.id.finishedRegBtn).performClick();
        // The existing users in these tests have ids 1 to 3, so an id above 3 means a new account
        // was created.
        Screens.await(() -> SharedSqliteUtils.getCYUserId() > 3L);
        assertTrue(register.isFinishing());
        // The new account has no gender yet, so its profile is to be completed.
        Intent toEdit = shadowOf(register).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), toEdit.getComponent().getClassName());
        assertTrue(UserManager.getInstance().isLogined());
    }

    @Test
    public void logOutFromTheSettingsForgetsTheTokenAndHidesItsButton() throws Exception {
        // An empty intent is enough to start the login screen.
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        login(login, "M0001", "lin-pass");
        Screens.await(() -> SharedSqliteUtils.getCYUserId() == 1L);
        SettingActivity settings = Screens.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.bt_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(UserManager.getInstance().isLogined());
        // After logout the application's kept token reads back as an empty string.
        assertEquals("", MyApplication.getInstance().getEncryptedToken());
        assertTrue(settings.isFinishing());
        SettingActivity again = Screens.start(SettingActivity.class, new Intent());
        // A newly started settings screen hides the logout button while nobody is logged in.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.bt_logout).getVisibility());
    }

    @Test
    public void loginRefusesAnEmptyNameOrPasswordAndStaysLoggedOut() throws Exception {
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        // An empty name with a password present gets its own toast; the next call covers an empty
        // password with a name present.
        login(login, "", "pw");
        assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
        login(login, "M0001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogined());
        // The login screen stays open after refused input.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusesABadNumberAWrongCodeAndAShortPassword() throws Exception {
        RegisterActivity register = Screens.start(RegisterActivity.class, new Intent());
        // A five-digit number is refused with a toast when the send link is clicked.
        type(register, R.id.phoneView, "12345");
        register.findViewById(R.id.sendView).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        type(register, R.id.phoneView, "13900139000");
        register.findViewById(R.id.sendView).performClick();
        Screens.settle();
        String code = LoginService.getInstance().getSentVerifyCode("13900139000");
        // Picks a code that surely differs from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(register, R.id.verificationCodeView, code.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.nextStepBtn).performClick();
        Screens.settle();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // The right code is still accepted after one wrong try.
        type(register, R.id.verificationCodeView, code);
        register.findViewById(R.id.nextStepBtn).performClick();
        Screens.settle();
        // A three-character password is refused with a toast.
        type(register, R.id.passwordView, "abc");
        register.findViewById(R.id.finishedRegBtn).performClick();
        assertEquals("密码需为6-20位字母、数字和符号", ShadowToast.getTextOfLatestToast());
        // Nothing is logged in after the refused password.
        assertFalse(UserManager.getInstance().isLogined());
    }

    @Test
    public void afterFiveWrongCodesANewCodeLetsTheRegistrationGoOn() throws Exception {
        RegisterActivity register = Screens.start(RegisterActivity.class, new Intent());
        type(register, R.id.phoneView, "13700137000");
        register.findViewById(R.id.sendView).performClick();
        Screens.settle();
        String code = LoginService.getInstance().getSentVerifyCode("13700137000");
        // Sends six wrong codes in a row; the expiry toast is checked after the last one, in line
        // with the test name's five-try limit.
        for (int i = 0; i < 6; i++) {
            type(register, R.id.verificationCodeView, code.equals("000000") ? "111111" : "000000");
            register.findViewById(R.id.nextStepBtn).performClick();
            Screens.settle();
        }
        assertEquals("您输入的验证码已过期，请重新获取", ShadowToast.getTextOfLatestToast());
        // The send link comes back after its 60 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The send link is enabled again once the countdown has passed.
        assertTrue(register.findViewById(R.id.sendView).isEnabled());
        register.findViewById(R.id.sendView).performClick();
        Screens.settle();
        // Reads the newly sent code, which may differ from the first one.
        type(register, R.id.verificationCodeView, LoginService.getInstance().getSentVerifyCode("13700137000"));
        register.findViewById(R.id.nextStepBtn).performClick();
        Screens.settle();
        // A visible password field means the code was accepted; on failure, the message is the
        // latest toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), register.findViewById(R.id.passwordView).isShown());
    }
}
