/*
 * Holds the optional user id that is passed into the init request.
 */
package com.drabenex.xmediator.core.api.entities

data class UserProperties(val userId: String? = null)
