/*
 * A length of time in milliseconds; fromMilliseconds and inMilliseconds convert without any
 * scaling.
 */
package com.drabenex.xmediator.core.domain.core

data class Duration(val milliseconds: Long) {
    fun inMilliseconds(): Long = milliseconds

    companion object {
        fun fromMilliseconds(milliseconds: Long): Duration = Duration(milliseconds)
    }
}
