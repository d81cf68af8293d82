/*
 * Progress dialog that cannot be cancelled and shows a custom layout with a ProgressWheel on a
 * transparent background. The layout is inflated once in the constructor, so the wheel exists and
 * its color can be set before the dialog appears. show() swaps that layout in after the superclass
 * has shown the dialog.
 */
package com.bradalor.inspiration.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.bradalor.inspiration.R;
import com.bradalor.inspiration.view.ProgressWheel;

public class CustomProgressDialog extends ProgressDialog{
    private ProgressWheel progress;
    View contentView;
    public CustomProgressDialog(Context context) {
        // Defaults to the Holo light alert theme.
        this(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_mm_progress, null);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        progress = (ProgressWheel) contentView.findViewById(R.id.progressWheel);
    }

    public void setProgressBarColor(int color) {
        if (progress != null) {
            progress.setBarColor(color);
        }
    }

    @Override
    public void show() {
        super.show();
        setContentView(contentView);
    }

    public ProgressWheel getProgressBar() {
        return progress;
    }
}
