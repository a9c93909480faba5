package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly
import java.io.File
import net.minecraftforge.common.config.Configuration
import net.minecraftforge.common.config.Property

/**
 * Client tunables backed by a Forge [Configuration]; values are re-read when
 * the config GUI reports a change.
 */
@SideOnly(Side.CLIENT)
class ClientConfig(file: File) {

    val configuration: Configuration = Configuration(file)

    var openLines = 12
        private set
    var boxOpacity = 96
        private set
    var showSystemInChannelTab = true
        private set
    var unreadMarkers = true
        private set
    var privateMessageSound = "random.orb"
        private set
    var mentionSound = "note.pling"
        private set
    var timestamps = false
        private set
    var timestampFormat = "HH:mm"
        private set
    var timestampColor = '7'
        private set
    var groupSpam = true
        private set
    val hiddenTabs = linkedSetOf<String>()

    init {
        configuration.load()
        read()
    }

    /** Re-reads values; returns the sound names that changed and are audible. */
    fun applyChanges(): List<String> {
        // Snapshot of the two sound names taken before re-reading, so each one can be compared
        // with its new value by position (index 0 private message, index 1 mention).
        val before = listOf(privateMessageSound, mentionSound)
        read()
        return listOf(privateMessageSound, mentionSound)
            .filterIndexed { i, name -> name != before[i] && name != NO_SOUND }
    }

    /**
     * Registers every property with its default, comment and range on each call, then saves only
     * if that changed the file. The first run writes out a complete file, and later calls do not
     * rewrite it needlessly.
     */
    private fun read() {
        val c = configuration

        openLines = prop("layout", c.get("layout", "openLines", 12,
            "Lines visible while the chat is open (the box scrolls)", 4, 40)).int
        boxOpacity = prop("layout", c.get("layout", "boxOpacity", 96,
            "Background opacity of the open chat box", 0, 255)).int
        showSystemInChannelTab = prop("routing", c.get("routing",
            "showSystemInChannelTab", true,
            "Lines without a tab (command feedback, other mods) also show in the open channel tab")).boolean

        unreadMarkers = prop("notifications", c.get("notifications", "unreadMarkers", true,
            "Unread counters on tabs")).boolean
        // Drop the old sound keys; the sounds are now stored under the *SoundName keys.
        c.getCategory("notifications").remove("privateMessageSound")
        // Removing keys marks the config changed, so a file still holding these old keys is saved
        // once without them and later reads leave it untouched.
        c.getCategory("notifications").remove("mentionSound")
        privateMessageSound = sound("privateMessageSoundName", "random.orb",
            "Sound for private messages (none = silent)")
        mentionSound = sound("mentionSoundName", "note.pling",
            "Sound when someone @mentions you (none = silent)")

        timestamps = prop("timestamps", c.get("timestamps", "enabled", false,
            "Prefix lines with the time")).boolean
        timestampFormat = prop("timestamps", c.get("timestamps", "format", "HH:mm",
            "java.text.SimpleDateFormat pattern")).string
        // Only the first character is kept and it must be a lowercase colour digit; an empty
        // string, "A" or "z" all give '7'.
        timestampColor = prop("timestamps", c.get("timestamps", "color", "7",
            "Colour code 0-9, a-f"))
            .string.firstOrNull()?.takeIf { it in "0123456789abcdef" } ?: '7'

        groupSpam = prop("display", c.get("display", "groupSpam", true,
            "Collapse repeated lines into one with [Nx]")).boolean

        // Cleared first so a re-read replaces the set instead of merging old ids into it. The
        // linked set keeps the file order and drops duplicates.
        hiddenTabs.clear()
        hiddenTabs.addAll(prop("tabs", c.get("tabs", "hidden", emptyArray<String>(),
            "Tab ids hidden from the tab bar (middle-click a tab)")).stringList)
        if (c.hasChanged()) c.save()
    }

    fun saveHiddenTabs() {
        // get() with the same key returns the property registered in read(), so the array is
        // written back in place before saving.
        configuration.get("tabs", "hidden", emptyArray<String>()).set(hiddenTabs.toTypedArray())
        configuration.save()
    }

    /**
     * Sound selection key restricted to [SOUNDS]. Returns the stored name only
     * when it is one of [SOUNDS]; anything else falls back to [default].
     */
    private fun sound(key: String, default: String, comment: String): String {
        val p = prop("notifications",
            configuration.get("notifications", key, default, comment))
        // setValidValues only limits the choices the GUI offers; a hand-edited file can still hold
        // any string, which the next line checks.
        p.setValidValues(SOUNDS)
        return p.string.takeIf { it in SOUNDS } ?: default
    }

    /** Sets the property's language key and names its category. */
    private fun prop(category: String, property: Property): Property {
        // Language keys are derived from the property name, so the key "enabled" maps to
        // "dfchat.config.enabled".
        property.setLanguageKey("dfchat.config.${property.name}")
        configuration.setCategoryLanguageKey(category, "dfchat.config.category.$category")
        return property
    }

    companion object {
        /** Top-level config sections; the in-game GUI edits exactly these. */
        val CATEGORIES = listOf(
            "layout", "routing", "notifications", "timestamps", "display", "tabs",
        )

        /** Selection for "mute" in the sound lists. Never an audible resource. */
        const val NO_SOUND = "none"

        /** Selectable notification sounds: "none" plus vanilla resource names. */
        val SOUNDS = arrayOf(
            NO_SOUND,
            "random.orb",
            "note.pling",
            "note.harp",
            "note.hat",
            "random.pop",
            "random.click",
            "random.levelup",
            "random.successful_hit",
            "fireworks.twinkle",
            "mob.chicken.plop",
            "mob.cat.meow",
        )
    }
}
