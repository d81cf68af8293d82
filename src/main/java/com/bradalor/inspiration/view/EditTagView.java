package com.bradalor.inspiration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalor.inspiration.model.V1.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag editor of a trip: the chosen tags as chips, followed by a field for typing a new one.
 * The keyboard's done or enter key adds the typed text; tapping a chip removes its tag. A tag is
 * trimmed, and blank or repeated tags are not added.
 */
public class EditTagView extends FlowLayout {

    private final List<String> tags = new ArrayList<String>();
    private EditText inputView;

    public EditTagView(Context context) {
        this(context, null);
    }

    public EditTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInput(context);
    }

    private void initInput(Context context) {
        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputView.setMinimumWidth(UIUtils.dpToPx(context, 100));
        inputView.setBackgroundDrawable(null);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    addTag(v.getText().toString());
                    v.setText(null);
                    return true;
                }
                return false;
            }
        });
        addView(inputView);
    }

    /**
     * Replaces the chips with the names of the given categories; null leaves the editor empty.
     */
    public void setTags(List<Category> categories) {
        tags.clear();
        removeAllViews();
        addView(inputView);
        if (categories != null) {
            for (Category category : categories) {
                addTag(category.name);
            }
        }
    }

    /**
     * The tags in the order they were added.
     */
    public List<String> getTags() {
        return tags;
    }

    public void addTag(String tag) {
        if (tag == null) {
            return;
        }
        final String text = tag.trim();
        if (text.length() == 0 || tags.contains(text)) {
            return;
        }
        tags.add(text);
        final View chip = createTagTextView(getContext(), text);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tags.remove(text);
                removeView(chip);
            }
        });
        // Chips go before the input field, which stays last.
        addView(chip, indexOfChild(inputView));
    }
}
