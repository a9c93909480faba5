/*
 * Base for messages that are processed only when received on the client.
 */
package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side

abstract class AbstractClientMessage<T : AbstractMessage<T>> : AbstractMessage<T>() {
    override fun isValidOnSide(side: Side) = side.isClient
}
