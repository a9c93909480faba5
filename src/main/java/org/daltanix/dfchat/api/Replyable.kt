package org.daltanix.dfchat.api

/**
 * Цитируемый источник ответа для [DfChatApi.sendToChannel].
 * [key] — ключ линии; [displayName] — имя автора; [text] — текст цитаты.
 */
class Replyable(val key: String, val displayName: String, val text: String)
