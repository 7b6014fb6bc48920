/*
 * Either no autorefresh at all, or a refresh interval in milliseconds.
 */
package com.drabenex.xmediator.core.domain.banner

/**
 * How often a loaded banner reloads itself.
 */
sealed class AutorefreshTime {
    data object Never : AutorefreshTime()
    data class Milliseconds(val value: Long) : AutorefreshTime()
}
