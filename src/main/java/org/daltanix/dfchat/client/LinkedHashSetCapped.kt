package org.daltanix.dfchat.client

import cpw.mods.fml.relauncher.Side
import cpw.mods.fml.relauncher.SideOnly

/**
 * A small bounded "seen these" set keyed by int ids. It can never hold more
 * than [capacity] entries: once that is exceeded, the oldest inserted id is
 * evicted (insertion order, via the LinkedHashMap removeEldestEntry override).
 */
@SideOnly(Side.CLIENT)
internal class LinkedHashSetCapped(private val capacity: Int) {

    /**
     * The false access-order flag keeps insertion order, so re-adding an existing id does not
     * refresh it and it is still evicted first.
     */
    private val map = object : LinkedHashMap<Int, Boolean>(
        16, 0.75f, false,
    ) {
        // Runs after each put; with size over capacity the single eldest entry is dropped, so size
        // settles back to capacity.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Boolean>?): Boolean
            = size > capacity
    }

    fun add(value: Int) {
        map[value] = true
    }

    fun contains(value: Int): Boolean
        = map.containsKey(value)

    fun clear() {
        map.clear()
    }
}
