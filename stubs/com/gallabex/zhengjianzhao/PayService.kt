// Stand-in for the payment service, which is not rebuilt here: it answers unpaid.
// Only a test's own call may set answerPaid.
package com.gallabex.zhengjianzhao

import androidx.annotation.VisibleForTesting

object PayService {

    @VisibleForTesting
    var answerPaid = false

    fun pay(): Boolean = answerPaid
}
