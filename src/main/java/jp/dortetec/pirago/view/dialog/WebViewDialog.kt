/*
 * Dialog that shows one web page in a WebView and hides a progress bar once that page finishes
 * loading. newInstance puts the URL in the arguments, and handleArgument copies it into url.
 * initData then sets up the WebView, attaches the client and loads url; the close icon only
 * dismisses. The client blocks every navigation the page starts, so the user stays on the first
 * page.
 */
package jp.dortetec.pirago.view.dialog

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import jp.dortetec.pirago.R
import jp.dortetec.pirago.commons.base.BaseNormalDialog

class WebViewDialog : BaseNormalDialog() {
    private var url = ""
    override fun getLayoutId(): Int {
        return R.layout.dialog_term_of_use
    }

    override fun handleArgument(arguments: Bundle?) {
        if (arguments != null) {
            // A missing key yields the empty default, the same value url holds when no arguments
            // are given.
            url = arguments.getString(KEY_URL, "")
        }
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.btnClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })
    }

    override fun initData() {
        requireView().findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        requireView().findViewById<WebView>(R.id.webView).isHorizontalScrollBarEnabled = false

        val webSettings: WebSettings = requireView().findViewById<WebView>(R.id.webView).settings
        // JavaScript is turned on, and scripts may open windows without a user gesture.
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true

        webSettings.setAppCacheEnabled(true)
        // Together with useWideViewPort, this zooms the page out so its full width fits the
        // dialog.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Returning true cancels each link or redirect the page triggers. The initial loadUrl
            // call does not pass through here.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The dialog may already be closed when loading finishes
                val progressbar = this@WebViewDialog.view?.findViewById<ProgressBar>(R.id.progressBar)
                progressbar?.visibility = View.GONE
                super.onPageFinished(view, url)
            }
        }
        // Loading starts only after the client is set, so onPageFinished runs for this load.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    companion object {
        @JvmStatic
        val TAG = "TermOfUseDialog"
        @JvmStatic
        val KEY_URL = "KEY_URL_XXX"
        /**
         * The URL is stored under KEY_URL for handleArgument to read.
         */
        fun newInstance(url: String): WebViewDialog {
            val args = Bundle()
            val fragment = WebViewDialog()
            args.putString(KEY_URL, url)
            fragment.arguments = args
            return fragment
        }
    }
}
