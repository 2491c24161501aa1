/*
 * Shows two images taken from the fragment's arguments: "old" is parsed as a Uri into an
 * ImageView, and "new" is loaded as a URL into a WebView. The bottom bar is hidden each time the
 * screen starts.
 */
package com.gallabex.zhengjianzhao.page1

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.gallabex.zhengjianzhao.MainActivity
import com.gallabex.zhengjianzhao.R

/**
 * Result screen: the picked image ("old") beside the segmented result ("new") from HomeFragment.
 */
class ShangseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_shangse, container, false)
        // requireArguments throws IllegalStateException if this screen was opened without an
        // arguments bundle.
        view.findViewById<ImageView>(R.id.old_image).setImageURI(Uri.parse(requireArguments().getString("old")))

        val webView = view.findViewById<WebView>(R.id.new_webview)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(requireArguments().getString("new"))
        return view
    }

    /**
     * Hiding in onStart, not onCreateView, applies it again each time the screen becomes visible,
     * including on return from the background.
     */
    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideBottomNavigationView()
    }
}
