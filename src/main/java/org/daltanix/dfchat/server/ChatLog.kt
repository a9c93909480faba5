/*
 * Appends chat lines, stripped of format codes, to chat-<day>.log files under dir. log reads the
 * clock and strips codes on the caller's thread, then queues the write on one daemon thread. Only
 * that thread touches writer, currentDay and the non-thread-safe SimpleDateFormat instances. close
 * queues the final writer close behind any pending lines and waits up to five seconds.
 */
package org.daltanix.dfchat.server

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.daltanix.dfchat.DfChat

/** Appends lines to daily log files off the main thread. */
class ChatLog(private val dir: File) {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "dfchat-log").apply { isDaemon = true }
    }
    private val day = SimpleDateFormat("yyyy-MM-dd")
    private val time = SimpleDateFormat("HH:mm:ss")
    private var currentDay = ""
    private var writer: Writer? = null

    fun log(line: String) {
        // Captured before queueing, so a line logged just before midnight still goes to that day's
        // file even if it is written later.
        val now = Date()
        val plain = Text.stripCodes(line)
        executor.execute {
            try {
                val today = day.format(now)
                if (today != currentDay || writer == null) {
                    writer?.close()
                    dir.mkdirs()
                    writer = OutputStreamWriter(
                        FileOutputStream(File(dir, "chat-$today.log"), true),
                        Charsets.UTF_8
                    )
                    currentDay = today
                }
                writer?.apply {
                    write("[${time.format(now)}] $plain\n")
                    flush()
                }
            } catch (e: Exception) {
                DfChat.log.warn("Chat log write failed", e)
                runCatching { writer?.close() }
                // Clearing writer makes the next line reopen the file.
                writer = null
            }
        }
    }

    fun close() {
        executor.execute { writer?.close() }
        executor.shutdown()
        executor.awaitTermination(5, TimeUnit.SECONDS)
    }
}
