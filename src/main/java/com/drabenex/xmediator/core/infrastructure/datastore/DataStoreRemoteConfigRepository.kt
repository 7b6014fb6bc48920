/*
 * Persists the remote config map as one JSON string under a single preferences key in a DataStore
 * file in the app's files directory. save replaces the whole map. The reads block the calling
 * thread, take the first stored value, and re-parse the full JSON on every call, so frequent
 * lookups repeat that work.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The remote config of the last init response, stored as JSON in a preferences DataStore, so the
 * config of the last session applies until a new one arrives.
 */
internal class DataStoreRemoteConfigRepository(application: Application) : RemoteConfigRepository {
    /**
     * DataStore allows one active instance per file in a process, so creating a second repository
     * over the same file breaks that rule.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        produceFile = { File(application.filesDir, "datastore/xmediator_remote_config.preferences_pb") }
    )
    private val gson = Gson()

    override suspend fun save(remoteConfig: Map<String, Any>) {
        // Overwrites the previous JSON entirely; keys missing from the new map disappear.
        dataStore.edit { it[REMOTE_CONFIG_KEY] = gson.toJson(remoteConfig) }
    }

    /**
     * runBlocking blocks the calling thread until the first value arrives. With nothing stored the
     * parse gives null, and the result is false.
     */
    override fun hasKey(key: String): Boolean = runBlocking { parse(HasKeyFlow(dataStore.data).first()) }?.containsKey(key) == true

    /**
     * Returns null both when nothing is stored and when the key is absent.
     */
    override fun get(key: String): Any? = runBlocking { parse(GetConfigFlow(dataStore.data).first()) }?.get(key)

    /**
     * Gson turns JSON numbers in an Any-typed map into Double, so a saved 30 reads back as 30.0.
     */
    private fun parse(json: String?): Map<String, Any>? =
        json?.let { gson.fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type) }

    companion object {
        val REMOTE_CONFIG_KEY: Preferences.Key<String> = stringPreferencesKey("remote_config")
    }
}
