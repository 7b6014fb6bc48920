/*
 * Converts user and custom properties into the plain maps sent in requests.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties

/**
 * Only userId is mapped, so other user properties are never sent.
 */
internal object UserPropertiesDto {
    /**
     * Each set property under its snake_case key; empty without properties.
     */
    fun from(userProperties: UserProperties?): Map<String, Any> =
        userProperties?.userId?.let { mapOf("user_id" to it) }.orEmpty()
}

internal object CustomEventPropertiesDto {
    /**
     * Returns the properties map itself, without a copy.
     */
    fun from(customProperties: CustomProperties): Map<String, Any> = customProperties.properties
}
