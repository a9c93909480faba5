package org.daltanix.dfchat.api

import net.minecraft.entity.player.EntityPlayerMP
import org.daltanix.dfchat.common.LineIcon

/**
 * Кнопка при линии: иконка, группа, подсказка при наведении и действие при клике.
 */
class LineButton(val icon: LineIcon, val group: String, val hover: String,
                 val onClick: (EntityPlayerMP) -> Unit)
