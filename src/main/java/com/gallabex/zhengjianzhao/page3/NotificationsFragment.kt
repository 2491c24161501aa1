/*
 * Runs a metered feature screen: a bundled HTML page loads into a WebView, and each button tap
 * spends one use from "usageCount" in the "APP_PREFERENCES" SharedPreferences. onCreateView reads
 * the paid state from SharePayed into the payed field, and onViewCreated relies on it for the
 * default quota and the tap rules, so that order matters. When the quota is used up, the tap
 * navigates to payFragment. The settings button opens SettingFragment.
 */
package com.gallabex.zhengjianzhao.page3

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.github.ybq.android.spinkit.SpinKitView
import com.gallabex.zhengjianzhao.MainActivity
import com.gallabex.zhengjianzhao.R
import com.gallabex.zhengjianzhao.SharePayed
import com.gallabex.zhengjianzhao.databinding.FragmentNotificationsBinding

class NotificationsFragment : Fragment() {

    private lateinit var spinKitView: SpinKitView
    private var _binding: FragmentNotificationsBinding? = null
    private lateinit var notificationsViewModel: NotificationsViewModel

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!
    /**
     * This is set only in onCreateView and is true exactly when the stored "payed" string equals
     * "1".
     */
    var payed = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        notificationsViewModel =
            ViewModelProvider(this).get(NotificationsViewModel::class.java)

        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        settingButton = root.findViewById(R.id.button_setting)
        settingButton.setOnClickListener {

            findNavController().navigate(R.id.action_navigation_notifications_to_settingFragment)
        }


        val ispayed = SharePayed.getString("payed", requireContext())
        Log.d("aaa", ispayed.toString())
        // Null, blank and any value other than "1" all count as unpaid.
        if (ispayed == null || ispayed.isBlank()) {
            Log.d("aaa", "没付费")
            payed = false
        }else if (ispayed == "1"){
            Log.d("aaa", "付费了")
            payed = true
        }else{
            Log.d("aaa", "没付费")
            payed = false
        }

        val sharedPreferences = requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
        var usageCount = sharedPreferences.getInt("usageCount", 0) // 从SharedPreferences获取当前剩余次数
        // A missing key reads as 0 here, so a paid user with no stored count, or with none left,
        // is refilled to 100. An unpaid user's count is left untouched.
        if (payed && usageCount<=0){
            val editor = sharedPreferences.edit()
            usageCount = 100
            editor.putInt("usageCount", usageCount)
            editor.apply()
        }


        notificationsViewModel.text.observe(viewLifecycleOwner) {
        }





        return root
    }

    @SuppressLint("MissingInflatedId", "SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sharedPreferences = requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
        // This default applies only when the key is absent: 100 when paid, 2 when unpaid. For a
        // paid user, onCreateView has already written a stored value.
        val initUsage=if (payed) 100 else 2
        var usageCount = sharedPreferences.getInt("usageCount", initUsage)

        val yourWebView: WebView = view.findViewById(R.id.yourWebView3)
        val yourButton: Button = view.findViewById(R.id.yourButton3)

        yourWebView.settings.javaScriptEnabled = true
        spinKitView = view.findViewById(R.id.spin_kit3)


        // 加载 HTML 或 URL
        yourWebView.loadUrl("file:///android_asset/json/yasuo/index3.html")

        // 设置按钮点击监听器
        yourButton.setOnClickListener {

            // Example for an unpaid user starting at the default 2: the first two taps store 1 and
            // then 0, and the third tap opens payFragment without writing anything.
            if (payed){
                if (usageCount <= 0) {

                    sharedPreferences.edit().apply()
                    // A paid user at zero is flagged unpaid by writing "0" and is sent to pay. The
                    // count stays at 0, so the next paid visit refills it to 100 in onCreateView.
                    SharePayed.putString("payed","0",requireContext())
                    findNavController().navigate(R.id.payFragment)
                }else{
                    val editor = sharedPreferences.edit()
                    usageCount -= 1
                    editor.putInt("usageCount", usageCount)
                    editor.apply()
                }
            }else{


                if (usageCount <= 0) {

                    findNavController().navigate(R.id.payFragment)
                }else{
                    val editor = sharedPreferences.edit()
                    usageCount -= 1
                    editor.putInt("usageCount", usageCount)
                    editor.apply()
                }
            }

            // This re-reads the persisted count so the captured local variable matches what was
            // stored after this tap.
            usageCount = sharedPreferences.getInt("usageCount", initUsage)

        }
    }

    private fun showLoading() {
        spinKitView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        spinKitView.visibility = View.GONE

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference lets the old view hierarchy be collected while the fragment
        // instance itself survives.
        _binding = null
    }

    private lateinit var settingButton: Button


    override fun onStart() {
        super.onStart()
        Log.d("mmm", "onStart onStart")
        // The bottom navigation is shown only when isShowing() returns false, which reverses the
        // hiding done by the settings and page screens.
        if (!(activity as MainActivity).isShowing()){
            (activity as MainActivity).showBottomNavigationView()
        }
    }
}
