/*
 * Checks how ModuleActivity resolves its "fragmentName" extra. A real fragment class ends up in
 * the content view together with its chart. A name that matches no class leaves the content view
 * empty and the activity running.
 */
package com.dravonia.zhihuitou.base

import android.content.Intent
import android.os.Looper
import com.dravonia.zhihuitou.map.MinuteChartFragment
import com.dravonia.zhihuitou.map.MinuteChartView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModuleActivityTest {
    /**
     * Sets only "fragmentName", so the chart gets no data; idle() runs the tasks already queued
     * without advancing the clock.
     */
    private fun start(fragmentName: String): ModuleActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ModuleActivity::class.java)
            .putExtra("fragmentName", fragmentName)
        val activity = Robolectric.buildActivity(ModuleActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun showsTheNamedFragment() {
        val fragment = start(MinuteChartFragment::class.java.name).fragmentManager.findFragmentById(android.R.id.content)
        assertTrue(fragment is MinuteChartFragment)
        // The view is the chart built in onCreateView, reached through the fragment rather than
        // the view tree.
        assertTrue(fragment!!.view is MinuteChartView)
    }

    @Test
    fun aNameOfNoClassShowsNothingAndKeepsRunning() {
        val activity = start("com.dravonia.zhihuitou.map.NoSuchFragment")
        assertNull(activity.fragmentManager.findFragmentById(android.R.id.content))
        // Both flags are checked, so neither a finish() call nor a destroy during setup passes.
        assertFalse(activity.isFinishing || activity.isDestroyed)
    }
}
