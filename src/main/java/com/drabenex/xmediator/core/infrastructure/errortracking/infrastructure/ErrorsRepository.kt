/*
 * Keeps pending error reports in a private SharedPreferences file, as one JSON string under each
 * report's id; saving a report with an existing id replaces it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.Gson

/**
 * Error reports waiting to be sent. save() writes synchronously: a crash may end the process next.
 */
internal class ErrorsRepository(application: Application) {
    private val preferences = application.getSharedPreferences("com.drabenex.xmediator.errors", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun save(report: ErrorReport) {
        preferences.edit().putString(report.id, gson.toJson(report)).commit()
    }

    /**
     * Entries that are not strings are skipped, and reports come back oldest first by timestamp.
     */
    fun getAll(): List<ErrorReport> =
        preferences.all.values.filterIsInstance<String>().map { gson.fromJson(it, ErrorReport::class.java) }.sortedBy { it.timestamp }

    fun delete(report: ErrorReport) {
        // apply writes to disk later. If the process dies first, the delete can be lost and the
        // report is sent again on the next run.
        preferences.edit().remove(report.id).apply()
    }
}
