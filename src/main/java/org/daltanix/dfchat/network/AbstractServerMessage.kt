package org.daltanix.dfchat.network

import cpw.mods.fml.relauncher.Side

abstract class AbstractServerMessage<T : AbstractMessage<T>> : AbstractMessage<T>() {
    /**
     * Messages of this kind are accepted only when handled on the server.
     */
    override fun isValidOnSide(side: Side) = side.isServer
}
