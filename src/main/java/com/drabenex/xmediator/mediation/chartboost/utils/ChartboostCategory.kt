/*
 * Gives Chartboost logging one shared Category instance, reached as Category.chartboost.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val chartboostCategory = Category("CHARTBOOST")

internal val Category.Companion.chartboost: Category get() = chartboostCategory
