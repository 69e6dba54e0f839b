/*
 * Holds the WindowManager obtained from the given context and the overlay LayoutParams from
 * OverlayParams; both are fetched once, in the constructor.
 */
package com.talvelor.library.ui.view;

import android.content.Context;
import android.view.WindowManager;

import com.talvelor.library.util.OverlayParams;

public class OverlayWindow {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private boolean overlayShown = false;


    public OverlayWindow( Context context) {
        this.context = context;
        initWindow();
    }

    /**
     * Inits the window manager and the layout params used for the overlay.
     */
    private void initWindow() {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        this.layoutParams = OverlayParams.getOverlayParams();
    }



}
