package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose backdrop is a blurred copy of the part of another view (the wallpaper)
 * that lies under it; its own background and children are drawn on top. Without a blurred view it
 * draws like a plain RelativeLayout.
 */
public class BlurringRelaltiveLayout extends RelativeLayout {
    private static final float BLUR_RADIUS = 16f;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurredView;
    private Bitmap blurredCopy;
    private int copiedWidth;
    private int copiedHeight;
    private Drawable copiedDrawable;

    public BlurringRelaltiveLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurringRelaltiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurringRelaltiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setBlurredView(View blurredView) {
        if (this.blurredView != blurredView) {
            this.blurredView = blurredView;
            blurredCopy = null;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (blurredView != null) {
            if (isCopyStale()) {
                copiedWidth = blurredView.getWidth();
                copiedHeight = blurredView.getHeight();
                copiedDrawable = currentDrawable();
                blurredCopy = CaldanoBlurView.blurredCopy(blurredView, BLUR_RADIUS, getContext());
            }
            if (blurredCopy != null) {
                CaldanoBlurView.drawBlurredCopy(canvas, blurredCopy, this, blurredView, paint);
            }
        }
        super.draw(canvas);
    }

    /**
     * The copy is taken again when the blurred view changed size or, for an image, shows another
     * picture (the wallpaper is loaded after the rows are bound).
     */
    private boolean isCopyStale() {
        return blurredCopy == null
                || copiedWidth != blurredView.getWidth()
                || copiedHeight != blurredView.getHeight()
                || copiedDrawable != currentDrawable();
    }

    private Drawable currentDrawable() {
        if (blurredView instanceof ImageView) {
            return ((ImageView) blurredView).getDrawable();
        }
        return null;
    }
}
