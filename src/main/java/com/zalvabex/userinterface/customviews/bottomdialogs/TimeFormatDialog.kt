/*
 * Shows a bottom sheet with a 12-hour and a 24-hour row, saves the tapped choice through
 * SettingsManager and then closes itself. onCreateDialog builds the BottomSheetDialog using the
 * style returned by getTheme. onCreateView inflates bottom_time_dialog. onViewCreated then binds
 * both rows and makes this fragment their click listener, so every tap lands in onClick.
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

class TimeFormatDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private var viewCache: HashMap<*, *>? = null
    lateinit var timeFormat12: PreferenceView
    lateinit var timeFormat24: PreferenceView

    /**
     * The theme property is read through the getTheme override below, so the sheet uses
     * BottomSheetDialogTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottom_time_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit rows are assigned here, before any listener is attached, so onClick never
        // reads them uninitialized.
        timeFormat12 = view.findViewById(R.id.item_12)
        timeFormat24 = view.findViewById(R.id.item_24)

        timeFormat12.setOnClickListener(this)
        timeFormat24.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view) {
            // The 12-hour row stores false and the 24-hour row stores true; a view matching
            // neither row changes nothing and keeps the sheet open.
            timeFormat12 -> {
                SettingsManager.getInstance().set24HourFormat(false)
                dismiss()
            }
            timeFormat24 -> {
                SettingsManager.getInstance().set24HourFormat(true)
                dismiss()
            }
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        @JvmStatic
        fun newInstance(): TimeFormatDialog  = TimeFormatDialog()
    }
}
