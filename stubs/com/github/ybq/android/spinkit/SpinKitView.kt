// Stand-in for com.github.ybq:Android-SpinKit, which no registry here serves: a loading spinner view,
// drawn by the platform's indeterminate ProgressBar.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class SpinKitView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
