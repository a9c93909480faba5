package org.daltanix.dfchat.api

import net.minecraft.entity.player.EntityPlayerMP

/**
 * Таб «помощник» — системная лента, куда зовущий мод шлёт сообщения и реагирует на ввод.
 * Регистрируется через [DfChatApi.registerAssistantTab].
 *
 * @param id id таба (= tabId при [DfChatApi.sendLine])
 * @param title название таба в шапке
 * @param color цветовая группа таба
 * @param order позиция в шапке
 * @param hint приглашение в поле ввода
 * @param handler обработчик ввода владельца
 * @param visibleTo видимость таба игроку; по умолчанию всем
 * @param icon байты иконки таба или null
 * @param onFirstOpen хук на первом появлении таба у игрока
 * @param titleRu заголовок для русского клиента
 * @param hintRu приглашение для русского клиента
 */
class AssistantTab(
    val id: String,
    val title: String,
    val color: Char,
    val order: Int,
    val hint: String,
    val handler: AssistantHandler,
    val visibleTo: (EntityPlayerMP) -> Boolean = { true },
    val icon: ByteArray? = null,
    val onFirstOpen: ((EntityPlayerMP) -> Unit)? = null,
    val titleRu: String = "",
    val hintRu: String = ""
)
