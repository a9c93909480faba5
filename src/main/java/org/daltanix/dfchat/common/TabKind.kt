package org.daltanix.dfchat.common

/**
 * Constants are sent by ordinal, so append new kinds only at the end.
 */
enum class TabKind {
    CHANNEL,        // a broadcast channel
    CONVERSATION,   // thread with another player
    ASSISTANT,      // bot help
    SYSTEM          // system feed
}
