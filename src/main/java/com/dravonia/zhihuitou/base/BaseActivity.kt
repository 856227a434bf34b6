package com.dravonia.zhihuitou.base

import android.app.Activity
import android.os.Bundle

abstract class BaseActivity : Activity() {
    /**
     * Called once per onCreate; the fragment returned replaces whatever the content view held.
     */
    abstract fun getFragment(): BaseFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment fills the content view; with none, the screen stays empty.
        getFragment()?.let {
            // commit() is queued on the main looper, so the tests idle it before looking the
            // fragment up.
            fragmentManager.beginTransaction().replace(android.R.id.content, it).commit()
        }
    }
}
