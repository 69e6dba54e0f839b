/*
 * Lays itself out as a horizontal row inflated from view_preference, and reads its title and
 * switch flag from the layout attributes. Taps pass through two private listeners: one on the
 * switch, and one on the row installed through the superclass, so the public setOnClickListener
 * only stores the caller's listener and never replaces the row's own. The switch's checked state
 * is the one value reported to PreferenceListener.
 */
package com.zalvabex.userinterface.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elio.lock.screen.R;

/**
 * One row of a settings list: a title, an optional status line under it and an optional switch.
 * The row is set up from the title and showSwitch attributes of the layout.
 * <p>
 * A tap on the switch reports the new state to the PreferenceListener. A tap on the row goes to
 * the OnClickListener given with setOnClickListener; a switch row without one toggles its switch
 * and reports it like a tap on the switch. setEnabled sets the switch state, the row itself always
 * stays enabled.
 */
public class PreferenceView extends LinearLayout {

    private TextView titleView;
    private TextView statusView;
    private SwitchCompat switchView;
    /**
     * Read once from the layout and false for a row built from code, so such a row never shows its
     * switch or toggles it on a tap.
     */
    private boolean showSwitch;

    private PreferenceListener preferenceListener;
    /**
     * Kept in a field rather than given to the superclass, whose slot holds the row's own
     * listener.
     */
    private OnClickListener clickListener;

    public PreferenceView(Context context) {
        this(context, null);
    }

    public PreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background set by the layout or a style is kept; only a row without one gets the
        // theme's selectable item background, which gives touch feedback.
        if (getBackground() == null) {
            TypedArray background = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            setBackgroundDrawable(background.getDrawable(0));
            // The TypedArray is returned to the system here and must not be read afterwards.
            background.recycle();
        }
        inflate(context, R.layout.view_preference, this);
        titleView = findViewById(R.id.preference_title);
        statusView = findViewById(R.id.preference_status);
        switchView = findViewById(R.id.preference_switch);

        // Stays null when there are no attributes, so a row built from code starts with no title.
        String title = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView);
            title = a.getString(R.styleable.PreferenceView_title);
            showSwitch = a.getBoolean(R.styleable.PreferenceView_showSwitch, false);
            a.recycle();
        }
        titleView.setText(title);
        // Hides the status line until a non-empty status is set.
        setStatusText(null);
        switchView.setVisibility(showSwitch ? VISIBLE : GONE);

        // The switch reports only taps of the user; setEnabled changes it without a report.
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPreferenceChanged();
            }
        });
        // super is used so this row listener stays installed; it also makes the row clickable.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked();
            }
        });
    }

    /**
     * A click listener takes priority: once one is set, a tap on the row no longer toggles the
     * switch.
     */
    private void onRowClicked() {
        if (clickListener != null) {
            clickListener.onClick(this);
        } else if (showSwitch) {
            // toggle flips the state first, so the report below carries the new value; for
            // example, off becomes on and the listener gets true.
            switchView.toggle();
            notifyPreferenceChanged();
        }
    }

    /**
     * Nothing is sent while no listener is set, and a later listener gets no catch-up report.
     */
    private void notifyPreferenceChanged() {
        if (preferenceListener != null) {
            preferenceListener.onPreferenceChanged(this, switchView.isChecked());
        }
    }

    /**
     * Keeps the listener for taps on the row; the row passes itself to it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        // Keeps the row clickable even when the listener is null, so a tap still reaches
        // onRowClicked and can toggle the switch.
        setClickable(true);
    }

    public void setOnPreferenceListener(PreferenceListener listener) {
        preferenceListener = listener;
    }

    /**
     * Sets the state of the row's switch.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Called only after the row is built; a call from a super constructor finds no switch yet.
        if (switchView != null) {
            switchView.setChecked(enabled);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the text under the title; an empty text hides the status line.
     */
    public void setStatusText(String status) {
        statusView.setText(status);
        // Null and "" hide the line; any other text, even a single space, shows it.
        statusView.setVisibility(TextUtils.isEmpty(status) ? GONE : VISIBLE);
    }

    public interface PreferenceListener {
        /**
         * isChecked is the switch state after the change that caused the report.
         */
        void onPreferenceChanged(PreferenceView view, boolean isChecked);
    }
}
