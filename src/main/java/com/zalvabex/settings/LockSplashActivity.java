/*
 * Shows a splash screen that, one second after setup, animates the icon text over 500 ms by
 * pinning it to both the top and bottom of the parent. When that animation ends, the stored
 * first-time flag decides what happens next. On a first run, the terms description and accept
 * button are revealed; otherwise the main settings open and the splash closes. Accepting starts
 * the tutorial setup and closes the splash, while tapping the terms description opens them in an
 * external viewer.
 */
package com.zalvabex.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.crashlytics.android.Crashlytics;
import com.elio.lock.screen.R;
import com.talvelor.library.util.LockPreferences;
import com.zalvabex.settings.tutorial.TutorialSetupActivity;

import io.fabric.sdk.android.Fabric;

/**
 * Splash activity that continues depending on whether it is the first run.
 * If first time, show terms and conditions.
 * If not, open main settings.
 */
public class LockSplashActivity extends AppCompatActivity implements View.OnClickListener {
    //region Constants
    private static final String TAG = "LockSplashActivity";
    //endregion

    //region Fields
    private View iconText;
    /**
     * Kept as fields so onClick can tell the two clickable views apart by reference.
     */
    private View acceptButton;
    private View termsDescriptionView;
    //endregion

    //region Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised before the layout is inflated or any view setup runs.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.splash);
        initViews();
    }

    private void initViews() {
        iconText = findViewById(R.id.icon_text);
        // The splash transition begins 1000 ms after the views are set up and runs on the UI
        // thread, unless the splash was left before.
        iconText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    runSplashTransition();
            }
        }, 1000);
        acceptButton = findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(this);
        termsDescriptionView = findViewById(R.id.termsDescriptions);
        termsDescriptionView.setOnClickListener(this);
    }

    private void runSplashTransition() {

        // Declared final because the transition listener below uses it later, when the animation
        // ends.
        final ConstraintLayout rootLayout = findViewById(R.id.root_layout);
        View backgroundWhite = findViewById(R.id.bg_white);

        Transition iconTextTransition = new AutoTransition();
        iconTextTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        iconTextTransition.setDuration(500L);
        iconTextTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The first-time flag is read when the animation finishes rather than at creation,
                // so its value at that moment picks the path.
                if (LockPreferences.isFirstTime(getApplicationContext())) {
                    animateTermsOut(rootLayout);
                } else {
                    openMainSettings();
                }
            }
        });

        ConstraintSet iconTextAnimation = new ConstraintSet();
        iconTextAnimation.clone(rootLayout);
        // connect the icon text to the bottom and top of the parent layout
        iconTextAnimation.connect(iconText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        iconTextAnimation.connect(iconText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        TransitionManager.beginDelayedTransition(rootLayout, iconTextTransition);

        // The set is applied only after beginDelayedTransition has been called with the same root layout.
        // animateTermsOut keeps the same order.
        iconTextAnimation.applyTo(rootLayout);
    }

    /**
     * The cloned set marks the terms description and accept button as VISIBLE. Applying it after
     * beginDelayedTransition lets AutoTransition fade them in instead of popping them into view.
     */
    private void animateTermsOut(ConstraintLayout rootLayout) {
        Transition termsTransition = new AutoTransition();
        termsTransition.setInterpolator(new AccelerateDecelerateInterpolator());

        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(rootLayout);
        constraints.setVisibility(R.id.termsDescriptions, ConstraintSet.VISIBLE);
        constraints.setVisibility(R.id.button_accept, ConstraintSet.VISIBLE);

        TransitionManager.beginDelayedTransition(rootLayout, termsTransition);
        constraints.applyTo(rootLayout);
    }

    private void openMainSettings() {
        // Finishing right after the start removes the splash from the back stack, so pressing Back
        // in the main settings does not return here.
        startActivity(new Intent(this, MainSettingsActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == acceptButton) {
            // The tutorial replaces the splash in the same way, so the terms screen is not shown
            // again when the user goes back.
            startActivity(new Intent(this, TutorialSetupActivity.class));

            finish();
        } else if (view == termsDescriptionView) {
            // An ACTION_VIEW intent with a web Uri hands the terms document to whichever app
            // handles such links. The splash stays open, so the user can come back and accept.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/e/2PACX-1vRqtqMvZ9Jy5iHZQPGeHeG6XUQCsXoVSZrpNo99t0Kl9bEWyK64SWwN-wY9YxW3YDHUzSff93ydbXKi/pub")));
        }
    }
//endregion
}
