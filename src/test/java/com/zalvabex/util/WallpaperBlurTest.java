package com.zalvabex.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperBlurTest {

    @Test
    public void blurMixesNeighboursKeepsSizeAndLeavesInputAlone() {
        Bitmap input = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                input.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }

        Bitmap output = WallpaperBlur.blurBitmap(input, 25f, RuntimeEnvironment.getApplication());

        assertEquals(40, output.getWidth());
        assertEquals(20, output.getHeight());
        int edge = output.getPixel(20, 10);
        assertTrue(Color.red(edge) > 60 && Color.blue(edge) > 60);
        assertEquals(255, Color.alpha(edge));
        // far from the edge a colour stays mostly itself, and the input keeps its pixels
        assertTrue(Color.red(output.getPixel(0, 0)) > Color.blue(output.getPixel(0, 0)));
        assertEquals(Color.BLUE, input.getPixel(20, 10));
    }
}
