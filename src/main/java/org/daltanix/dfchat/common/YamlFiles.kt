/*
 * Loads and saves config objects as YAML through Gson-backed Yaml helpers, first migrating a
 * legacy JSON file of the same base name. Load runs the migration before reading, so a directory
 * that holds only a .json file ends up with a .yml file and a renamed .json.bak. Gson is built
 * without HTML escaping, so characters such as < and & stay literal rather than becoming unicode
 * escapes.
 */
package org.daltanix.dfchat.common

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import org.daltanix.dfchat.DfChat

/**
 * File I/O for yml files, with a one time migration from legacy json ones.
 */
object YamlFiles {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    /** Reads the yml at [file], migrating `[name].json` in place if only that exists. */
    fun <T> load(file: File, type: Class<T>, default: () -> T): T {
        // Migration must run first so a JSON-only config is read from its newly written yml.
        migrateJson(file)
        return try {
            // A missing file or a null parse result both give the default, which is not written
            // back.
            if (file.isFile) Yaml.read(gson, file.readText(Charsets.UTF_8), type) ?: default() else default()
        } catch (e: Exception) {
            DfChat.log.error("Failed to read {}, using defaults", file, e)
            default()
        }
    }

    fun save(
        file: File,
        value: Any,
        comments: Map<String, String> = emptyMap(),
        header: String = "",
    ) {
        file.parentFile?.mkdirs()
        // Each header line gets a "# " prefix and a blank line follows, e.g. "A\nB" becomes "#
        // A\n# B\n\n".
        val headerBlock = if (header.isEmpty()) "" else header.lines().joinToString("\n", postfix = "\n\n") { "# $it" }
        file.writeText(headerBlock + Yaml.write(gson, value, comments), Charsets.UTF_8)
    }

    private fun migrateJson(yml: File) {
        val json = File(yml.parentFile, yml.nameWithoutExtension + ".json")
        // For config.yml this looks for config.json beside it, and does nothing once any yml
        // exists.
        if (yml.exists() || !json.isFile) return
        try {
            val tree = JsonParser().parse(json.readText(Charsets.UTF_8))
            yml.writeText(Yaml.dump(Yaml.fromJson(tree)), Charsets.UTF_8)
            json.renameTo(File(json.parentFile, "${json.name}.bak"))
            DfChat.log.info("Migrated {} to {}", json.name, yml.name)
        } catch (e: Exception) {
            // If parsing throws before the yml is written, the json stays in place and the next
            // load retries.
            DfChat.log.error("Couldn't migrate {}", json, e)
        }
    }
}
