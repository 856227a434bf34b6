/*
 * Common base type for fragments that BaseActivity places into its content view.
 */
package com.dravonia.zhihuitou.base

import android.app.Fragment

abstract class BaseFragment : Fragment()
