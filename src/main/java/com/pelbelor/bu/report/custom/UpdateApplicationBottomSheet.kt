/*
 * A bottom sheet whose single button posts an event on the default EventBus, leaving subscribers
 * to act on it. Until setAppManager runs, a tap posts UpdateEvent. Afterwards it posts
 * InstallUpdateEvent. setAppManager also relabels the button, so it only changes the visible text
 * once the view exists.
 */
package com.pelbelor.bu.report.custom

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.pelbelor.bu.report.MainActivity
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.eventbus.InstallUpdateEvent
import com.pelbelor.bu.report.eventbus.UpdateEvent
import org.greenrobot.eventbus.EventBus

class UpdateApplicationBottomSheet : SuperBottomSheetFragment() {
    private var mainActivity: MainActivity? = null
    private var updateManager: AppUpdateManager? = null

    private var appUpdateInfo: AppUpdateInfo? = null

    /**
     * Chooses which event the button posts. It starts false and is only ever set to true, by
     * setAppManager.
     */
    private var isInstall = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.bottom_sheet_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialButton>(R.id.btn_update_app).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The flag is read at tap time rather than when the listener is attached, so a
                // later setAppManager call changes what an existing listener posts.
                if (!isInstall) EventBus.getDefault().post(UpdateEvent())
                else EventBus.getDefault().post(InstallUpdateEvent())
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun setAppManager(installText: String){
        // view is null before onCreateView and after the view is destroyed. In that case the label
        // stays as it is, but isInstall below still becomes true.
        view?.findViewById<MaterialButton>(R.id.btn_update_app).apply {
            this?.text = installText
        }
        isInstall = true
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
