/*
 * Shows a list of semesters fetched from the network, with a progress indicator and an error
 * layout. onViewCreated builds the view around an empty ListSemesterModel. onStart then calls
 * getApi, and the refresh button calls it again. Each response either replaces the adapter's items
 * or switches to the error layout, and both paths turn progress off.
 */
package com.pelbelor.bu.report.fragment.laporan

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.error.ANError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.helper.Helpers
import com.pelbelor.bu.report.model.ListSemesterModel
import com.pelbelor.bu.report.network.NetworkCallback

class LaporanFragment : BaseFragment() {
    /**
     * Holds the latest model; it starts empty in onViewCreated and is replaced only by a non-null
     * response.
     */
    private var listSemesterModel : ListSemesterModel? = null
    private var adapter: LaporanSemesterAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var errorLayout: ViewGroup? = null
    private var btnRefresh: FloatingActionButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_laporan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Progress stays on until the getApi call from onStart reports back.
        showProgress(true)
        listSemesterModel = ListSemesterModel()
        errorLayout = view.findViewById(R.id.include)
        btnRefresh = view.findViewById(R.id.refresh_laporan)
        recyclerView = view.findViewById(R.id.recy_laporan)
        adapter = LaporanSemesterAdapter(listSemesterModel)
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.isNestedScrollingEnabled = false
        recyclerView?.setHasFixedSize(true)
        // Turns progress on before each repeated request; the response callbacks turn it off
        // again.
        btnRefresh!!.setOnClickListener {
            showProgress(true)
            getApi()
        }
    }

    private fun getApi(){
        mApiNetwork.doListSemesterRequest(object : NetworkCallback.BaseResponseCallback<ListSemesterModel?> {
            override fun onSuccess(data: ListSemesterModel?) {
                // A null payload keeps the current rows but still clears the error layout.
                if(data!=null) {
                    listSemesterModel = data
                    adapter?.replaceItems(listSemesterModel!!)
                }
                showProgress(false)
                showErrorLayout(false)
            }

            override fun onError(err: ANError?) {
                showErrorLayout(true)
                try {
                    // The cast throws when the fragment has no activity, so the catch keeps an
                    // error that arrives late from crashing.
                    Helpers.showErrorAlert(activity as Activity)
                }catch (e: Exception){
                    e.printStackTrace()
                }
                showProgress(false)
            }
        })
    }

    /**
     * Shows either the error layout or the list, never both at once.
     */
    private fun showErrorLayout(isError: Boolean) {
        if(isError){
            errorLayout?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }else{
            errorLayout?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the fragment reloads the list.
        getApi()
    }
}
