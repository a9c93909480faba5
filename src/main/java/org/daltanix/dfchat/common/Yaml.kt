package org.daltanix.dfchat.common

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.constructor.SafeConstructor

/**
 * YAML through snakeyaml, with gson deciding the shape of the objects: a YAML tree is handed to gson
 * as JSON, and gson's tree of a value is written as block-style YAML.
 */
object Yaml {
    /**
     * Block style puts each key on its own line instead of inline braces.
     */
    private val dumper = org.yaml.snakeyaml.Yaml(DumperOptions().apply {
        defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
    })

    /** Maps, lists and scalars of any YAML text; null for an empty document. */
    fun parse(text: String): Any? = org.yaml.snakeyaml.Yaml(SafeConstructor(LoaderOptions())).load(text)

    /** The YAML [text] read as [type] by [gson]; null for an empty document. */
    fun <T> read(gson: Gson, text: String, type: Class<T>): T? {
        val tree = parse(text) ?: return null
        return gson.fromJson(toJson(tree), type)
    }

    /** [value] as gson sees it, in block style; a top-level key with a [comments] entry gets `# comment` above it. */
    fun write(gson: Gson, value: Any, comments: Map<String, String>): String {
        // This cast assumes the value serializes to a JSON object; anything else throws
        // ClassCastException.
        val tree = fromJson(gson.toJsonTree(value)) as Map<*, *>
        // Each top-level key is dumped as its own one-entry map so a comment can sit above it.
        return tree.entries.joinToString("") { (k, v) ->
            (comments[k]?.let { "# $it\n" } ?: "") + dump(mapOf(k to v))
        }
    }

    fun dump(value: Any?): String = dumper.dump(value)

    /** A json tree as plain maps, lists and scalars. */
    fun fromJson(json: JsonElement): Any? = when {
        // LinkedHashMap keeps gson's field order in the written file.
        json.isJsonObject -> json.asJsonObject.entrySet().associateTo(LinkedHashMap()) { it.key to fromJson(it.value) }
        json.isJsonArray -> json.asJsonArray.map { fromJson(it) }
        json.isJsonNull -> null
        else -> json.asJsonPrimitive.let { p ->
            when {
                p.isBoolean -> p.asBoolean
                // Whole numbers become Long and others Double: "3" gives 3L, "2.5" gives 2.5.
                p.isNumber -> p.asString.let { it.toLongOrNull() ?: it.toDouble() }
                else -> p.asString
            }
        }
    }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), toJson(v)) } }
        is List<*> -> JsonArray().apply { value.forEach { add(toJson(it)) } }
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
