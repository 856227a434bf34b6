/*
 * Hosts a fragment whose class name comes from the "fragmentName" intent extra, building it by
 * reflection once and reusing it; a missing extra or failed creation returns null and is retried.
 */
package com.dravonia.zhihuitou.base

class ModuleActivity : BaseActivity() {
    private var cachedFragment: BaseFragment? = null

    private fun createFragment(): BaseFragment? {
        if (cachedFragment == null) {
            try {
                cachedFragment = Class.forName(intent.getStringExtra("fragmentName")!!).newInstance() as BaseFragment
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return cachedFragment
    }

    override fun getFragment(): BaseFragment? {
        return createFragment()
    }
}
