/*
 * Shows a bottom sheet with "up" and "right" unlock rows, saves the tapped one as a boolean
 * through SettingsManager.setUnlockDirection and then closes. onCreateDialog builds the
 * BottomSheetDialog with the style from getTheme. onCreateView inflates bottom_unlock_dir_dialog.
 * onViewCreated binds both rows and registers this fragment as their listener, which routes every
 * tap to onClick.
 */
package com.zalvabex.userinterface.customviews.bottomdialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elio.lock.screen.R
import com.zalvabex.settings.layout.SettingsManager
import com.zalvabex.userinterface.customviews.PreferenceView

class UnlockDirectionDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private var viewCache: HashMap<*, *>? = null
    lateinit var directionUp: PreferenceView
    lateinit var directionRight: PreferenceView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_unlock_dir_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both rows are set before their listeners exist, so onClick cannot touch an unassigned
        // lateinit field.
        directionUp = view.findViewById(R.id.item_up)
        directionRight = view.findViewById(R.id.item_right)

        directionUp.setOnClickListener(this)
        directionRight.setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        when (view) {
            // The right row stores false and the up row stores true; any other view falls through
            // without saving or dismissing.
            directionRight -> {
                SettingsManager.getInstance().setUnlockDirection(false)
                dismiss()
            }
            directionUp -> {
                SettingsManager.getInstance().setUnlockDirection(true)
                dismiss()
            }
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * onCreateDialog reads this value through the theme property when it builds the sheet.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        @JvmStatic
        fun newInstance(): UnlockDirectionDialog  = UnlockDirectionDialog()
    }
}
