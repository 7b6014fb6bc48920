/*
 * Lifecycle shared by all network adapters: set or clear the load listener, call load, and destroy
 * when done.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

/**
 * An ad of one network that loads and reports to its load listener once.
 */
interface Loadable {
    fun setLoadListener(loadListener: AdapterLoadListener?)
    fun load()
    fun destroy()
}
