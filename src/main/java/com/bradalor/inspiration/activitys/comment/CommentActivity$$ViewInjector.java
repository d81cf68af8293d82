/*
 * Binds CommentActivity's toolbar, submit view, submit container and comment EditText from the
 * given source by resource id, and wires a click on the submit container to
 * onCommentSubmitContainer. reset clears the same four fields.
 */
package com.bradalor.inspiration.activitys.comment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class CommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, naming the field in its
    // message.
    view = finder.findRequiredView(source, R.id.mToolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.comment_submit, "field 'commentSend'");
    target.commentSend = view;
    view = finder.findRequiredView(source, R.id.comment_submit_container, "field 'commentSubmitContainer' and method 'onCommentSubmitContainer'");
    target.commentSubmitContainer = view;
    // Clicks on the container, not on comment_submit itself, trigger submission through the
    // captured target.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onCommentSubmitContainer();
        }
      });
    view = finder.findRequiredView(source, R.id.comment_content, "field 'commentContent'");
    target.commentContent = (EditText) view;
  }

  public static void reset(CommentActivity target) {
    target.mToolBar = null;
    target.commentSend = null;
    target.commentSubmitContainer = null;
    target.commentContent = null;
  }
}
