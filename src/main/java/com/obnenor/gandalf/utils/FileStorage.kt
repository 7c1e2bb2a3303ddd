/*
 * Reads and writes objects as JSON files inside one directory, using the Gson that a subclass
 * supplies for both directions. Both load and save catch every exception and only log it. A failed
 * load returns null, and a failed save simply leaves the file unwritten.
 */
package com.obnenor.gandalf.utils

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

import java.io.File
import java.io.InputStreamReader

internal abstract class FileStorage(directoryPath: String) {

    protected val directory = File(directoryPath).apply {
        if (!exists()) {
            mkdir()
        }
    }

    abstract val gson: Gson

    fun <T> load(type: Class<T>, fromFile: String): T? {
        try {
            val file = File(directory.path + "/" + fromFile)

            // A missing file is an expected case, so it gets a debug log rather than an error log.
            if (!file.exists()) {
                Logger.log("Can't load data from file $fromFile. No such file or directory.")
                return null
            }

            // The file is read explicitly as UTF-8; writeText in save also writes UTF-8 by
            // default, so both sides match.
            val json = InputStreamReader(file.inputStream(), Charsets.UTF_8).buffered()
                .use { it.readText() }

            return gson.parseJsonString<T>(json, type)
        } catch (ex: Exception) {
            Logger.logError(
                "Failed to load data of type: ${type.canonicalName} from file: $fromFile",
                ex
            )
        }
        // Reached only when an exception was caught above.
        return null
    }

    fun <T> save(data: T, toFile: String) {
        try {
            val file = File(directory.path + "/" + toFile)
            file.writeText(gson.toJson(data))
        } catch (ex: Exception) {
            Logger.logError("Failed to save data to file: $toFile", ex)
        }
    }
}
