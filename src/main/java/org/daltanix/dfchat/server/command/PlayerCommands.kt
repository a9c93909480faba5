/*
 * Used by /r and /tell to send private text; text left empty after sanitizing, or rejected by the
 * platform filter, is dropped without a reply.
 */
package org.daltanix.dfchat.server.command

import net.minecraft.entity.player.EntityPlayerMP

import org.daltanix.dfchat.server.ServerChat

internal fun sendFiltered(player: EntityPlayerMP, target: EntityPlayerMP, raw: String) {
    val text = ServerChat.sanitize(raw)
    if (text.isEmpty()) return
    val filtered = ServerChat.platform.filterChat(player, text) ?: return
    ServerChat.sendPrivate(player, target, filtered)
}
