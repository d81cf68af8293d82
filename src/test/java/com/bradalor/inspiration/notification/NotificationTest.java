/*
 * Drives the notification screens against a fresh stub server and checks the server's unread
 * counters through api/i/unread.json. Each test logs in and opens NotificationActivity for one
 * kind, or NotificationGroupActivity, then waits for rows by their shown text. The first test
 * shows that viewing a kind brings its counter to zero. The second taps a comment notification and
 * posts a reply through SendCommentActivity. It then replays the same intent with the sender
 * removed and checks that the stored reply carries no prefix.
 */
package com.bradalor.inspiration.notification;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.comment.SendCommentActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationActivity;
import com.bradalor.inspiration.activities.user.notification.NotificationGroupActivity;
import com.bradalor.inspiration.model.V1.NotificationModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Notifications of each kind, the unread counts, and a reply from a comment notification. */
@RunWith(AppTestRunner.class)
public class NotificationTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /** NotificationActivity as a Comment or Favorite push opens it (BaseActivity.loadNotificationData). */
    private static NotificationActivity kind(String title, int loadType) {
        // The title and LOAD_TYPE extras are the only values set. The tests below use load type 1
        // for comments and 5 for favorites.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("LOAD_TYPE", loadType);
        return Screens.start(NotificationActivity.class, intent);
    }

    private static String unread() throws Exception {
        // Always asks with the main user's token and returns the raw JSON string, so checks match
        // substrings such as "comments":0.
        return http("GET", "api/i/unread.json", "tok-lin-0001", null);
    }

    @Test
    public void eachKindListsItsNotificationsAndReadingClearsItsUnreadCount() throws Exception {
        // Two other users favorite trip 102, so the favorites counter reads 2 once the main user
        // logs in.
        http("POST", "api/favorites.json", "tok-marco-0002", "{\"target_type\":\"UserActivity\",\"target_id\":102}");
        http("POST", "api/favorites.json", "tok-aiko-0003", "{\"target_type\":\"UserActivity\",\"target_id\":102}");
        Screens.logInAsLin();
        // Each unread() call is a separate request to the server, made again for each substring.
        assertTrue(unread().contains("\"follows\":2") && unread().contains("\"favorites\":2") && unread().contains("\"comments\":1"));

        NotificationActivity comments = kind("评论", 1);
        Screens.awaitText(comments, "That tuna!");
        Screens.awaitText(comments, "Marco");
        // Both kinds are opened here; their counters are checked as zero at the end of the test.
        NotificationActivity favorites = kind("收藏", 5);
        Screens.awaitText(favorites, "Aiko");
        Screens.awaitText(favorites, "Marco");

        final NotificationGroupActivity group = Screens.start(NotificationGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationGroupActivity.class));
        TabLayout tabs = (TabLayout) group.findViewById(R.id.tabLayout);
        // The group screen has three tabs. Its counters for likes, follows and systems are
        // expected to reach zero without any tab being picked.
        assertEquals(3, tabs.getTabCount());
        // The check is polled rather than asserted once, since the counters change only after the
        // screen's requests complete.
        Screens.await(() -> unread().matches(".*\"likes\":0.*") && unread().matches(".*\"follows\":0.*") && unread().matches(".*\"systems\":0.*"));
        Screens.awaitText(group, "Aiko");
        // Index 2 is the third tab, whose list shows the system notice.
        tabs.getTabAt(2).select();
        Screens.awaitText(group, "Spring picks are out");
        // The comments and favorites screens were opened earlier; by now their counters are zero
        // too.
        assertTrue(unread().contains("\"comments\":0") && unread().contains("\"favorites\":0"));
    }

    @Test
    public void aCommentNotificationIsAnsweredFromTheReplyScreen() throws Exception {
        Screens.logInAsLin();
        final NotificationActivity comments = kind("评论", 1);
        Screens.await(() -> Screens.findList(comments.getWindow().getDecorView(), ListView.class) != null);
        Screens.awaitText(comments, "That tuna!"); // the rows are in: the loading footer alone passes the line above
        ListView list = Screens.findList(comments.getWindow().getDecorView(), ListView.class);
        // Tapping the first data row of a comment notification starts SendCommentActivity. The
        // notification travels as the NotificationModel extra.
        Intent intent = Screens.tap(comments, list, list.getHeaderViewsCount());
        assertEquals(SendCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity reply = Screens.start(SendCommentActivity.class, intent);
        EditText text = (EditText) reply.findViewById(R.id.text_content);
        // When a sender is present, the hint is a reply prefix naming them. It becomes the start
        // of the posted text.
        assertEquals("回复Marco: ", text.getHint().toString());

        // With the box empty, upload only raises the prompt toast checked on the next line.
        shadowOf(reply).clickMenuItem(R.id.upload);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        text.setText("Every morning");
        shadowOf(reply).clickMenuItem(R.id.upload);
        // The screen finishing is the sign that the posted comment has been handled.
        Screens.await(reply::isFinishing);
        String thread = http("GET", "api/comments.json?commentable_type=UserActivity&commentable_id=102", null, null);
        // The stored comment is the hint prefix followed by the typed text.
        assertTrue(thread.contains("\"comment\":\"回复Marco: Every morning\""));
        // The sender's own unread comments counter reads 2 after the reply.
        assertTrue(http("GET", "api/i/unread.json", "tok-marco-0002", null).contains("\"comments\":2"));

        // A notification whose sender is gone (the server sends no user) is answered without a prefix.
        NotificationModel noSender = intent.getParcelableExtra("NotificationModel");
        // Clearing the user and putting the model back into the same intent replays the screen as
        // for a notification without a sender.
        noSender.user = null;
        intent.putExtra("NotificationModel", noSender);
        Activity again = Screens.start(SendCommentActivity.class, intent);
        ((EditText) again.findViewById(R.id.text_content)).setText("Thanks");
        shadowOf(again).clickMenuItem(R.id.upload);
        Screens.await(again::isFinishing);
        thread = http("GET", "api/comments.json?commentable_type=UserActivity&commentable_id=102", null, null);
        // Without a sender no prefix is added, so the stored comment is exactly the typed text.
        // The whole thread is the assertion message, shown on failure.
        assertTrue(thread, thread.contains("\"comment\":\"Thanks\""));
    }
}
