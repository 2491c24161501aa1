package com.gallabex.zhengjianzhao

import android.content.Context

/**
 * Small store over SharedPreferences; the metered tab keeps its paid flag "payed" here.
 */
object SharePayed {

    /**
     * Every call opens the same "SharePayed" file, so all keys share one store.
     */
    private fun preferences(context: Context) =
        context.getSharedPreferences("SharePayed", Context.MODE_PRIVATE)

    fun getString(key: String, context: Context): String? = preferences(context).getString(key, null)

    fun putString(key: String, value: String, context: Context) {
        // apply() updates memory at once, so a getString right after sees the new value.
        preferences(context).edit().putString(key, value).apply()
    }
}
