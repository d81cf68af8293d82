/*
 * Binds the CreateCommentTextFragment's text field to the required EditText with id text_content
 * inside the given source view. reset sets the field back to null so the fragment stops holding
 * the view.
 */
package com.bradalor.inspiration.activities.comment;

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
