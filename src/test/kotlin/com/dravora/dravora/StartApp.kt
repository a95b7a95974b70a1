package com.dravora.dravora

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start: the app as its users start it, under its host Robolectric, against the API
 * stand-in. Run alone with -Dtest=StartApp; prints the main screen and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("API stand-in: " + Stand.server.url)
        val context = RuntimeEnvironment.getApplication()
        // Falls back to a bare MAIN intent when the package manager has no launch intent for the
        // package.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent(Intent.ACTION_MAIN)
        val activity = Robolectric.buildActivity(Dravora::class.java, launch).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcyy)
        Stand.waitFor("the main screen") { list.adapter != null }
        // Both category lists use the same row layout, so one loop reads the title view of each.
        for (id in intArrayOf(R.id.rcyy, R.id.rcyyx)) {
            val rows = activity.findViewById<RecyclerView>(id)
            for (i in 0 until rows.childCount) println("Kategori: " + rows.getChildAt(i).findViewById<TextView>(R.id.yazi).text)
        }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        for (i in 0 until menu.size()) println("Menü: " + menu.getItem(i).title)
        val root = activity.window.decorView
        // Native graphics mode makes the decor view's draw fill this bitmap with real pixels at
        // the window's laid-out size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        val file = File("target/main-screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Ekran görüntüsü: " + file.absolutePath)
    }
}
