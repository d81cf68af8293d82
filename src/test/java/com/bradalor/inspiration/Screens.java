package com.bradalor.inspiration;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.utils.sqlite.SharedSqlite;
import com.bradalor.inspiration.utils.sqlite.SharedSqliteUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import ctrip.business.login.CTLoginManager;
import de.greenrobot.event.EventBus;
import server.StubServer;

/** Starts screens as the app does and waits for the stub server's answers to reach them. */
public final class Screens {

    private Screens() {
    }

    /**
     * Each test starts on fresh server data and ends logged out, with none of its screens left on the
     * event bus (the stores and the bus outlive one test).
     */
    public static TestRule freshServerLoggedOut() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                StubServer.shared().reset();
            }

            @Override
            protected void after() {
                // Answers still on their way would land in the next test's start-up.
                requestQueue().cancelAll(request -> true);
                for (Object subscriber : subscribers()) {
                    if (subscriber instanceof Activity || subscriber instanceof android.support.v4.app.Fragment) {
                        EventBus.getDefault().unregister(subscriber);
                    }
                }
                logOut();
            }
        };
    }

    private static com.android.volley.RequestQueue requestQueue() {
        try {
            java.lang.reflect.Field f = com.bradalor.inspiration.api.AppClientManager.class.getDeclaredField("sRequestFactory");
            f.setAccessible(true);
            return ((com.bradalor.inspiration.api.help.RequestFactory) f.get(null)).getRequestQueue();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static java.util.List<Object> subscribers() {
        try {
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            return new java.util.ArrayList<>(((java.util.Map<?, ?>) f.get(EventBus.getDefault())).keySet());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in as a seed user the way LoginFragment stores it (Ctrip member, token, user id). */
    public static void logIn(String ctripUid, String token, long userId) {
        CTLoginManager.getInstance().init(RuntimeEnvironment.getApplication(), "YOUR_CTRIP_APP_ID");
        CTLoginManager.getInstance().loginAsMember(ctripUid);
        SharedSqliteUtils.addEncryptedToken(token);
        SharedSqliteUtils.addCYUserId(userId);
    }

    public static void logInAsLin() {
        logIn("M0001", "tok-lin-0001", 1);
    }

    /** No one is logged in: the Ctrip login, the kept values and the user in memory are cleared. */
    public static void logOut() {
        CTLoginManager.getInstance().logOut();
        SharedSqlite.getInstance().getWritableDatabase().delete("shared_values", null, null);
        MyApplication.getInstance().setEncryptedToken(null);
        MyApplication.getInstance().setUserId(0);
        MyApplication.getInstance().setCurrentUser(null);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The launcher screen, as the system starts it. */
    public static HomeActivity startHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(HomeActivity.class, launch);
    }

    /** Starts the screen that the given one started, after checking that it is of the expected kind. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Waits until the screen shows the text; the failure lists what it shows instead. */
    public static void awaitText(final Activity activity, final String text) throws Exception {
        try {
            await(() -> texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; the screen shows:\n" + texts(activity));
        }
    }

    /** Calls the stub server as another client; returns the body (or the error body). */
    public static String http(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.shared().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** Lets pending requests answer. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The first view of the type under a view. */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first list of the given kind under a view that holds at least one row. */
    public static <T extends AbsListView> T findList(View view, Class<T> kind) {
        if (kind.isInstance(view) && ((AbsListView) view).getAdapter() != null && ((AbsListView) view).getAdapter().getCount() > 0) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findList(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row at the adapter position, as a touch on it does, and returns the screen it starts. */
    public static Intent tap(Activity screen, AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The shown text view with exactly this text under a view. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(View root, String text) {
        View view = withText(root, text);
        while (!(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        AbsListView list = (AbsListView) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** Picks an entry of the latest popup menu, as a tap on it does. */
    public static void clickPopupItem(String entry) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(entry + " not in the menu");
    }

    /** The visible texts under a view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
