/*
 * Every message gets the instance uuid in brackets, as "[uuid] text", and is still built lazily,
 * only when XMediatorLogger calls the lambda.
 */
package com.drabenex.xmediator.core.utils.logging

/**
 * Logs one ad instance's lines under its ad type, tagged with its id.
 */
internal class AdTypeLogger(private val adTypeName: String, private val uuid: String) {
    fun log(level: Level, message: () -> String) =
        XMediatorLogger.log(level, Category(adTypeName)) { "[$uuid] ${message()}" }
}
