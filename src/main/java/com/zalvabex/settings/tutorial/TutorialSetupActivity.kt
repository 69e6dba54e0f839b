/*
 * Walks the user through a ViewFlipper of setup steps that ask for overlay, write-settings and
 * notification-listener access, then opens MainSettingsActivity. Each grant button either launches
 * the matching system settings screen under its own request code or, if access already exists,
 * marks the step done at once. onActivityResult matches the request code, checks the permission
 * again and, if it is granted, calls showStepGranted. That method reveals the step's icon and then
 * moves the flipper to a fixed child. The skip button advances one child without granting
 * anything.
 */
package com.zalvabex.settings.tutorial

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ViewFlipper
import com.elio.lock.screen.R
import com.talvelor.library.util.PermissionChecks
import com.talvelor.library.main.services.MainNotificationsService
import com.zalvabex.settings.MainSettingsActivity

class TutorialSetupActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Distinct request codes let onActivityResult tell which settings screen has returned.
     */
    private val overlayRequestCode = 1253
    private val writeSettingsRequestCode = 1254
    private val notificationRequestCode = 1255

    /**
     * Intent action for the notification listener settings screen, written out as a literal
     * string.
     */
    private val notificationSettingsAction = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

    lateinit var viewFlipper: ViewFlipper

    lateinit var overlayButton: Button

    lateinit var settingsButton: Button

    lateinit var notificationsButton: Button

    lateinit var skipButton: Button

    lateinit var finishButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        overlayButton = findViewById(R.id.step_1_grant)
        settingsButton = findViewById(R.id.step_2_grant)
        skipButton = findViewById(R.id.step_4_skip)
        notificationsButton = findViewById(R.id.step_4_grant)
        finishButton = findViewById(R.id.step_5_finish)
        viewFlipper = findViewById(R.id.tutorial_vf)
        viewFlipper.setInAnimation(this, R.anim.slide_in_right)
        viewFlipper.setOutAnimation(this, R.anim.slide_out_left)
        overlayButton.setOnClickListener(this)
        settingsButton.setOnClickListener(this)
        skipButton.setOnClickListener(this)
        notificationsButton.setOnClickListener(this)
        finishButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view == overlayButton) {
            requestOverlayPermission()
        } else if (view == settingsButton) {
            requestWriteSettings()
        } else if (view == notificationsButton) {
            requestNotificationAccess()
        } else if (view == finishButton) {
            openMainSettings()
        } else if (view == skipButton) {
            // Skip moves one child ahead with no permission check, so notification access may
            // still be off afterwards.
            viewFlipper.showNext()
        }
    }


    fun requestOverlayPermission() {
        // When overlay access is already granted, no settings screen opens and the step is marked
        // done straight away.
        if (!PermissionChecks.hasOverlayAccess(applicationContext)) {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)), overlayRequestCode)
        } else {
            showStepGranted(R.id.step_1_granted_icon, 1)
        }
    }

    fun requestWriteSettings() {
        if (!PermissionChecks.hasWriteSettingsAccess(applicationContext)) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            // The package: URI points the settings screen at this app's own entry.
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, writeSettingsRequestCode)

        } else {
            showStepGranted(R.id.step_2_granted_icon, 2)
        }
    }


    private fun requestNotificationAccess() {
        if (!MainNotificationsService.isListenerEnabled(applicationContext)) {
            startActivityForResult(Intent(notificationSettingsAction), notificationRequestCode)
        } else {
            showStepGranted(R.id.step_3_granted_icon, 3)
        }
    }


    /**
     * The result code is not used. Each branch queries the permission state again, so only a real
     * grant advances the flipper, and a refusal leaves the current step on screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == overlayRequestCode) {
            if (PermissionChecks.hasOverlayAccess(applicationContext)) {
                showStepGranted(R.id.step_1_granted_icon, 1)
            }
        } else if (requestCode == writeSettingsRequestCode) {
            if (PermissionChecks.hasWriteSettingsAccess(applicationContext)) {
                showStepGranted(R.id.step_2_granted_icon, 2)

            }
        } else if (requestCode == notificationRequestCode) {
            if (MainNotificationsService.isListenerEnabled(applicationContext)) {
                showStepGranted(R.id.step_3_granted_icon, 3)
            }
        }
    }

    /**
     * Shows the icon after 500 ms and switches the flipper after 800 ms, so the icon is visible
     * for 300 ms before the slide. childIndex is the absolute child to show, e.g. 2 after a
     * write-settings grant.
     */
    fun showStepGranted(visibleIcon: Int, childIndex: Int) {
        viewFlipper.postDelayed({
            findViewById<View>(visibleIcon).visibility = View.VISIBLE
        }, 500)
        viewFlipper.postDelayed({
            // Setting displayedChild to a fixed index rather than calling showNext means a
            // repeated grant lands on the same step instead of skipping ahead.
            viewFlipper.displayedChild = childIndex
        }, 800)
    }

    private fun openMainSettings() {
        startActivity(Intent(this@TutorialSetupActivity, MainSettingsActivity::class.java))
        // Finishing takes the tutorial off the back stack, so Back from the main settings does not
        // return here.
        finish()
    }
}
