package org.daltanix.dfchat.example

import cpw.mods.fml.common.Mod
import cpw.mods.fml.common.event.FMLServerStartedEvent
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.ChatComponentText
import org.daltanix.dfchat.api.AssistantHandler
import org.daltanix.dfchat.api.AssistantTab
import org.daltanix.dfchat.api.DfChatApi
import org.daltanix.dfchat.api.LineButton
import org.daltanix.dfchat.common.LineIcon

/**
 * Another mod, as one would use Daltanix Chat's API (`--mod org.daltanix.dfchat.example.HelperMod`): an
 * assistant tab `helper` that answers what is typed into it with a line carrying two buttons, and `@Helper`
 * as a mention target.
 */
@Mod(modid = "dfchat_helper", name = "Helper")
class HelperMod : AssistantHandler {
    @Mod.EventHandler
    fun serverStarted(event: FMLServerStartedEvent) {
        // Registered once the server has started; DfChat, loaded first, has already handled this
        // event.
        DfChatApi.registerMentionTarget("Helper", 'a')
        DfChatApi.registerAssistantTab(AssistantTab("helper", "Helper", 'a', 50, "Ask the helper", this, titleRu = "Помощник"))
    }

    override fun onInput(player: EntityPlayerMP, text: String) {
        // A button's callback receives the player who clicked, and the answer goes to that
        // player's helper tab.
        fun answer(to: EntityPlayerMP, line: String) = DfChatApi.sendLine(to, "helper", ChatComponentText("§aHelper: §f$line"))
        // Both buttons share the group "useful", so choosing one replaces the other.
        DfChatApi.sendLine(player, "helper", ChatComponentText("§aHelper: §f\"$text\"? Was this useful?"), buttons = listOf(
            LineButton(LineIcon.THUMB_UP, "useful", "Yes") { answer(it, "glad to help.") },
            LineButton(LineIcon.THUMB_DOWN, "useful", "No") { answer(it, "sorry.") }))
    }
}
