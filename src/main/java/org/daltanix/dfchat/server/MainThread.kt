package org.daltanix.dfchat.server

import cpw.mods.fml.common.eventhandler.SubscribeEvent
import cpw.mods.fml.common.gameevent.TickEvent
import java.util.concurrent.ConcurrentLinkedQueue
import org.daltanix.dfchat.DfChat

/**
 * Queues tasks from any thread and runs them on the server thread at the
 * start of each server tick.
 */
object MainThread {

    private val queue = ConcurrentLinkedQueue<Runnable>()

    fun run(task: () -> Unit) {
        queue.add(Runnable(task))
    }

    @SubscribeEvent
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // Runs only in the START phase, so each task runs once per tick before the tick's game
        // logic.
        if (event.phase != TickEvent.Phase.START) return
        while (true) {
            // Tasks added while the queue is being drained still run in this same tick.
            val task = queue.poll() ?: break
            try {
                task.run()
            } catch (e: VirtualMachineError) {
                throw e
            } catch (e: Throwable) {
                DfChat.log.error("Main-thread task failed", e)
            }
        }
    }
}
