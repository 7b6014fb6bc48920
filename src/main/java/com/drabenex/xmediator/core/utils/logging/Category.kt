/*
 * Equality is by value, so two Category("GENERAL") instances count as the same category.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * The area a log line belongs to. Areas add their own as `Category.Companion` extensions.
 */
data class Category(val value: String) {
    companion object
}
