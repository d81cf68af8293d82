/*
 * Draws one arc per frame and turns it by the time since the last frame, so the speed does not
 * depend on the frame rate. onSizeChanged works out the circle once per size; onDraw advances the
 * angle, draws and asks for the next frame. Showing the view again resets the clock.
 */
package com.bradalor.inspiration.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress spinner: an arc of BAR_LENGTH degrees turning around the centre at
 * SPIN_SPEED degrees a second, drawn as a round-capped stroke in the bar colour.
 */
public class ProgressWheel extends View {

    /**
     * Degrees of arc drawn; 270 leaves a 90 degree gap that shows the turning.
     */
    private static final float BAR_LENGTH = 270f;
    /**
     * Degrees per second: one full turn takes 360 / 230, about 1.57 s.
     */
    private static final float SPIN_SPEED = 230f;
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int BAR_WIDTH_DP = 3;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private float barWidth;
    private float startAngle;
    private long lastTimeAnimated;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = UIUtils.dpToPx(context, BAR_WIDTH_DP);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(Color.WHITE);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size plus padding; resolveSize keeps an exact size and caps this one under
        // AT_MOST.
        int defaultSize = UIUtils.dpToPx(getContext(), DEFAULT_SIZE_DP);
        int width = resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square circle centred in the space left by the padding, inset by half the stroke so
        // the bar stays inside.
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // Example: 120 px square, no padding, 9 px bar: diameter 111, left and top 4.5, so the
        // half stroke reaches exactly 0 and 120.
        float diameter = Math.min(contentWidth, contentHeight) - barWidth;
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;
        circleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        // Zero means no earlier frame, so the first frame after a reset draws without turning.
        if (lastTimeAnimated != 0) {
            // Example: 16 ms between frames turns 230 × 16 / 1000 = 3.68 degrees; the modulo keeps
            // the angle below 360.
            startAngle = (startAngle + SPIN_SPEED * (now - lastTimeAnimated) / 1000f) % 360f;
        }
        lastTimeAnimated = now;
        canvas.drawArc(circleBounds, startAngle, BAR_LENGTH, false, barPaint);
        // Invalidating from onDraw asks for the next frame, which keeps the spinner turning while
        // its own visibility is VISIBLE.
        if (getVisibility() == VISIBLE) {
            invalidate();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Also called when an ancestor changes; visibility belongs to changedView.
        super.onVisibilityChanged(changedView, visibility);
        // Restarts the timing, so a spinner shown again does not jump.
        if (visibility == VISIBLE) {
            lastTimeAnimated = 0;
        }
    }
}
