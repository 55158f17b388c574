/*
 * Runs the app's main screen: a toolbar and navigation drawer whose items swap fragments into one
 * container, with the dashboard added first. onCreate injects dependencies, prepares the update
 * sheet, asks Play Core for update info, may show the permission sheet, and then builds the
 * toolbar, drawer and back-press dialog in that order. Update state comes from Play Core callbacks
 * and from UpdateEvent and InstallUpdateEvent on EventBus, and it meets in updateBottomSheet and
 * appUpdateInfoCustom. Each onStart registers with EventBus and reloads the profile into the
 * drawer header, and onStop unregisters; logout clears the saved token and restarts at the login
 * screen.
 */
package com.pelbelor.bu.report

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.app.Dialog
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.androidnetworking.error.ANError
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.irozon.alertview.AlertActionStyle
import com.irozon.alertview.AlertStyle
import com.irozon.alertview.objects.AlertAction
import com.pelbelor.bu.report.base.BaseActivity
import com.pelbelor.bu.report.custom.AlertViewExt
import com.pelbelor.bu.report.custom.CustomTypefaceSpan
import com.pelbelor.bu.report.custom.PermissionBottomSheet
import com.pelbelor.bu.report.custom.UpdateApplicationBottomSheet
import com.pelbelor.bu.report.eventbus.InstallUpdateEvent
import com.pelbelor.bu.report.eventbus.UpdateEvent
import com.pelbelor.bu.report.fragment.ProfileFragment
import com.pelbelor.bu.report.fragment.SettingFragment
import com.pelbelor.bu.report.fragment.dashboard.DashboardFragment
import com.pelbelor.bu.report.fragment.ijazah.IjazahFragment
import com.pelbelor.bu.report.fragment.laporan.LaporanFragment
import com.pelbelor.bu.report.fragment.prestasi.PrestasiFragment
import com.pelbelor.bu.report.fragment.privacy.PrivacyAndPolicyFragment
import com.pelbelor.bu.report.fragment.quisioner.QuisionerFragment
import com.pelbelor.bu.report.fragment.rekening.RekeningFragment
import com.pelbelor.bu.report.fragment.skripsi.SkripsiFragment
import com.pelbelor.bu.report.fragment.tugasBelajar.TugasBelajarFragment
import com.pelbelor.bu.report.helper.GlideApp
import com.pelbelor.bu.report.model.UserModel
import com.pelbelor.bu.report.network.NetworkCallback

import dagger.android.AndroidInjection

