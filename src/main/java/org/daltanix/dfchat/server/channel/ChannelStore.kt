package org.daltanix.dfchat.server.channel

import java.io.File
import org.daltanix.dfchat.common.YamlFiles

/** The channels, one `<name>.yml` each in [dir] (a legacy `<name>.json` is migrated on read). */
class ChannelStore(private val dir: File) {
    private val byName = LinkedHashMap<String, Channel>()
    /** The file each channel was read from, by lower-case name; a new channel gets `<name>.yml`. */
    private val files = HashMap<String, File>()

    init {
        // Base names are sorted and taken once each, so a channel with both a .yml and a .json
        // file loads only once, from the .yml path.
        dir.listFiles()?.filter { it.extension == "yml" || it.extension == "json" }
            ?.map { it.nameWithoutExtension }?.distinct()?.sorted()?.forEach { base ->
                val ch = YamlFiles.load(File(dir, "$base.yml"), Channel::class.java) { Channel() }
                if (ch.name.isEmpty()) ch.name = base
                ch.normalize()
                add(ch)
                // Keyed by the name inside the file, which may differ from the file's own name, so
                // saves still go to the file that was read.
                files[ch.name.lowercase()] = File(dir, "$base.yml")
            }
    }

    val all: Collection<Channel> get() = byName.values

    /** By name, ignoring case. */
    fun find(name: String): Channel? = byName[name.lowercase()]

    /** In memory only; [save] writes the file. */
    fun add(ch: Channel) {
        byName[ch.name.lowercase()] = ch
    }

    fun save(ch: Channel) = YamlFiles.save(file(ch), ch)

    fun remove(ch: Channel) {
        byName.remove(ch.name.lowercase())
        file(ch).delete()
        files.remove(ch.name.lowercase())
    }

    fun saveAll() = all.forEach(::save)

    private fun file(ch: Channel) = files[ch.name.lowercase()] ?: File(dir, "${ch.name}.yml")
}
