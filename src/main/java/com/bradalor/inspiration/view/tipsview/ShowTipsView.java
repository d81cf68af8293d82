/*
 * Shows an overlay over an activity: a translucent black layer covering the window, with a
 * transparent circle cut around a target view. An inflated tips layout is placed in the larger
 * free area above or below that circle. Callers set the target with setTarget, the title with
 * setTitleText and optionally a callback, then call show. show adds the overlay to the window's
 * decor view and waits for the target's layout to compute the circle. The close button inside the
 * tips layout notifies the callback and detaches the overlay.
 */
package com.bradalor.inspiration.view.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.inspiration.R;

public class ShowTipsView extends RelativeLayout {

    private Paint paint;
    private Canvas temp;
    private Paint bitmapPaint;
    private Bitmap bitmap;
    private Point showHintPoints;
    private View targetView;
    private Paint transparentPaint;
    private int screenX;
    private int screenY;
    private Paint circleLine;
    private PorterDuffXfermode localPorterDuffXfermode;
    private ShowTipsViewInterface callback;
    /**
     * True after the four-argument setTarget, where the stored point is an offset from the
     * target's top-left and the radius is fixed, instead of both being derived from the target's
     * size.
     */
    private boolean custom;
    /**
     * Becomes true once the target reports non-zero width and height; until then every global
     * layout pass recomputes the circle and rebuilds the tips views.
     */
    boolean isMeasured;
    private int radius = 0;

    private int background_alpha = 178;
    public ShowTipsView(Context context) {
        super(context);
        init();
    }

    public ShowTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        setVisibility(GONE);
        setBackgroundColor(Color.TRANSPARENT);
        // Swallow clicks so views behind the overlay don't receive them
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        paint = new Paint();
        bitmapPaint = new Paint();
        circleLine = new Paint();
        circleLine.setAntiAlias(true);
        transparentPaint = new Paint();

        localPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        screenX = width;
        screenY = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen bitmap is created once from the first canvas size and reused; if ARGB_8888
        // runs out of memory, ARGB_4444 takes half the bytes per pixel.
        if (bitmap == null) {
            try {
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                temp = new Canvas(bitmap);
            } catch (OutOfMemoryError e) {
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_4444);
                temp = new Canvas(bitmap);
            }
        }
        paint.setColor(Color.parseColor("#000000"));
        paint.setAlpha(background_alpha);
        temp.drawRect(0, 0, temp.getWidth(), temp.getHeight(), paint);

        transparentPaint.setColor(getResources()
                .getColor(android.R.color.transparent));
        // CLEAR makes the circle's pixels fully transparent in the bitmap whatever the paint
        // color, so the activity shows through once the bitmap is drawn.
        transparentPaint.setXfermode(localPorterDuffXfermode);

        // showHintPoints must be set before the first draw; the four-argument setTarget or the
        // layout callback in show provides it.
        int x = showHintPoints.x;
        int y = showHintPoints.y;
        temp.drawCircle(x, y, radius, transparentPaint);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        circleLine.setStyle(Paint.Style.STROKE);
        circleLine.setColor(getResources().getColor(android.R.color.transparent));
        circleLine.setAntiAlias(true);
        circleLine.setStrokeWidth(3);
        canvas.drawCircle(x, y, radius, circleLine);
    }

    public void show(Activity activity) {

        if (targetView != null && activity != null) {

            ViewGroup rootFrame = (ViewGroup) activity.getWindow().getDecorView();
            rootFrame.addView(this);
            setVisibility(View.VISIBLE);
            // Kept as a final copy because the callback overwrites showHintPoints; reading the
            // field on a later pass would add the target's position to a point that is already
            // absolute.
            final Point customOffset = showHintPoints;
            ViewTreeObserver vto = targetView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isMeasured) {
                        if (targetView.getHeight() > 0 && targetView.getWidth() > 0) isMeasured = true;

                        if (!custom) {
                            int xy[] = {0, 0};
                            targetView.getLocationInWindow(xy);
                            // Example: a target at window position (100, 400) of size 80x40 gives
                            // a center of (140, 420) and a radius of 40.
                            int x = xy[0] + targetView.getWidth() / 2;
                            int y = xy[1] + targetView.getHeight() / 2;
                            Point p = new Point(x, y);
                            showHintPoints = p;
                            radius = targetView.getWidth() / 2 ;
                        } else {
                            int xy[] = {0, 0};
                            targetView.getLocationInWindow(xy);
                            int x = xy[0] + customOffset.x;
                            int y = xy[1] + customOffset.y;
                            Point p = new Point(x, y);
                            showHintPoints = p;

                        }
                        invalidate();
                        createViews();
                        if (isMeasured) {
                            targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

        }

    }

    private void createViews() {

        removeAllViews();


        RelativeLayout tipsView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.plan_sort_tips_view, null);

        tipsView.findViewById(R.id.colseView).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(getCallback() != null) {
                    getCallback().gotItClicked();
                }
                // The callback runs before the overlay is hidden and detached from the decor view;
                // the cast that follows requires the overlay to be built with an Activity context.
                setVisibility(View.GONE);
                ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).removeView(ShowTipsView.this);
            }
        });

        TextView titleView = (TextView) tipsView.findViewById(R.id.titleView);

        titleView.setText(titleText);

        RelativeLayout.LayoutParams paramsTexts = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // With screenY 1000, radius 40 and center y 300, the tips start at 340 and are 660 tall,
        // top-aligned. With center y 700 they fill 0 to 660, bottom-aligned so their content ends
        // just above the circle.
        if(screenY/2> showHintPoints.y) {
            paramsTexts.height = screenY - ((showHintPoints.y+radius));
            paramsTexts.topMargin  = (showHintPoints.y+radius);
            tipsView.setGravity(Gravity.START|Gravity.TOP);
        } else {
            paramsTexts.height = ((showHintPoints.y-radius));
            tipsView.setGravity(Gravity.START|Gravity.BOTTOM);
        }

        tipsView.setLayoutParams(paramsTexts);
        addView(tipsView);

    }

    public void setTarget(View v) {
        this.targetView = v;

    }

    /**
     * mx and my are offsets from the target's top-left in the window, added to its location in
     * show, and r is used as the radius unchanged.
     */
    public void setTarget(View v, int mx, int my, int r) {
        custom = true;
        this.targetView = v;
        Point p = new Point(mx, my);
        showHintPoints = p;
        radius = r;

    }


    public ShowTipsViewInterface getCallback() {
        return callback;
    }


    public void setCallback(ShowTipsViewInterface callback) {
        this.callback = callback;
    }

    public void setTitleText(String text) {

        this.titleText = text;
    }

    /**
     * Read by createViews when the tips are built, so it must be set before show.
     */
    public String titleText ;
}
