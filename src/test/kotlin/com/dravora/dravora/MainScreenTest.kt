package com.dravora.dravora

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() {
        Stand.server
    }

    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.yazi).text.toString() }

    @Test
    fun mainScreenShowsBothCategoryGroupsFromTheServer() {
        val activity = Robolectric.buildActivity(Dravora::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcyy)
        Stand.waitFor("categories") { list.adapter != null }
        assertEquals(listOf("Lise 1. Sınıf", "Lise 2. Sınıf"), names(list))
        assertEquals(listOf("Eski Müfredat", "Deneme Sınavları"), names(activity.findViewById(R.id.rcyyx)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.kaldirilan).visibility)
    }
}
