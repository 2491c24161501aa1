/*
 * Shows a local HTML page in a WebView, with a button that opens a gallery-only image picker. The
 * picked image's Uri is streamed to a remote body-segmentation service on an IO coroutine. The
 * returned image URL and the original Uri are then passed as "new" and "old" in a Bundle to
 * shangseFragment. A SpinKitView spinner is shown before the upload and hidden on the main thread
 * on both success and failure. spinKitView is assigned only in onViewCreated, so showLoading and
 * hideLoading must not run before it.
 */
package com.gallabex.zhengjianzhao.page1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.aliyun.imageseg20191230.Client
import com.aliyun.imageseg20191230.models.SegmentBodyAdvanceRequest
import com.aliyun.tea.TeaModel
import com.aliyun.teaopenapi.models.Config
import com.aliyun.teautil.Common
import com.aliyun.teautil.models.RuntimeOptions
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.ybq.android.spinkit.SpinKitView
import com.gallabex.zhengjianzhao.MainActivity
import com.gallabex.zhengjianzhao.R
import com.gallabex.zhengjianzhao.databinding.FragmentHomeBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class HomeFragment : Fragment() {
    private var _binding: FragmentHomeBinding? = null

    /**
     * Only picks the fallback for usageCount when no value is stored: 100 when true, 50 otherwise.
     * Nothing in this class sets it.
     */
    var payed: Boolean = false

    // This property is only valid between onCreateView and
// onDestroyView.
    private val binding get() = _binding!!

    private lateinit var homeViewModel: HomeViewModel

    /**
     * Limits picks to PNG and JPEG gallery images, compressed toward 2000 KB and at most 2000x2000
     * px. The built intent is launched through startForProfileImageResult rather than started
     * directly.
     */
    private fun launchPicker() {
        ImagePicker.with(this)
            .compress(2000) // 压缩图片
            .maxResultSize(2000, 2000) // 最大尺寸
            .galleryOnly()
            .galleryMimeTypes( // 可选格式
                mimeTypes = arrayOf(
                    "image/png",
                    "image/jpg",
                    "image/jpeg"
                )
            )
            .createIntent { intent ->
                startForProfileImageResult.launch(intent)
            }
    }

    /**
     * Registered in a property initializer so registration happens before the fragment is started,
     * which the Activity Result API requires.
     */
    private val startForProfileImageResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val data = result.data
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // 确保data和data.data不为null
                    val uri: Uri = checkNotNull(data?.data)
                    uploadImage(uri) { url ->
                        val bundle = Bundle().apply {
                            putString("old", uri.toString()) // 传递 Uri
                            putString("new", url) // 传递 url
                        }
                        // Runs on the main thread, from inside uploadImage's callback, and only
                        // after a successful upload.
                        findNavController().navigate(R.id.shangseFragment, bundle)


                    }

                }

                // ImagePicker.getError reads the error message the picker put into the result
                // data.
                ImagePicker.RESULT_ERROR -> {
                    // 处理错误
                    Toast.makeText(
                        requireContext(),
                        ImagePicker.getError(data),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                else -> {
                    // 处理取消操作
                    Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }

    /**
     * The callback is invoked only on success, on the main thread, before the spinner is hidden.
     * Any exception skips the callback and shows a toast instead.
     */
    private fun uploadImage(uri: Uri, callback: (String) -> Unit) {
        showLoading()
        // Tied to the fragment's lifecycle, so a destroyed fragment drops the result.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val config = Config()
                    .setAccessKeyId("YOUR_ACCESS_KEY_ID")
                    .setAccessKeySecret("YOUR_ACCESS_KEY_SECRET")

                config.endpoint = "imageseg.cn-shanghai.aliyuncs.com"

                val client = Client(config)

                // 将 Uri 转换为 InputStream
                val inputStream = requireActivity().contentResolver.openInputStream(uri)


                val segmentBodyAdvanceRequest = SegmentBodyAdvanceRequest()
                    .setImageURLObject(inputStream) // 设置输入流
                val runtime = RuntimeOptions()

                // 调用人像分割API
                val segmentBodyAdvanceResponse =
                    inputStream.use { client.segmentBodyAdvance(segmentBodyAdvanceRequest, runtime) }
                // The response is turned into a map and then into JSON text so the URL can be read
                // by the path body.Data.ImageURL. If any key is missing, a JSONException is
                // thrown, which ends up in the catch block and its toast.
                val jsonString: String = Common.toJSONString(
                    TeaModel.buildMap(segmentBodyAdvanceResponse)
                )

                val jsonObject = JSONObject(jsonString)
                val bodyObject = jsonObject.getJSONObject("body")
                val dataObject = bodyObject.getJSONObject("Data")
                val imageUrl = dataObject.getString("ImageURL")

                // Switches to Main because the callback navigates and hideLoading changes view
                // visibility.
                withContext(Dispatchers.Main) {
                    Log.d("shangse", "调用成功，图片URL：" + imageUrl)
                    callback(imageUrl)

                    hideLoading()


                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("shangse", e.toString())

                // Also on Main, so the spinner is hidden and the toast shown from the UI thread.
                withContext(Dispatchers.Main) {
                    hideLoading() // 在出现异常时隐藏 Spin Kit View
                    Toast.makeText(
                        requireActivity(),
                        "图片不符合要求，请选择有人像的jpg、png图片",
                        Toast.LENGTH_SHORT
                    ).show()

                }
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)

        // The observer body is empty, so the ViewModel's text never reaches the screen.
        homeViewModel.text.observe(viewLifecycleOwner) {
        }


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sharedPreferences =
            requireActivity().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE)
        // A stored value wins over the default. With nothing stored and payed false, usageCount
        // logs 50.
        val usageCount = sharedPreferences.getInt("usageCount", if (payed) 100 else 50)
        Log.d("aaa", usageCount.toString())

        val webView = view.findViewById<WebView>(R.id.yourWebView)


        // 启用 JavaScript
        webView.settings.javaScriptEnabled = true
        // This is the only assignment of spinKitView, so the upload path depends on this view
        // having been created.
        spinKitView = view.findViewById(R.id.spin_kit) // 通过 view 查找 SpinKitView

        // 加载本地 HTML 文件
        webView.loadUrl("file:///android_asset/json/yasuo/index3.html")

        val button = view.findViewById<Button>(R.id.yourButton)
        button.setOnClickListener {
            launchPicker()

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the binding getter throws, rather than leaking a dead view,
        // after the view is destroyed.
        _binding = null
    }

    private lateinit var spinKitView: SpinKitView


    private fun showLoading() {
        spinKitView.visibility = View.VISIBLE
    }

    internal fun hideLoading() {
        spinKitView.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideBottomNavigationView() // 隐藏底部导航视图
        // The bar is hidden first and shown again only when isShowing() is false. It therefore
        // stays hidden only when isShowing() returns true.
        if (!(activity as MainActivity).isShowing()) {
            (activity as MainActivity).showBottomNavigationView() // 恢复显示底部导航视图
        }
    }

}
