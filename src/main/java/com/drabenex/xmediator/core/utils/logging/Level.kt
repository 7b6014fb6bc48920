/*
 * Log severities, declared from least to most severe, so their ordinal order follows severity.
 */
package com.drabenex.xmediator.core.utils.logging

enum class Level { DEBUG, INFO, WARN, ERROR }
