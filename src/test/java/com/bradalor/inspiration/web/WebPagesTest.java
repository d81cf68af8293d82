/*
 * Opens WebActivity through both ActivityController.openWebView overloads from a plain host
 * activity. It checks the title shown and the URL the WebView last loaded, as recorded by
 * Robolectric's WebView shadow. The help screen, AppTipActivity, is started directly and checked
 * by its title and text.
 */
package com.bradalor.inspiration.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.AppTipActivity;
import com.bradalor.inspiration.activities.WebActivity;
import com.bradalor.inspiration.manager.ActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Web pages and the help screen. */
@RunWith(AppTestRunner.class)
public class WebPagesTest {

    /**
     * A new host per call makes getNextStartedActivity return the intent this openWebView just
     * recorded; a null title picks the overload without a title.
     */
    private WebActivity web(String title, String url) {
        Activity host = Robolectric.setupActivity(Activity.class);
        if (title == null) {
            ActivityController.openWebView(host, url);
        } else {
            ActivityController.openWebView(host, title, url);
        }
        return Screens.start(WebActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aWebPageOpensUnderItsTitle() throws Exception {
        String url = StubServer.shared().baseUrl() + "pages/howto";
        WebActivity page = web("How to plan a trip", url);
        assertEquals("How to plan a trip", page.getTitle().toString());
        // The WebView was asked to load exactly the URL passed in.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void withoutATitleThePageHasTheAppsNameAndWithoutAUrlItStaysBlank() throws Exception {
        WebActivity untitled = web(null, "http://example.org/a");
        // Without a title, the activity shows the app's name.
        assertEquals("云朵出行", untitled.getTitle().toString());
        assertEquals("http://example.org/a", shadowOf((WebView) untitled.findViewById(R.id.webView)).getLastLoadedUrl());
        WebActivity blank = web("Empty", "");
        // An empty URL triggers no load at all, so the shadow has no last URL.
        assertNull(shadowOf((WebView) blank.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theHelpScreenShowsHowToUseTheApp() throws Exception {
        AppTipActivity help = Screens.start(AppTipActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppTipActivity.class));
        assertEquals("使用说明", help.getTitle().toString());
        // Passing the screen's text as the message prints it all on failure; the help must include
        // the "write a travel note" text.
        assertTrue(Screens.texts(help), Screens.texts(help).contains("写游记"));
    }
}
