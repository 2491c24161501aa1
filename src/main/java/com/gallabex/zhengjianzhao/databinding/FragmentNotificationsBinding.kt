package com.gallabex.zhengjianzhao.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gallabex.zhengjianzhao.R

/**
 * What view binding generates for fragment_notifications, as far as the code uses it.
 */
class FragmentNotificationsBinding private constructor(val root: View) {
    companion object {
        /**
         * With attachToParent false, the parent only supplies layout params and root is the
         * inflated layout.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentNotificationsBinding(inflater.inflate(R.layout.fragment_notifications, parent, attachToParent))
    }
}
