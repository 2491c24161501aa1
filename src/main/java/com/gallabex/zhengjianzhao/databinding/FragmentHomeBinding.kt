package com.gallabex.zhengjianzhao.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gallabex.zhengjianzhao.R

/**
 * What view binding generates for fragment_home, as far as the code uses it.
 */
class FragmentHomeBinding private constructor(val root: View) {
    companion object {
        /**
         * With attachToParent true, LayoutInflater returns the parent, so root is then the parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent))
    }
}
