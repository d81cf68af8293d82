/*
 * Exercises the shared request layer: the headers built for requests, the three response shapes
 * parsed into models, and the fallback to a cached answer when a GET fails. The rule gives each
 * test a fresh, logged-out server. Answers arrive on callbacks, so each test collects them into
 * lists and waits for the expected count before it asserts anything.
 */
package com.bradalor.inspiration.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.android.volley.VolleyError;
import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.api.help.RequestHeaderUtils;
import com.bradalor.inspiration.api.object.ObjectArrayRequest;
import com.bradalor.inspiration.api.object.ObjectArrayRequest2;
import com.bradalor.inspiration.api.object.ObjectRequest;
import com.bradalor.inspiration.model.V1.Destination;
import com.bradalor.inspiration.model.V1.HomeUserActivityModel;
import com.bradalor.inspiration.model.V1.UserModel;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.business.login.CTLoginManager;

/** The request rules every screen rests on: headers and token, the answer envelopes, the cache. */
@RunWith(AppTestRunner.class)
public class ApiRulesTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    @Test
    public void headersCarryTheDeviceAndTheTokenOnlyWhenLoggedIn() {
        // Sets a known device ID so that the Token header can be compared with it while logged
        // out.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        CTLoginManager.getInstance().logOut();
        Map<String, String> out = RequestHeaderUtils.getHeaders();
        assertEquals("9774d56d682e549c", out.get("Token"));
        // The User-Agent must hold four semicolon-separated fields. The -1 limit keeps trailing
        // empty fields, so "a;b;c;" still counts as four.
        assertEquals(4, out.get("User-Agent").split(";", -1).length);
        // While logged out no Authorization header is sent. After logging in, it carries the
        // account's token.
        assertFalse(out.containsKey("Authorization"));
        Screens.logInAsLin();
        assertEquals("tok-lin-0001", RequestHeaderUtils.getHeaders().get("Authorization"));
    }

    @Test
    public void theThreeAnswerShapesParseIntoModels() throws Exception {
        // A single list gathers all three answers. Their arrival order is not fixed, so the loop
        // below tells them apart by type, not by position.
        final List<Object> got = new ArrayList<Object>();
        // Single-object request whose listener receives one UserModel. Its error listener does
        // nothing, so a failure shows only as the wait never reaching three.
        AppClientManager.addToRequestQueue(AppClientManager.getUserProfiles(2, response -> got.add(response),
                new ObjectRequest.ObjectErrorListener<UserModel>() {
                    @Override
                    public void onRequestError(VolleyError error, boolean hasGotCacheData) {
                    }
                }));
        // List request that passes null as its error listener.
        AppClientManager.addToRequestQueue(AppClientManager.getTimeLines(1, new ObjectArrayRequest.ObjectArrayListener<HomeUserActivityModel>() {
            @Override
            public void onResponse(List<HomeUserActivityModel> response) {
                got.add(response);
            }
        }, null));
        // The hint query is passed as a ready-built query string and answered through the second
        // array request class.
        AppClientManager.addToRequestQueue(AppClientManager.getSearchHintResult("search_type=hint&q=Ky", new ObjectArrayRequest2.ObjectArrayListener<Destination>() {
            @Override
            public void onResponse(List<Destination> response) {
                got.add(response);
            }
        }, null));
        Screens.await(() -> got.size() == 3);
        for (Object answer : got) {
            if (answer instanceof UserModel) {
                assertEquals("Marco", ((UserModel) answer).name);
            } else if (((List<?>) answer).get(0) instanceof HomeUserActivityModel) {
                assertTrue(((List<?>) answer).size() >= 2);
                assertTrue(((HomeUserActivityModel) ((List<?>) answer).get(0)).activity.id > 0);
            } else {
                List<String> hints = new ArrayList<String>();
                for (Object hint : (List<?>) answer) {
                    hints.add(((Destination) hint).name);
                }
                // The collected names are the failure message, so a failed check shows what came
                // back.
                assertTrue(hints.toString(), hints.contains("Kyoto"));
            }
        }
    }

    @Test
    public void aFailedGetFallsBackToItsCachedAnswer() throws Exception {
        Screens.logInAsLin();
        final List<String> names = new ArrayList<String>();
        // Records the hasGotCacheData flag of each error, to see whether a cached answer existed
        // when the request failed.
        final List<Boolean> errors = new ArrayList<Boolean>();
        ObjectRequest.ObjectErrorListener<UserModel> onError = new ObjectRequest.ObjectErrorListener<UserModel>() {
            @Override
            public void onRequestError(VolleyError error, boolean hasGotCacheData) {
                errors.add(hasGotCacheData);
            }
        };
        // This first GET succeeds, and its answer is the cached profile the second request falls
        // back to.
        AppClientManager.addToRequestQueue(AppClientManager.getMyProfiles(response -> names.add(response.name), onError));
        Screens.await(() -> names.size() == 1);
        assertEquals("Lin", names.get(0));
        // The token is gone: the server refuses the same GET, and the cached profile is delivered.
        SharedSqliteUtils.addEncryptedToken(null);
        AppClientManager.addToRequestQueue(AppClientManager.getMyProfiles(response -> names.add(response.name), onError));
        // Waits on the error, not on the name. The assertions below then require that the cached
        // profile also reached the success listener as a second name.
        Screens.await(() -> errors.size() == 1);
        assertEquals(2, names.size());
        assertEquals("Lin", names.get(1));
        assertTrue(errors.get(0));
        // No toast is expected, so a failure that is answered from the cache shows nothing to the
        // user.
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
