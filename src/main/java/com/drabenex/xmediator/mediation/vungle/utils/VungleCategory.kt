/*
 * Gives Vungle logging one shared Category instance, reached as Category.vungle.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val vungleCategory = Category("VUNGLE")

internal val Category.Companion.vungle: Category get() = vungleCategory
