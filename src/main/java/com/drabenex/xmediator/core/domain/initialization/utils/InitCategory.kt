/*
 * Adds the shared INIT logging category, reached as Category.init.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val initCategory = Category("INIT")

val Category.Companion.init: Category get() = initCategory
