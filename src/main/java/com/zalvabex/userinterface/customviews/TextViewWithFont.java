/*
 * Applies the typeface from the SettingsManager singleton once, in every constructor, right after
 * the text view is built. A font chosen later reaches only views created after that, because
 * nothing updates an existing view.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalvabex.settings.layout.SettingsManager;

/**
 * TextView that shows its text in the app's chosen typeface (SettingsManager.getTypeface), the
 * same one the clock size is measured with. A null typeface keeps the default font.
 */
public class TextViewWithFont extends AppCompatTextView {

    public TextViewWithFont(Context context) {
        super(context);
        applyFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        Typeface typeface = SettingsManager.getInstance().getTypeface();
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
