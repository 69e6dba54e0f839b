// Stand-in for the support library's android.support.v8.renderscript.Allocation: a copy of a
// bitmap's ARGB pixels that a script reads and writes and copyTo puts back into a bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final int width;
    private final int height;
    private int[] pixels;

    private Allocation(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Allocation allocation = new Allocation(width, height, pixels);
        rs.register(allocation);
        return allocation;
    }

    /**
     * The bitmap must have the allocation's size.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int[] getPixels() {
        return pixels;
    }

    void release() {
        pixels = null;
    }
}
