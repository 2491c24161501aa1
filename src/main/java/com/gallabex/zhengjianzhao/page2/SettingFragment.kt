/*
 * Shows a settings screen whose three cards all open the same yinsiFragment destination. Each card
 * passes a different "canshu" string so that screen knows which page to load. A close button goes
 * back through the activity's back handling. Every time the fragment starts, it asks MainActivity
 * to hide the bottom navigation bar.
 */
package com.gallabex.zhengjianzhao.page2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.zhengjianzhao.MainActivity
import com.gallabex.zhengjianzhao.R

class SettingFragment : Fragment() {

    private lateinit var yinsiCardView: CardView
    private lateinit var xieyiCardView: CardView
    private lateinit var fankuiCardView: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)

        yinsiCardView = view.findViewById(R.id.yinsi_card)
        xieyiCardView = view.findViewById(R.id.xieyi_card)
        fankuiCardView = view.findViewById(R.id.fankui_card)

        // Each click builds a fresh Bundle. This card passes "yinsi"; the other two cards pass
        // "xieyi" and "fankui" under the same key, and YinsiFragment turns that value into an
        // asset file name.
        yinsiCardView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("canshu", "yinsi")
            Log.d("mmm", "yinsi")
            findNavController().navigate(R.id.yinsiFragment, bundle)

        }

        xieyiCardView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("canshu", "xieyi")
            findNavController().navigate(R.id.yinsiFragment, bundle)
        }
        fankuiCardView.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("canshu", "fankui")
            findNavController().navigate(R.id.yinsiFragment, bundle)
        }

        val closeButton: Button = view.findViewById(R.id.third_close_button2)
        closeButton.setOnClickListener {
            // This goes through the activity's back handling rather than the NavController, so any
            // back behaviour MainActivity defines also applies here.
            requireActivity().onBackPressed()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        (activity as MainActivity).hideBottomNavigationView()
    }
}
