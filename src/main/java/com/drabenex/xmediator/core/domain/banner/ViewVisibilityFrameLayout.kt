/*
 * Reports whether the banner container can really be seen. It recomputes on window visibility
 * changes and on changes to its own or an ancestor's visibility, and publishes the result to a
 * StateFlow.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The banner's container. [visibilityFlow] is true while the view is shown in a visible window:
 * isShown alone stays true while the activity is stopped.
 */
internal class ViewVisibilityFrameLayout(context: Context) : FrameLayout(context) {
    /**
     * Starts false, so collectors see the container as hidden until the first callback; the
     * StateFlow drops repeats of the same value.
     */
    private val visible = MutableStateFlow(false)
    val visibilityFlow: StateFlow<Boolean> get() = visible

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        updateVisibility(visibility)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This callback only carries the changed view's own visibility, so the current window
        // visibility is read here instead.
        updateVisibility(windowVisibility)
    }

    private fun updateVisibility(windowVisibility: Int) {
        visible.value = windowVisibility == VISIBLE && isShown
    }
}
