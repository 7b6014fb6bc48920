/*
 * Saves and restores the pending links as one JSON array of strings in a private preferences file.
 * Only the link text is stored, so the attempt counters are lost on write and every link comes
 * back from read with zero attempts. write replaces the whole stored list, so the caller passes
 * every link still pending.
 */
package games.my.mrgs.advertising.internal

import android.content.Context
import org.json.JSONArray

/**
 * Keeps unsent tracking links in the app's preferences; read back with no failed attempts.
 */
internal class AdTrackingLinkStorage {

    /**
     * With no stored value the result is an empty list; stored text that is not a JSON array
     * throws from the JSONArray constructor.
     */
    fun read(context: Context): List<AdTrackingLink> {
        val json = prefs(context).getString(KEY_LINKS, null) ?: return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).map { AdTrackingLink(array.getString(it)) }
    }

    fun write(context: Context, links: List<AdTrackingLink>) {
        val array = JSONArray()
        links.forEach { array.put(it.link) }
        // apply writes to disk in the background, but a read right after already sees the new
        // value from the in-memory preferences.
        prefs(context).edit().putString(KEY_LINKS, array.toString()).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private companion object {
        const val PREFS = "mrgs_advertising"
        const val KEY_LINKS = "tracking_links"
    }
}
