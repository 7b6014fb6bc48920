/*
 * Device values held by XMediatorLogger once setMetadata is called; it stays null until then.
 */
package com.drabenex.xmediator.core.utils.logging

data class Metadata(val deviceCountry: String, val xIfa: String)
