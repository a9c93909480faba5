package org.daltanix.dfchat.common

const val TAB_ALL = "all"       // the chat log lives here
const val TAB_SYSTEM = "system" // server notices

/**
 * Changing the TabInfo wire layout calls for bumping this number.
 */
const val PROTOCOL_VERSION = 6
