package org.daltanix.dfchat.api

import cpw.mods.fml.common.eventhandler.Event
import net.minecraft.entity.player.EntityPlayerMP

/**
 * Fired when a player sends a message to a channel.
 *
 * @param sender the author of the message
 * @param channelName the target channel's name
 * @param tabId the tab id the message was sent into
 * @param message the message text
 * @param recipients the players who received the message
 * @param mentions nicknames mentioned with @ in the message
 * @param replyToAuthor author of the replied-to line, or null if the message is not a reply
 * @param replyToText text of the replied-to line, or null if the message is not a reply
 */
class ChannelMessageEvent internal constructor(
    val sender: EntityPlayerMP,
    val channelName: String,
    val tabId: String,
    val message: String,
    val recipients: List<EntityPlayerMP>,
    val mentions: Set<String> = emptySet(),
    val replyToAuthor: String? = null,
    val replyToText: String? = null
) : Event()
