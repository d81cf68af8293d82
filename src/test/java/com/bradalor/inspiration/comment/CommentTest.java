/*
 * Tests the comment screen of trip 101, opened by clicking the comment button on that trip's home
 * timeline row. The helpers find the screen's list adapter, type and submit a comment, and read
 * the trip's comments straight from the server, so each step can be checked both on screen and on
 * the server. One test lists comments, posts one, replies to another user's comment and deletes
 * its own. The other checks that a blank comment is refused and that other users' comments offer
 * no delete.
 */
package com.bradalor.inspiration.comment;

import static com.bradalor.inspiration.Screens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.bradalor.inspiration.AppTestRunner;
import com.bradalor.inspiration.HomeActivity;
import com.bradalor.inspiration.R;
import com.bradalor.inspiration.Screens;
import com.bradalor.inspiration.activities.comment.CommentActivity;
import com.bradalor.inspiration.adapter.CommentAdapter;
import com.bradalor.inspiration.adapter.HomeTripAdapter;
import com.bradalor.inspiration.trip.TimelineTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments on a trip: list, post, reply, delete my own. */
@RunWith(AppTestRunner.class)
public class CommentTest {

    @Rule
    public final TestRule fresh = Screens.freshServerLoggedOut();

    /** Opens the comments of trip 101 from its timeline row, as a tap on the comment button does. */
    private CommentActivity openComments() throws Exception {
        // The timeline loads after the screen starts, so its rows are searched only once the
        // adapter has items.
        HomeActivity home = Screens.startHome();
        final HomeTripAdapter adapter = TimelineTest.adapter(TimelineTest.timeline(home));
        Screens.await(() -> adapter.getCount() > 0);
        TimelineTest.rowView(TimelineTest.timeline(home), 101).findViewById(R.id.item_comment).performClick();
        return Screens.next(home, CommentActivity.class);
    }

    private static CommentAdapter comments(final CommentActivity screen) throws Exception {
        // The list may not exist until the screen's content is built, so it is first looked up
        // inside a wait.
        Screens.await(() -> Screens.findList(screen.getWindow().getDecorView(), ListView.class) != null);
        android.widget.ListAdapter adapter = Screens.findList(screen.getWindow().getDecorView(), ListView.class).getAdapter();
        // Unwraps the HeaderViewListAdapter that a list with headers or footers uses. Otherwise
        // the adapter is cast as it is.
        return (CommentAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    private static void send(CommentActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.comment_content)).setText(text);
        screen.findViewById(R.id.comment_submit_container).performClick();
    }

    private static String serverComments() throws Exception {
        // Reads with no token, so it returns what the server lists for the trip.
        return http("GET", "api/comments.json?commentable_type=UserActivity&commentable_id=101", null, null);
    }

    @Test
    public void listPostReplyAndDeleteMyOwn() throws Exception {
        // Another account posts first through the API, giving the logged-in user a comment that it
        // can reply to but does not own.
        http("POST", "api/comments.json", "tok-aiko-0003", "{\"commentable_type\":\"UserActivity\",\"commentable_id\":101,\"comment\":\"So early!\"}");
        Screens.logInAsLin();
        final CommentActivity screen = openComments();
        final CommentAdapter list = comments(screen);
        // Two comments are expected: the one just posted and one already on the server.
        Screens.await(() -> list.getCount() == 2);
        Screens.awaitText(screen, "So early!");
        Screens.awaitText(screen, "Beautiful gates");

        send(screen, "Worth the climb");
        Screens.await(() -> list.getCount() == 3 && serverComments().contains("Worth the climb"));
        // The new comment must be at position 0, so the list shows the newest first.
        assertEquals("Worth the climb", list.getItem(0).comment);

        final ListView rows = Screens.findList(screen.getWindow().getDecorView(), ListView.class);
        int aiko = 0;
        // Finds the other account's comment by its text, since the new comment shifts positions.
        while (!"So early!".equals(list.getItem(aiko).comment)) {
            aiko++;
        }
        long aikoId = list.getItem(aiko).id;
        // Clicking that row turns the input into a reply, with a hint that names the comment's
        // author.
        rows.performItemClick(list.getView(aiko, null, rows), aiko, aiko);
        assertEquals("回复Aiko：", ((EditText) screen.findViewById(R.id.comment_content)).getHint().toString());
        send(screen, "Five am");
        // The stored text is the hint prefix followed by the typed words, and it carries the id of
        // the comment it answers.
        Screens.await(() -> serverComments().contains("\"comment\":\"回复Aiko：Five am\""));
        assertTrue(serverComments().contains("\"reply_to_id\":" + aikoId));

        int mine = 0;
        while (!"Worth the climb".equals(list.getItem(mine).comment)) {
            mine++;
        }
        // A fresh row for the user's own comment, whose delete view must be visible.
        View row = list.getView(mine, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteView).getVisibility());
        row.findViewById(R.id.deleteView).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, the comment must leave the server and then the screen.
        Screens.await(() -> !serverComments().contains("Worth the climb"));
        assertFalse(Screens.texts(screen).contains("Worth the climb"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndOthersCommentsCannotBeDeleted() throws Exception {
        Screens.logIn("M0003", "tok-aiko-0003", 3);
        CommentActivity screen = openComments();
        final CommentAdapter list = comments(screen);
        Screens.await(() -> list.getCount() == 1);
        ListView rows = Screens.findList(screen.getWindow().getDecorView(), ListView.class);
        // The only comment belongs to another account, so its delete view is gone.
        assertEquals(View.GONE, list.getView(0, null, rows).findViewById(R.id.deleteView).getVisibility());

        // A comment of only spaces counts as empty. A toast is shown, the field is cleared, submit
        // is disabled and nothing is added.
        send(screen, "   ");
        Screens.settle();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.comment_content)).getText().toString());
        assertFalse(screen.findViewById(R.id.comment_submit).isEnabled());
        assertEquals(1, list.getCount());
        // The server applies the same rules: deleting another account's comment gives status 403,
        // and a blank comment gives 422.
        assertTrue(http("DELETE", "api/comments/" + list.getItem(0).id + ".json", "tok-aiko-0003", null).contains("\"status\":403"));
        assertTrue(http("POST", "api/comments.json", "tok-aiko-0003", "{\"commentable_type\":\"UserActivity\",\"commentable_id\":101,\"comment\":\" \"}").contains("\"status\":422"));
    }
}
