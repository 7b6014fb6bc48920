/*
 * Keeps the latest user properties in a volatile field, so a read on any thread sees the last
 * update. Each update replaces the whole object.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

/**
 * Holds the user properties last given by the app; null until the first update.
 */
internal class UserPropertiesService {
    @Volatile
    private var userProperties: UserProperties? = null

    fun update(userProperties: UserProperties) {
        this.userProperties = userProperties
    }

    fun getAllProperties(): UserProperties? = userProperties
}