import java.util.concurrent.Executor

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the drawer's item listener so menu clicks arrive in onNavigationItemSelected, and
 * InstallStateUpdatedListener so onStateUpdate gives the same DOWNLOADED handling as
 * listenerUpdate.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener,
    InstallStateUpdatedListener {

    /**
     * Back-press confirmation dialog, built once by alertBackPressedInit at the end of onCreate;
     * onBackPressed shows nothing while it is null.
     */
    private var alert: AlertViewExt? = null
    /**
     * Drawer header views, looked up in drawerInit and filled by callApi; while they are null, the
     * ?. writes in callApi do nothing.
     */
    private var tv_nama: TextView? = null
    private var img_foto: ImageView? = null
    private var tv_regis: TextView? = null
    /**
     * Set only when an immediate update is available and allowed; onUpdateEvent hands it back to
     * Play Core with !!, so it must be set before that event arrives.
     */
    private var appUpdateInfoCustom: AppUpdateInfo? = null
    /**
     * One sheet serves both stages: it is first shown as the blocking update prompt, and
     * showUpdateSnackbar later gives it the install label.
     */
    private lateinit var updateBottomSheet: UpdateApplicationBottomSheet
    private var dialogPermission: Dialog? = null

    /**
     * Filled by AndroidInjection.inject in onCreate, so none of the injected fields can be used
     * before that call.
     */
    @Inject
    lateinit var appUpdateManager: AppUpdateManager

    /**
     * Both appUpdateInfo success listeners, in checkInAppUpdate and onResume, run on this
     * executor.
     */
    @Inject
    lateinit var playServiceExecutor: Executor

    /**
     * Holds "token", which is removed on logout, and "jenis", which drawerInit reads to decide
     * menu visibility.
     */
    @Inject
    lateinit var mSharedPref: SharedPreferences

    private var toolbar: Toolbar? = null

    /**
     * The two request codes are passed with the immediate and flexible update flows so their
     * results can be told apart.
     */
    companion object {
        val IMMEDIATE_UPDATE_REQUEST_CODE = 1867
        val FLEXIBLE_UPDATE_REQUEST_CODE = 4244
        /**
         * Assigned the application context in toolbarInit, so it stays null until a MainActivity
         * has been created.
         */
        var contextOfApplication: Context? = null
    }

    // Single instance so that the same listener can be unregistered later
    private val listenerUpdate = InstallStateUpdatedListener { installState ->
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any injected field below is touched; appUpdateManager is used two lines
        // later.
        AndroidInjection.inject(this)
        setContentView(R.layout.activity_main)

        // Lifts all thread-policy checks on the main thread, so disk or network work done there is
        // not flagged; it applies only from JELLY_BEAN up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder().permitAll().build()
            )
        }
        // Registered in onCreate and unregistered in onDestroy, so the listener stays active for
        // the activity's whole life, not only while it is started.
        appUpdateManager.registerListener(listenerUpdate)
        // Created before checkInAppUpdate, because the success callback and showUpdateSnackbar
        // both use this lateinit sheet. A sheet restored with the saved state is taken over.
        updateBottomSheet = supportFragmentManager.findFragmentByTag("updateInAppFragment")
                as? UpdateApplicationBottomSheet ?: UpdateApplicationBottomSheet()
        checkInAppUpdate()
        onPermissionDeniedDialog()
        // toolbarInit must run before drawerInit, because the ActionBarDrawerToggle there takes
        // the toolbar field it assigns.
        toolbarInit()
        drawerInit()
        // Added, not replaced, because the container is empty on first creation. Later swaps from
        // the drawer use replaceFragment; a recreated activity gets its screen back from the saved
        // state.
        if (savedInstanceState == null) addFragment(DashboardFragment())
        alertBackPressedInit()
    }

    /**
     * Asks Play Core for update info and branches on availability. If UPDATE_AVAILABLE allows
     * IMMEDIATE, it stores the info and shows the non-cancelable sheet.
     * DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS resumes the immediate flow directly, and every other
     * state is only logged.
     */
    private fun checkInAppUpdate() {
        appUpdateManager.appUpdateInfo.addOnSuccessListener(playServiceExecutor) { appUpdateInfo ->
            when (appUpdateInfo.updateAvailability()) {
                UpdateAvailability.UPDATE_AVAILABLE -> {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        this.appUpdateInfoCustom = appUpdateInfo
                        updateBottomSheet.isCancelable = false
                        // A sheet restored from saved state is already added, and showing the same
                        // fragment instance a second time would throw, so it is shown only when
                        // absent.
                        if (!updateBottomSheet.isAdded) updateBottomSheet.show(
                            supportFragmentManager,
                            "updateInAppFragment"
                        )
                    } else {
                        Log.d("IniUpdate", "No update is allowed")
                    }
                }
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    // Skips the sheet and goes straight back into the immediate flow the app had
                    // already started.
                    startImmediateUpdate(appUpdateInfo)
                }
                else -> {
                    Log.d(
                        "IniUpdate",
                        "No op ${appUpdateInfo.updateAvailability()}"
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so events posted while the activity is stopped do not
        // reach its subscribers.
        EventBus.getDefault().register(this)

        // Runs on every start, not only on creation, so returning to the screen refreshes the
        // header.
        callApi()
    }

    /**
     * An open drawer is closed first; otherwise the confirm dialog appears, and the activity only
     * finishes through its "Ya" action.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            alert?.show(this)
        }
    }

    override fun onResume() {
        super.onResume()

        // Rechecks on every resume so that a download finished while the activity was in the
        // background still leads to the install offer.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(playServiceExecutor) { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same instance that onCreate registered.
        appUpdateManager.unregisterListener(listenerUpdate)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        Log.d("IniUpdate", "updateIMMEDIATE")
        // Passes this activity as the result host, so the flow's outcome returns with
        // IMMEDIATE_UPDATE_REQUEST_CODE.
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.IMMEDIATE,
            this,
            IMMEDIATE_UPDATE_REQUEST_CODE
        )
    }

    private fun startFlexibleUpdate(appUpdateInfo: AppUpdateInfo) {
        Log.d("IniUpdate", "updateFlexi")
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            AppUpdateType.FLEXIBLE,
            this,
            FLEXIBLE_UPDATE_REQUEST_CODE
        )
    }

    /**
     * Each screen item replaces the container with a new fragment instance, even when the current
     * screen is picked again. Logout opens a confirm dialog instead, and unknown ids do nothing.
     * The drawer is then closed, and returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                replaceFragment(DashboardFragment())
            }
            R.id.nav_laporan -> {
                replaceFragment(LaporanFragment())
            }
            R.id.nav_rekening -> {
                replaceFragment(RekeningFragment())
            }
            R.id.nav_skripsi -> {
                replaceFragment(SkripsiFragment())
            }
            R.id.nav_tugas_belajar -> {
                replaceFragment(TugasBelajarFragment())
            }
            R.id.nav_prestasi -> {
                replaceFragment(PrestasiFragment())
            }
            R.id.nav_quisioner -> {
                replaceFragment(QuisionerFragment())
            }
            R.id.nav_setting -> {
                replaceFragment(SettingFragment())
            }
            R.id.nav_privacy -> {
                replaceFragment(PrivacyAndPolicyFragment())
            }
            R.id.nav_logout -> {
                AlertViewExt(
                    "Peringatan",
                    "Apakah Anda Yakin?",
                    AlertStyle.DIALOG
                ).apply {
                    // "Ya" shows progress and sends the logout request; only the callbacks below
                    // hide the progress again.
                    addAction(AlertAction("Ya", AlertActionStyle.POSITIVE) {
                        showProgress(true)

                        mApiNetwork.doLogoutRequest(object : NetworkCallback.LogoutCallback {
                            override fun onSuccess() {
                                // The token is removed before the login screen starts; NEW_TASK
                                // with CLEAR_TASK drops every activity of the old task, so back
                                // cannot return here.
                                mSharedPref.edit().remove("token").apply()
                                startActivity(
                                    Intent(
                                        this@MainActivity,
                                        LoginActivity::class.java
                                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                )
                                finish()
                                showProgress(false)
                            }

                            // On failure the token is kept and the user stays on this screen with
                            // a toast.
                            override fun onError(err: ANError) {
                                showProgress(false)

                                Toast.makeText(
                                    this@MainActivity,
                                    "Terjadi Kesalahan Periksa Koneksi Anda Atau Silahkan Hubungi Admin",
                                    Toast.LENGTH_SHORT
                                ).show()


                            }
                        })
                    })
                    // The negative action has an empty handler, so choosing it runs nothing here.
                    addAction(AlertAction("Tidak", AlertActionStyle.NEGATIVE) {})
                    show(this@MainActivity)
                }
            }
            R.id.nav_profile -> {
                replaceFragment(ProfileFragment())
            }
            R.id.nav_ijazah -> {
                replaceFragment(IjazahFragment())
            }
            else -> {

            }
        }
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Starts the immediate flow with the info stored by checkInAppUpdate; if that info was never
     * stored, the !! throws a NullPointerException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: UpdateEvent) {
        Log.d("ooooo", "IniUpdate")
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfoCustom!!,
            AppUpdateType.IMMEDIATE,
            this,
            IMMEDIATE_UPDATE_REQUEST_CODE
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInstallUpdateEvent(event: InstallUpdateEvent) {
        // Asks Play Core to install the downloaded update, which restarts the app, and then
        // removes this activity as an install-state listener.
        appUpdateManager.completeUpdate()
        appUpdateManager.unregisterListener(this)
    }

    private fun applyFontToMenuItem(mi: MenuItem) {
        // The font asset is loaded again for every menu item this is called on.
        val font = Typeface.createFromAsset(assets, "fonts/HelveticaNowText-Bold.ttf")
        val mNewTitle = SpannableString(mi.title)
        // The span covers the whole title, so for a nine-letter title the range is 0 to 9.
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        mi.title = mNewTitle
    }

    private fun onPermissionDeniedDialog() {

        // The sheet appears only when all three permissions are denied and it is not already
        // there (restored with the saved state). If any one of them is granted, nothing is shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED &&
            supportFragmentManager.findFragmentByTag("bottomPermission") == null
        ) {
            // Non-cancelable, so neither back nor a tap outside closes the sheet.
            val customBottomSheetDialogFragment = PermissionBottomSheet()
            customBottomSheetDialogFragment.isCancelable = false
            customBottomSheetDialogFragment.show(
                supportFragmentManager,
                "bottomPermission"
            )
        }
    }

    /**
     * No addToBackStack, so back never returns to the previous screen; it goes to the exit dialog
     * instead, and commit runs asynchronously.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Used only for the first screen, when the container is still empty.
     */
    private fun addFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.fragment, fragment)
        fragmentTransaction.commit()
    }

    private fun alertBackPressedInit() {
        alert = AlertViewExt(
            "Peringatan",
            "Apakah Anda Ingin Keluar Dari Aplikasi Ini?",
            AlertStyle.DIALOG
        )
        alert?.addAction(AlertAction("Ya", AlertActionStyle.POSITIVE) {
            // Calls the base implementation, which bypasses this class's override so the dialog is
            // not shown again and the activity can finish.
            super.onBackPressed()
        })
        alert?.addAction(AlertAction("Tidak", AlertActionStyle.NEGATIVE) {})
    }

    private fun toolbarInit() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        contextOfApplication = applicationContext
    }

    private fun drawerInit() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle ties the drawer to the toolbar's menu button, and syncState sets its icon to
        // match the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        val header = navigationView.getHeaderView(0)
        val nav_Menu = navigationView.menu
        navigationView.setNavigationItemSelectedListener(this)
        // Walks the menu only two levels deep: items inside a submenu get the font first, then the
        // item itself.
        for(i in 0 until nav_Menu.size()){
            val item = nav_Menu.getItem(i)
            //if you have submenu
            val subMenu = item.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)

                }
            }
            applyFontToMenuItem(item)
        }
        img_foto = header.findViewById(R.id.img_foto)
        tv_nama = header.findViewById(R.id.text_nama)
        tv_regis = header.findViewById(R.id.text_regis)

        // The tugas belajar item is shown only for users whose saved "jenis" is exactly "Pegawai
        // Pelbelor". A missing value reads as an empty string and leaves the item as it is.
        if (mSharedPref.getString("jenis", "").equals("Pegawai Pelbelor")) {
            // The !! throws if the menu has no nav_tugas_belajar item.
            nav_Menu.findItem(R.id.nav_tugas_belajar)!!.isVisible = true
        }
    }

    /**
     * Loads the profile into the drawer header. A null payload or an error leaves the header with
     * the values it already had.
     */
    private fun callApi() {

        mApiNetwork.doProfileRequest(object :
            NetworkCallback.BaseResponseCallback<UserModel> {
            override fun onSuccess(data: UserModel?) {
                data?.let {
                    // toString() turns a null name into the text "null", and capitalize()
                    // uppercases only the first character, so "abc def" becomes "Abc def".
                    tv_nama?.text = it.namaLengkap.toString().capitalize()
                    // A missing registration number is shown as "-".
                    tv_regis?.text = it.noRegister ?: "-"

                    // Glide rejects loads for a destroyed activity, so no image is requested once
                    // the activity is finishing.
                    if (!isFinishing) {
                        GlideApp.with(this@MainActivity)
                            .load(it.fotoFile)
                            .into(img_foto!!)
                    }
                }
            }

            override fun onError(err: ANError) {

            }
        })

    }

    private fun showUpdateSnackbar() {
        // All three DOWNLOADED paths end here, handing the sheet the "Install Update" label
        // through setAppManager.
        updateBottomSheet.setAppManager("Install Update")
    }

    override fun onStateUpdate(state: InstallState) {
        state?.let {
            // Uses the same DOWNLOADED check as listenerUpdate and onResume, so any of the three
            // may update the sheet.
            if (it.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar()
            }
        }
    }
}
