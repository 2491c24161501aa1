/*
 * Displays a bundled local HTML page in a WebView, choosing the asset file from the "canshu"
 * argument set by the settings screen. A close button goes back, and the bottom navigation is
 * hidden while the fragment is started.
 */
package com.gallabex.zhengjianzhao.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import com.gallabex.zhengjianzhao.MainActivity
import com.gallabex.zhengjianzhao.R

class YinsiFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_yinsi, container, false)
        // Without arguments the WebView is never loaded and only the close button is wired.
        if (arguments!=null){
            val key = arguments?.getString("canshu")

            val webView = view.findViewById<WebView>(R.id.third_webview)

            webView.settings.allowFileAccess = true
            webView.settings.allowContentAccess = true
            webView.settings.javaScriptEnabled = true
            webView.loadUrl("file:///android_asset/json/${key}.html")

        }

        val closeButton: Button = view.findViewById(R.id.third_close_button)
        closeButton.setOnClickListener {
            activity?.onBackPressed()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        (activity as MainActivity).hideBottomNavigationView()
    }
}
