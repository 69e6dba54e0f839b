/*
 * Blur runs once per setupBlur call: blurredCopy renders the source into a small bitmap and blurs
 * it, and every later onDraw only repositions that stored bitmap with drawBlurredCopy, so moving
 * the container costs no new blur. The capturing flag is set only while blurredCopy runs, and it
 * makes draw skip this container so the container does not paint itself into its own snapshot. The
 * source view and the bitmap are kept together; a new setupBlur replaces both and invalidates to
 * redraw.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvabex.util.WallpaperBlur;

/**
 * Container that draws, behind its children, a blurred copy of the part of a given view that lies
 * under it. setupBlur takes a snapshot of that view (scaled down, then blurred with WallpaperBlur)
 * and later draws the slice at this container's current position, so the blur follows paging.
 */
public class CaldanoBlurView extends FrameLayout {
    /**
     * The snapshot is taken at 1/8 of the source size, which keeps the blur cheap and softens it
     * further when drawn back at full size.
     */
    static final int DOWNSAMPLE = 8;

    /**
     * Bitmap filtering smooths the eightfold upscale in drawBlurredCopy instead of showing blocky
     * pixels.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private View blurSource;
    private Bitmap blurredSource;
    /**
     * True while the source is drawn into the snapshot; this view is part of that source and draws
     * nothing meanwhile, which also stops the snapshot from drawing itself.
     */
    private boolean capturing;

    public CaldanoBlurView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the blur would never be drawn.
        setWillNotDraw(false);
    }

    public CaldanoBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CaldanoBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Snapshots root as it is drawn now, blurs it with the given radius (at most 25) and shows the
     * part under this view from then on.
     */
    public void setupBlur(View root, float radius) {
        blurSource = root;
        capturing = true;
        try {
            blurredSource = blurredCopy(root, radius, getContext());
        } finally {
            capturing = false;
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (capturing) {
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null before setupBlur, or when the source had no size yet; then only the children draw.
        if (blurredSource != null) {
            drawBlurredCopy(canvas, blurredSource, this, blurSource, paint);
        }
        // The blur is drawn first, so everything else this view draws paints over it.
        super.onDraw(canvas);
    }

    /**
     * Draws source into a bitmap of 1/DOWNSAMPLE its size and returns the blurred result, or null
     * while source has not been laid out.
     */
    static Bitmap blurredCopy(View source, float radius, Context context) {
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            return null;
        }
        // Integer division with a floor of 1: a 1080x1920 source gives 135x240, and a source 5
        // pixels wide still gets a 1-pixel column.
        int width = Math.max(1, source.getWidth() / DOWNSAMPLE);
        int height = Math.max(1, source.getHeight() / DOWNSAMPLE);
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        // Scaling by the actual ratio rather than 1/8 makes the whole source fit even when its
        // size is not a multiple of 8, e.g. 1085 wide maps onto 135 pixels at 135/1085.
        canvas.scale(width / (float) source.getWidth(), height / (float) source.getHeight());
        source.draw(canvas);
        Bitmap blurred = WallpaperBlur.blurBitmap(snapshot, radius, context);
        snapshot.recycle();
        return blurred;
    }

    /**
     * Draws the blurred copy of source stretched back to source's size, shifted so that the part
     * under target lands in target's bounds.
     */
    static void drawBlurredCopy(Canvas canvas, Bitmap blurred, View target, View source, Paint paint) {
        int[] targetLocation = new int[2];
        int[] sourceLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        source.getLocationInWindow(sourceLocation);
        canvas.save();
        canvas.clipRect(0, 0, target.getWidth(), target.getHeight());
        // Shift by the source's offset from this view in window coordinates: a source at y 0 and
        // this view at y 400 give -400, putting the source's row 400 at this view's top.
        canvas.translate(sourceLocation[0] - targetLocation[0], sourceLocation[1] - targetLocation[1]);
        // Undoes the downsampling, e.g. 1080/135 = 8, so each blurred pixel covers the area it was
        // taken from.
        canvas.scale(source.getWidth() / (float) blurred.getWidth(), source.getHeight() / (float) blurred.getHeight());
        canvas.drawBitmap(blurred, 0, 0, paint);
        // Restore keeps the clip and transform from reaching the children drawn afterwards.
        canvas.restore();
    }
}
