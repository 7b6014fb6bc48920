/*
 * File-private constants naming the localization assets file and the fallback language code.
 */
package games.my.mrgs.gdpr.internal

private const val ASSETS_FILE_LOCALIZATION = "mrgsgdpr_langs.json"

private const val DEFAULT_LOCALIZATION_LANGUAGE = "en"
