/*
 * Binds the text_content EditText of SendCommentActivity's nested CreateCommentTextFragment from
 * the given source, failing through findRequiredView if it is absent. reset sets the field back to
 * null.
 */
package com.bradalor.inspiration.activitys.comment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.bradalor.inspiration.R;

public class SendCommentActivity$CreateCommentTextFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SendCommentActivity.CreateCommentTextFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_content, "field 'text'");
    target.text = (EditText) view;
  }

  public static void reset(SendCommentActivity.CreateCommentTextFragment target) {
    target.text = null;
  }
}
