/*
 * Renders MainActivity's first screen with Robolectric's native graphics and saves it as a PNG for
 * inspection.
 */
package com.gallabex.zhengjianzhao

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/** The start: launches MainActivity under Robolectric and writes its first screen to target/start.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val view = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // After setup() the decor view has its laid-out size. createBitmap throws if the width or
        // height is 0.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist. PNG is lossless, so the quality value
        // has no effect.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
