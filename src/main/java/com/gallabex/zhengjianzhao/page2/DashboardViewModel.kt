/*
 * Holds a fixed dashboard string in a private MutableLiveData and exposes it to observers as
 * read-only LiveData.
 */
package com.gallabex.zhengjianzhao.page2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is dashboard Fragment"
    }
    val text: LiveData<String> = _text
}
