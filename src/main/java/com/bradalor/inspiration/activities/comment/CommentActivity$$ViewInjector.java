/*
 * Looks up CommentActivity's toolbar, send button, submit container and text field by id and
 * stores them in its fields. Clicks on the submit container are routed to
 * onCommentSubmitContainer. Each view is required, so a missing id fails with the named field in
 * the message. reset sets the four fields back to null.
 */
package com.bradalor.inspiration.activities.comment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class CommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.bradalor.inspiration.activities.comment.CommentActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mToolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.comment_submit, "field 'commentSend'");
    target.commentSend = view;
    // The container is stored in a field and also given the click listener, so a tap anywhere on
    // it submits the comment. The listener is set on the view itself, and reset does not remove
    // it.
    view = finder.findRequiredView(source, R.id.comment_submit_container, "field 'commentSubmitContainer' and method 'onCommentSubmitContainer'");
    target.commentSubmitContainer = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCommentSubmitContainer();
        }
      });
    view = finder.findRequiredView(source, R.id.comment_content, "field 'commentContent'");
    target.commentContent = (EditText) view;
  }

  public static void reset(com.bradalor.inspiration.activities.comment.CommentActivity target) {
    target.mToolBar = null;
    target.commentSend = null;
    target.commentSubmitContainer = null;
    target.commentContent = null;
  }
}
