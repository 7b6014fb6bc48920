/*
 * Persists GDPR agreement state in the private "mrgsgdpr" shared preferences: the server agreement
 * version and time, the cached compliance JSON, and the version, publisher and advertising choice
 * the user agreed to. onComplianceUpdated takes each new ComplianceInfo: it caches the server
 * version unless that version is older than the stored one. If auto-accept is armed, it then
 * records that version as agreed. hasNewAgreementVersion reports whether the cached server version
 * exceeds the agreed one.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

internal class VersionHandler {

    /**
     * Set by the first setAgreedVersion call and cleared by onComplianceUpdated once it has
     * auto-accepted.
     */
    var isAutoAcceptEnabled = AtomicBoolean(false)

    private fun getPrefs(context: Context) = context.getSharedPreferences("mrgsgdpr", Context.MODE_PRIVATE)

    fun getLatestCompliance(context: Context): ComplianceInfo? {
        return try {
            getPrefs(context).getString("latest_compliance", null).let {
                if (!it.isNullOrEmpty()) ComplianceInfo(JSONObject(it)) else null
            }
        } catch (e: JSONException) {
            Log.e("MRGSGDPR", "Couldn't read latest compliance")
            null
        }
    }

    fun setLatestCompliance(context: Context, compliance: ComplianceInfo) {
        getPrefs(context).edit()
            .putString("latest_compliance", compliance.originalJson.toString())
            .apply()
    }

    fun getAgreementVersion(context: Context): Int {
        // Defaults to 1, so on a fresh install with agreed version -1, hasNewAgreementVersion
        // compares 1 > -1 and returns true.
        return getPrefs(context).getInt("ServerVersion", 1)
    }

    fun setAgreementVersion(context: Context, version: Int, time: Long? = null) {
        val editor = getPrefs(context).edit()
            .putInt("ServerVersion", version)
        if (time != null) {
            editor.putLong("ServerTime", time)
        }
        editor.apply()
    }

    fun getAgreementTime(context: Context): Long {
        return try {
            getPrefs(context).getLong("ServerTime", 0)
        } catch (e: Exception) {
            // The value may have been stored as an Int
            try {
                getPrefs(context).getInt("ServerTime", 0).toLong()
            } catch (e: Exception) {
                return 0
            }
        }
    }

    fun hasNewAgreementVersion(context: Context): Boolean {
        val agreedVersion = getAgreedVersion(context)
        val agreementVersion = getAgreementVersion(context)
        Log.d("MRGSGDPR", "hasNewAgreementVersion - agreedVersion: $agreedVersion, agreementVersion: $agreementVersion")
        return agreementVersion > agreedVersion
    }

    fun getAgreedVersion(context: Context): Int {
        // -1 means nothing was ever agreed; isAgreementAcceptedAtLeastOnce counts any value of 1
        // or more as agreed.
        return getPrefs(context).getInt("version", -1)
    }

    fun getAgreedPublisher(context: Context): String {
        return getPrefs(context).getString("publisher", "") ?: ""
    }

    fun setAgreedVersion(
        context: Context,
        version: Int,
        publisher: String?,
        withAdvertising: Boolean? = null
    ) {
        // Checked before the write, so only the first agreement arms auto-accept: going from -1 to
        // 3 arms it, going from 3 to 4 does not.
        if (getAgreedVersion(context) == -1)
            isAutoAcceptEnabled.set(true)

        val editor = getPrefs(context).edit()
        editor.putInt("version", version)
        if (withAdvertising != null) {
            editor.putBoolean("advertising", withAdvertising)
        }
        if (publisher != null) {
            editor.putString("publisher", publisher)
        }
        editor.apply()
    }

    fun isAgreementAcceptedAtLeastOnce(context: Context): Boolean {
        return getAgreedVersion(context) >= 1
    }

    fun isAdvertisingAccepted(context: Context): Boolean {
        return getPrefs(context).getBoolean("advertising", false)
    }

    fun onComplianceUpdated(context: Context, compliance: ComplianceInfo): Boolean {
        // A version equal to the cached one is written again, refreshing the time and the cached
        // compliance.
        if (compliance.agreementVersion >= getAgreementVersion(context)) {
            val agreementVersion = compliance.agreementVersion
            val agreementTime = compliance.agreementTime
            Log.d("MRGSGDPR", "Cache a new agreement version: $agreementVersion and time: $agreementTime")
            setAgreementVersion(
                context,
                agreementVersion, agreementTime
            )
            setLatestCompliance(context, compliance)
        }

        // Runs whether or not the cache was updated, and only after a first agreement is stored;
        // clearing the flag makes this happen once.
        if (isAutoAcceptEnabled.get() && isAgreementAcceptedAtLeastOnce(context)) {
            isAutoAcceptEnabled.set(false)
            val agreementVersion = compliance.agreementVersion
            val publisher = compliance.publisher
            Log.d("MRGSGDPR", "First run, auto accept new version: $agreementVersion")
            // The agreed version is already at least 1, so this call does not re-arm the flag, and
            // the advertising choice stays as stored.
            setAgreedVersion(context, agreementVersion, publisher)
            return true
        }

        return false
    }

    fun reset(context: Context) {
        // Clears every key, so getAgreementVersion falls back to 1 and getAgreedVersion to -1.
        getPrefs(context).edit().clear().apply()
    }

}
