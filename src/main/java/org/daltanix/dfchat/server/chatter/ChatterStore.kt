package org.daltanix.dfchat.server.chatter

import com.google.gson.GsonBuilder
import java.io.File
import java.util.UUID
import org.daltanix.dfchat.DfChat

/** Loads and saves [Chatter] JSON files, one per player. */
class ChatterStore(private val dir: File) {

    private val gson = GsonBuilder().setPrettyPrinting().create()

    /** A missing or broken file yields a fresh [Chatter]; `name` becomes its last known name. */
    fun load(id: UUID, name: String): Chatter {
        val file = File(dir, "$id.json")
        val loaded = try {
            // A missing file yields null here, the same as a broken one, so both fall through to a
            // fresh Chatter.
            if (file.isFile) file.reader(Charsets.UTF_8).use { gson.fromJson(it, Chatter::class.java) } else null
        } catch (e: Exception) {
            DfChat.log.error("Broken player chat file {}, starting fresh", file, e)
            null
        }

        // normalize runs before use so later code can treat the collections as non-null.
        return (loaded ?: Chatter()).apply {
            normalize()
            // The file name's UUID wins over any uuid inside the JSON, and the current login name
            // replaces the stored one.
            uuid = id.toString()
            lastName = name
        }
    }

    fun save(chatter: Chatter) {
        dir.mkdirs()
        val file = File(dir, "${chatter.uuid}.json")
        // Overwrites the file in place; a failure mid-write can leave a truncated file, which load
        // then treats as broken.
        file.writer(Charsets.UTF_8).use { gson.toJson(chatter, it) }
        // Only reached when the write did not throw, so dirty stays set after a failed save.
        chatter.dirty = false
    }

    fun exists(id: UUID): Boolean = File(dir, "$id.json").isFile
}
