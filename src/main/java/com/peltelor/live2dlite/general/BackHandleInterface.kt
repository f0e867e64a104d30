/*
 * Single callback that takes the selected BaseFragment and returns a Boolean.
 */
package com.peltelor.live2dlite.general

interface BackHandleInterface {
    fun onSelectedFragment(backHandleFragment: BaseFragment): Boolean
}
