/*
 * Shows one privacy policy, fetched over the network, inside a WebView. newInstance stores a
 * language code under "type_lang", and onViewCreated reads it back to choose the Indonesian or
 * English request on mApiNetwork. Each request is started inside doAsync. Its callbacks switch to
 * the main thread through uiThread. On success the WebView is shown, the progress bar and error
 * view are hidden, and the returned HTML is loaded. On failure the progress bar is hidden and the
 * error view shows a message in the matching language.
 */
package com.pelbelor.bu.report.fragment.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.androidnetworking.error.ANError
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.base.BaseFragment
import com.pelbelor.bu.report.model.PrivacyPolicyModel
import com.pelbelor.bu.report.network.NetworkCallback
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PrivacyFragment : BaseFragment() {
    /**
     * These stay null until onViewCreated runs, which is why the callbacks reach them through ?.
     * calls.
     */
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    private var errorView: LinearLayout? = null
    private var textViewError: TextView? = null

    companion object {
        /**
         * The code is kept in the arguments bundle, where onViewCreated reads it back under the
         * same key.
         */
        fun newInstance(type: Int): PrivacyFragment {
            val bundle = Bundle()
            bundle.putInt("type_lang", type)
            val fragment = PrivacyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.privacy_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webview)
        progressBar = view.findViewById(R.id.progress_privacy)
        errorView = view.findViewById(R.id.layout_error_connection)
        textViewError = view.findViewById(R.id.text_error_connection)
        val webSettings = webView?.settings
        // Pinch zoom works without showing the on-screen zoom buttons, and DOM storage is turned
        // on for the loaded page.
        webSettings?.setBuiltInZoomControls(true)
        webSettings?.setDisplayZoomControls(false)
        webSettings?.setDomStorageEnabled(true)
        // type_lang 0 loads the Indonesian policy, anything else the English one
        if (arguments?.getInt("type_lang", 0) == 0) {
            // Only the request call runs on the background thread. The view changes are sent back
            // through uiThread.
            doAsync {
                mApiNetwork.doGetPrivacyIndonesiaRequest(object :
                    NetworkCallback.BaseResponseCallback<PrivacyPolicyModel> {
                    override fun onSuccess(data: PrivacyPolicyModel?) {
                        uiThread {
                            webView?.setVisibility(View.VISIBLE)
                            progressBar?.setVisibility(View.GONE)
                            errorView?.setVisibility(View.GONE)
                            // The model's data field is loaded as an HTML string. The charset is
                            // carried in the MIME type.
                            webView?.loadData(data?.data, "text/html; charset=utf-8", "")
                        }
                    }

                    override fun onError(err: ANError) {
                        uiThread {
                            // The failure path changes only the progress bar and the error view.
                            // It leaves the WebView's visibility as it was.
                            progressBar?.setVisibility(View.GONE)
                            errorView?.setVisibility(View.VISIBLE)
                            textViewError?.setText(R.string.error_connection_id)
                        }
                    }

                })
            }
        } else {
            // This follows the same flow as the Indonesian branch, but uses the English endpoint.
            doAsync {
                mApiNetwork.doGetPrivacyEnglishRequest(object :
                    NetworkCallback.BaseResponseCallback<PrivacyPolicyModel> {
                    override fun onSuccess(data: PrivacyPolicyModel?) {
                        uiThread {
                            webView?.setVisibility(View.VISIBLE)
                            progressBar?.setVisibility(View.GONE)
                            errorView?.setVisibility(View.GONE)
                            webView?.loadData(data?.data, "text/html; charset=utf-8", "")
                        }
                    }

                    override fun onError(err: ANError) {
                        uiThread {
                            progressBar?.setVisibility(View.GONE)
                            errorView?.setVisibility(View.VISIBLE)
                            // The error text uses the English string, matching the page's
                            // language.
                            textViewError?.setText(R.string.error_connection_en)
                        }
                    }

                })
            }
        }
    }
}
