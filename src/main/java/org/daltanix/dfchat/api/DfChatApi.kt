package org.daltanix.dfchat.api

import java.util.UUID
import net.minecraft.entity.player.EntityPlayerMP
import net.minecraft.util.IChatComponent
import org.daltanix.dfchat.server.MainThread
import org.daltanix.dfchat.server.ServerChat

/**
 * Общая точка API DfChat.
 */
object DfChatApi {

    /** Идентификатор сервера из конфигурации. */
    val serverId: String get() = ServerChat.config.serverId

    /** Зарегистрировать системный таб-помощника. */
    fun registerAssistantTab(tab: AssistantTab) {
        ServerChat.registerAssistantTab(tab)
    }

    /** Зарегистрировать имя для `@`-упоминаний. */
    fun registerMentionTarget(name: String, color: Char = 'd') {
        ServerChat.registerMentionTarget(name, color)
    }

    /**
     * Отправить готовую линию напрямую игроку во [tabId].
     */
    fun sendLine(player: EntityPlayerMP, tabId: String, component: IChatComponent,
                 lineId: String = "", buttons: List<LineButton> = emptyList()) {
        // Lines sent this way go straight to one player with a zero passed as the fourth argument;
        // no channel lookup or recipient filtering happens.
        ServerChat.deliver(player, tabId, component, 0, lineId, buttons = buttons)
    }

    /**
     * Разослать готовый component в канал [channelName] указанным [recipients].
     * [replyable] — цитируемый источник ответа; [buttonsFor] — кнопки на линию для каждого игрока.
     *
     * @return результат рассылки из [ServerChat.sendToChannelRecipients]
     */
    fun sendToChannel(channelName: String, recipients: Collection<EntityPlayerMP>,
                      component: IChatComponent, replyable: Replyable? = null,
                      buttonsFor: (EntityPlayerMP) -> List<LineButton> = { emptyList() }): Boolean =
        ServerChat.sendToChannelRecipients(channelName, recipients, component, replyable, buttonsFor)

    /**
     * Таб канала [channelName] или null, если такого канала нет.
     */
    fun channelTabId(channelName: String): String? = ServerChat.channels.find(channelName)?.tabId

    /** Выполнить [task] в серверном потоке. */
    fun runOnServerThread(task: () -> Unit) {
        // Use this for API calls made off the server thread, since player and world state are
        // touched there.
        MainThread.run(task)
    }

    /** Онлайн-игрок по uuid либо null, если не онлайн. */
    fun onlinePlayer(id: UUID): EntityPlayerMP? = ServerChat.online(id)

    /** Язык клиента игрока; en_US, если не задан. */
    fun playerLanguage(player: EntityPlayerMP): String = player.field_71148_cg ?: "en_US"
}
