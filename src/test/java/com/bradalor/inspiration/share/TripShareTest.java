/*
 * Tests the picture-share screens for trips and cards under Robolectric. Trip and card data are
 * fetched as JSON from the stub server, and the app's Gson decodes the data field into the models
 * the screens take. The trip share is opened through ActivityController from a new host activity,
 * and the intent it starts is launched with Screens.start. WeChat sends are read from an IWXAPI
 * client built with the app's key, through getLastReq. WeChat is present only when a test adds its
 * package to the shadow package manager. Each share button is checked by its target scene and by
 * its image file being non-empty.
 */
package com.bradalor.inspiration.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.share.CardShareActivity;
import com.bradalor.inspiration.activities.share.TripShareActivity;
import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.manager.ActivityController;
import com.bradalor.inspiration.manager.ShareManager;
import com.bradalor.inspiration.model.V1.CardDetailModel;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Sharing a trip or a card as a picture. */
@RunWith(AppTestRunner.class)
public class TripShareTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    private UserActivityModel trip(long id) throws Exception {
        // Unwraps the server's JSON envelope and decodes only its data field; the null token
        // fetches the trip without a user.
        return GsonHelper.getGsonInstance().fromJson(new JSONObject(Screens.http("GET", "api/user_activities/" + id + ".json", null, null)).getString("data"), UserActivityModel.class);
    }

    private TripShareActivity share(UserActivityModel trip) {
        // A new host for each call, so getNextStartedActivity returns exactly the share intent.
        Activity host = Robolectric.setupActivity(Activity.class);
        ActivityController.openTripShareActivity(host, trip);
        return Screens.start(TripShareActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private IWXAPI wechat() {
        // A client for ShareManager's WeChat key; the tests read getLastReq from it after each
        // tap.
        return WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), ShareManager.WECHAT_APP_KEY, true);
    }

    @Test
    public void aTripSharedAsAPictureToWechatFriendsAndMomentsAndTheGallery() throws Exception {
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        // Adding a package named com.tencent.mm makes WeChat present; without it no request is
        // sent, as withoutWechatNothingIsSentThere checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechatApp);
        TripShareActivity share = share(trip(102));
        String shown = Screens.texts(share);
        // The destination is expected as country then city, joined by a comma with no space.
        assertTrue(shown, shown.contains("Tuna at seven") && shown.contains("@Lin") && shown.contains("Japan,Tokyo"));
        share.findViewById(R.id.friendBtn).performClick();
        SendMessageToWX.Req toFriend = wechat().getLastReq();
        // The friends button targets the chat scene and must send a picture written to a non-empty
        // file.
        assertEquals(SendMessageToWX.Req.WXSceneSession, toFriend.scene);
        assertTrue(new File(((WXImageObject) toFriend.message.mediaObject).imagePath).length() > 0);
        share.findViewById(R.id.commentBtn).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat().getLastReq().scene);
        // The gallery save needs external storage reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        share.findViewById(R.id.downloadBtn).performClick();
        assertEquals(share.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
        File[] album = com.bradalor.inspiration.manager.AlbumManager.getInstance(RuntimeEnvironment.getApplication()).getAlbumDir().listFiles();
        // The album directory must hold exactly one file, with content, after the single save.
        assertEquals(1, album.length);
        assertTrue(album[0].length() > 0);
    }

    @Test
    public void theSystemShareOffersTheAppsThatTakeAPictureAndSendsItToTheChosenOne() throws Exception {
        android.content.pm.ResolveInfo notes = new android.content.pm.ResolveInfo();
        notes.activityInfo = new android.content.pm.ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Share";
        notes.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        notes.nonLocalizedLabel = "Notes";
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // Registers a fake app that accepts ACTION_SEND for image/jpeg, so the system share lists
        // it under the label Notes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, notes);
        TripShareActivity share = share(trip(102));
        share.findViewById(R.id.more_button).performClick();
        // Settling lets the chooser dialog appear before its Notes row is tapped.
        Screens.settle();
        Screens.tapRow(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Notes");
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("org.example.notes.Share", sent.getComponent().getClassName());
        // The picture goes out as EXTRA_STREAM, and its path must point to a non-empty file.
        assertTrue(new File(((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void withoutWechatNothingIsSentThere() throws Exception {
        TripShareActivity share = share(trip(101));
        // No WeChat package is installed here, so the last request must stay equal to its value
        // before the tap, even if that is null.
        SendMessageToWX.Req before = wechat().getLastReq();
        share.findViewById(R.id.friendBtn).performClick();
        assertEquals(before, wechat().getLastReq());
    }

    /** Nothing in this version opens the card share, so it is started directly with a card as the server gives it. */
    @Test
    public void aCardSharedAsAPictureToWechatMoments() throws Exception {
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechatApp);
        CardDetailModel card = GsonHelper.getGsonInstance().fromJson(
                new JSONObject(Screens.http("GET", "api/inspiration_activities/1001.json", null, null)).getString("data"), CardDetailModel.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardShareActivity.class);
        // The whole decoded card model is passed under CardShareActivity.CARD_EXTRA.
        intent.putExtra(CardShareActivity.CARD_EXTRA, card);
        CardShareActivity share = Screens.start(CardShareActivity.class, intent);
        String shown = Screens.texts(share);
        assertTrue(shown, shown.contains("Sushi breakfast at Tsukiji") && shown.contains("Walk the outer market stalls"));
        share.findViewById(R.id.commentBtn).performClick();
        SendMessageToWX.Req toMoments = wechat().getLastReq();
        // The moments button targets the timeline scene and attaches a non-empty image file.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toMoments.scene);
        assertTrue(new File(((WXImageObject) toMoments.message.mediaObject).imagePath).length() > 0);
    }
}
