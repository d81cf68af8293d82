/*
 * Opens EditUserActivity the way ActivityController does, with a UserModel from the server or one
 * built in the test, then edits fields through its dialogs and saves through the upload menu item.
 * dialogOf and input tap a row's layout and work on the newest MaterialDialog. Results are read
 * back from the profile endpoint with the token of Lin, who is logged in before every test.
 */
package com.bradalor.inspiration.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.user.EditUserActivity;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.model.V1.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing my profile: name, gender, e-mail and a new avatar. */
@RunWith(AppTestRunner.class)
public class EditUserTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Before
    public void setUp() throws Exception {
        Screens.logInAsLin();
    }

    static JSONObject get(String path) throws Exception {
        // Uses Lin's token and parses the whole response as one JSON object.
        return new JSONObject(Screens.http("GET", path, "tok-lin-0001", null));
    }

    /** The profile screen opens the editor with my profile as the server gives it. */
    private EditUserActivity editor(boolean hasBack) throws Exception {
        // The data field is parsed with the app's own Gson instance.
        UserModel me = GsonHelper.getGsonInstance().fromJson(get("api/i/profiles.json").getString("data"), UserModel.class);
        return open(me, hasBack);
    }

    private EditUserActivity open(UserModel user, boolean hasBack) {
        // A throwaway host; the editor intent it starts is read from its shadow and started as a
        // real screen.
        android.app.Activity host = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        ActivityController.openEditUserInfoActivity(host, user, hasBack);
        return Screens.start(EditUserActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private MaterialDialog dialogOf(EditUserActivity editor, int layoutId) {
        editor.findViewById(layoutId).performClick();
        // Valid only right after the click, while the dialog just opened is the latest one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void input(EditUserActivity editor, int layoutId, String text) {
        MaterialDialog dialog = dialogOf(editor, layoutId);
        dialog.getInputEditText().setText(text);
        // The positive button submits the text; validation failures show as toasts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void editNameGenderEmailAndAvatarThenTheServerHoldsThem() throws Exception {
        // Puts two pictures on the device for the picker; index 1 is picked below.
        Pictures.onDevice("me.jpg", "sea.jpg");
        EditUserActivity editor = editor(true);
        input(editor, R.id.userNameLayout, "Lin W");
        MaterialDialog genders = dialogOf(editor, R.id.genderLayout);
        // Index 1 of the gender list shows as 男 and is stored as gender 1 on the server.
        genders.setSelectedIndex(1);
        genders.getActionButton(DialogAction.POSITIVE).performClick();
        input(editor, R.id.emailLayout, "lin.w@example.org");
        assertEquals("男", ((TextView) editor.findViewById(R.id.genderView)).getText().toString());
        editor.findViewById(R.id.userImageLayout).performClick();
        Pictures.pick(editor, 1);
        shadowOf(editor).clickMenuItem(R.id.upload);
        // Saving ends with the screen finishing, and the server is read only after that.
        Screens.await(editor::isFinishing);
        JSONObject me = get("api/i/profiles.json").getJSONObject("data");
        assertEquals("Lin W", me.getString("name"));
        assertEquals(1, me.getInt("gender"));
        assertEquals("lin.w@example.org", me.getString("email"));
        // The avatar must have been stored as a file, so its URL contains /files/; the message
        // shows the URL on failure.
        assertTrue(me.getString("photo_url"), me.getString("photo_url").contains("/files/"));
    }

    @Test
    public void aBlankNameABadEmailOrNoGenderAreRefused() throws Exception {
        EditUserActivity editor = editor(false);
        // A name of only spaces counts as blank.
        input(editor, R.id.userNameLayout, "   ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        MaterialDialog email = dialogOf(editor, R.id.emailLayout);
        email.getInputEditText().setText("not-an-email");
        email.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // A bad email keeps the dialog open; it is dismissed by hand so the next dialog read is
        // the new one.
        assertTrue(email.isShowing());
        email.dismiss();
        // A new account (gender 2) must choose a gender before saving.
        UserModel fresh = new UserModel();
        fresh.id = 1;
        fresh.name = "Lin";
        fresh.gender = 2;
        // A hand-built model, so the editor opens without a fetch.
        EditUserActivity complete = open(fresh, false);
        shadowOf(complete).clickMenuItem(R.id.upload);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        // The refused save keeps the screen open, and the server name stays Lin.
        assertFalse(complete.isFinishing());
        assertEquals("Lin", get("api/i/profiles.json").getJSONObject("data").getString("name"));
    }
}
