/*
 * Pay screen whose button asks PayService.pay() synchronously on each click. On true it stores
 * "payed" = "1" in SharePayed and pops back to the screen that opened it. On false it stays here
 * and shows a short toast.
 */
package com.gallabex.zhengjianzhao.page3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.gallabex.zhengjianzhao.MainActivity
import com.gallabex.zhengjianzhao.PayService
import com.gallabex.zhengjianzhao.R
import com.gallabex.zhengjianzhao.SharePayed

/**
 * Pay screen: once the payment service answers paid, the flag "payed" is stored and the metered tab
 * tops its uses up.
 */
class PayFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pay, container, false)
        view.findViewById<Button>(R.id.pay_button).setOnClickListener {
            if (PayService.pay()) {
                // apply() writes to disk later, but the in-memory value is already visible to any
                // following getString in this process, so the screen popped back to reads "1".
                SharePayed.putString("payed", "1", requireContext())
                // Returns to whichever destination navigated here. In the tests that is the
                // metered tab, which then reads 100 uses.
                findNavController().popBackStack()
            } else {
                Toast.makeText(requireContext(), "支付未完成", Toast.LENGTH_SHORT).show()
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).hideBottomNavigationView()
    }
}
