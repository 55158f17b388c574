/*
 * Loads PrestasiModel entries from mApiNetwork and shows them in a RecyclerView, reloading them on
 * each onStart, on the refresh button and after a delete. initRecy creates the adapter with an
 * empty list, and getAllPrestasi later fills it through replaceData or swaps the list for an error
 * layout. The adapter's click callback either opens PrestasiFormActivity to edit an entry or
 * confirms and deletes it. initRecy runs in onViewCreated, before the first load in onStart, so
 * the lateinit mAdapter is set before any load callback uses it.
 */
package com.pelbelor.bu.report.fragment.prestasi

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.error.ANError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.irozon.alertview.AlertActionStyle
import com.irozon.alertview.AlertStyle
import com.irozon.alertview.objects.AlertAction
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.custom.AlertViewExt
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.model.PrestasiModel
import com.pelbelor.bu.report.model.ResponsePrestasiModel
import com.pelbelor.bu.report.model.ResponseSavePrestasiModel
import com.pelbelor.bu.report.network.NetworkCallback

class PrestasiFragment : BaseFragment() {
    private lateinit var mAdapter: PrestasiAdapter
    /**
     * Holds the list from the last successful load; each load replaces it and never merges into
     * it.
     */
    private var mPrestasiModel: List<PrestasiModel> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.prestasi_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        initRecy()
        // Without this, onCreateOptionsMenu is never called and the add action does not appear.
        setHasOptionsMenu(true)
        requireView().findViewById<FloatingActionButton>(R.id.refresh_prestasi).setOnClickListener {
            getAllPrestasi()
        }
    }

    override fun onStart() {
        super.onStart()
        // Loading here rather than in onViewCreated also refreshes the list on return from
        // PrestasiFormActivity, so added or edited entries appear.
        getAllPrestasi()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_prestasi, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_prestasi -> {
                // A plain intent, unlike the edit case, which passes EDIT, DATA_EDIT and ID_DATA.
                startActivity(Intent(activity, PrestasiFormActivity::class.java))
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initRecy() {

        val emptyList: List<PrestasiModel> = mutableListOf()

        // The callback gets the entry id, an action type and the model; type 0 edits, type 1
        // deletes, and any other type does nothing.
        mAdapter = PrestasiAdapter(
            emptyList, activity as AppCompatActivity
        ) { id, type, prestasiModel ->
            when (type) {
                // edit the selected entry
                0 -> {
                    startActivity(
                        Intent(activity, PrestasiFormActivity::class.java)
                            .putExtra(PrestasiFormActivity.EDIT, true)
                            .putExtra(PrestasiFormActivity.DATA_EDIT, prestasiModel)
                            .putExtra(PrestasiFormActivity.ID_DATA, id)
                    )
                }

                // ask for confirmation, then delete the selected entry
                1 -> {
                    val alertView = AlertViewExt(
                        "Peringatan",
                        "Apakah anda yakin",
                        AlertStyle.DIALOG,
                    )
                    // Confirming shows progress until the delete callback arrives.
                    alertView.addAction(AlertAction("Ya", AlertActionStyle.POSITIVE) {
                            showProgress(true)

                            mApiNetwork.doDeletePrestasi(id,
                                object : NetworkCallback.BaseResponseCallback<ResponseSavePrestasiModel> {
                                    override fun onSuccess(data: ResponseSavePrestasiModel?) {
                                        showProgress(false)
                                        // Nothing more once the user has left the screen.
                                        if (view == null) return
                                        // Falls back to a fixed message when the response or its
                                        // message is null.
                                        Snackbar.make(
                                            requireView().findViewById(R.id.parent_prestasi_fragment),
                                            data?.message ?: "Prestasi Berhasil Dihapus",
                                            Snackbar.LENGTH_LONG
                                        ).show()

                                        // Reloads the whole list from the server instead of
                                        // removing the row locally, so the list matches the
                                        // server's current state.
                                        getAllPrestasi()
                                    }

                                    override fun onError(anError: ANError?) {
                                        showProgress(false)
                                        anError?.printStackTrace()
                                        try {
                                            // An IllegalArgumentException from showing the alert
                                            // is only logged, so it does not crash the network
                                            // callback.
                                            Helpers.showErrorAlert(activity)
                                        } catch (e: IllegalArgumentException) {
                                            e.printStackTrace()
                                        }
                                    }

                                })
                        })
                    // The negative action has an empty body, so it does nothing beyond what the
                    // dialog itself does.
                    alertView.addAction(AlertAction("Tidak", AlertActionStyle.NEGATIVE) {

                        })
                    alertView.show(activity as AppCompatActivity)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recy_prestasi).apply {
            adapter = mAdapter
            setHasFixedSize(true)
            // Disabling nested scrolling hands scroll handling to the surrounding layout.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
        }
    }

    internal fun getAllPrestasi() {
        showProgress(true)

        mApiNetwork.doGetPrestasi(
            object : NetworkCallback.BaseResponseCallback<ResponsePrestasiModel> {
                override fun onSuccess(data: ResponsePrestasiModel?) {
                    showProgress(false)
                    // The response can arrive after the view is destroyed, and requireView in
                    // showErrorLayout would then throw.
                    if (view == null) return
                    showErrorLayout(false)
                    // The !! needs a non-null response with a non-null data list; otherwise a
                    // NullPointerException is thrown here, before the list is stored.
                    mAdapter.replaceData(data?.data!!)
                    mPrestasiModel = data.data
                }

                override fun onError(anError: ANError?) {
                    showProgress(false)
                    // Same check as on success: skip view updates once the view is gone.
                    if (view == null) return
                    showErrorLayout(true)

                    try {
                        Helpers.showErrorAlert(activity)
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                }

            })
    }

    /**
     * Toggles the two views so that only one is visible: the error layout on failure, the list on
     * success.
     */
    private fun showErrorLayout(isError: Boolean) {
        if (isError) {
            requireView().findViewById<LinearLayout>(R.id.layout_error_laporan).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recy_prestasi).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_error_laporan)?.visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.recy_prestasi).visibility =
                View.VISIBLE
        }

    }
}
