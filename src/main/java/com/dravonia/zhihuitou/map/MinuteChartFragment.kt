package com.dravonia.zhihuitou.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravonia.zhihuitou.base.BaseFragment

/**
 * Shows the Intent extra "precipitation2h" as a two-hour chart.
 */
class MinuteChartFragment : BaseFragment() {
    /**
     * Without the extra, the chart is still returned, just with no data set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The chart is the fragment's whole view, which ModuleActivityTest relies on.
        val chart = MinuteChartView(activity, null)
        // setData measures its bands from the view's height, so it waits for the first layout.
        activity.intent.getDoubleArrayExtra("precipitation2h")?.let { values ->
            chart.post { chart.setData(values.toList()) }
        }
        return chart
    }
}
