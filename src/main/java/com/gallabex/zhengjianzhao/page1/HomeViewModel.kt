/*
 * Holds a fixed string in LiveData, exposed read-only for HomeFragment to observe.
 */
package com.gallabex.zhengjianzhao.page1

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
