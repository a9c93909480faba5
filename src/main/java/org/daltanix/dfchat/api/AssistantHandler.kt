package org.daltanix.dfchat.api

import net.minecraft.entity.player.EntityPlayerMP

/**
 * Обработчик ввода владельца таба-помощника.
 */
interface AssistantHandler {
    /** Игрок [player] ввёл [text] в таб-помощник. */
    fun onInput(player: EntityPlayerMP, text: String)
}
