package org.daltanix.dfchat.server.platform

/** Who holds a node that no permissions manager has set: everyone, or server operators only. */
enum class PermDefault {
    /**
     * ForgePlatform grants TRUE without checking the operator list.
     */
    TRUE,
    OP
}
