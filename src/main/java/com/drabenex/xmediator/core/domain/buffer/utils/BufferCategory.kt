/*
 * Adds the shared BUFFER logging category, reached as Category.buffer.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val bufferCategory = Category("BUFFER")

internal val Category.Companion.buffer: Category get() = bufferCategory
