/*
 * Reads the options --dedicated and --mod CLASS, starts a Game in the current folder, runs each
 * non-blank input line, prints new output after every step, and stops at end of input.
 */
package org.daltanix.dfchat.example

import java.io.File

/** `java -jar dfchat-example.jar [--dedicated] [--mod CLASS]… < input.txt`, in the game folder. */
fun main(args: Array<String>) {
    var dedicated = false
    val mods = mutableListOf<String>()
    val it = args.iterator()
    while (it.hasNext()) when (val a = it.next()) {
        "--dedicated" -> dedicated = true
        "--mod" -> mods += it.next()
        else -> throw IllegalArgumentException("unknown option $a")
    }
    val game = Game(File("").absoluteFile, dedicated, mods)
    var shown = 0
    // shown counts printed lines, so each flush prints only the new ones.
    fun flush() { while (shown < game.out.size) println(game.out[shown++]) }
    game.start()
    flush()
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { game.run(it); flush() }
    game.stop()
    flush()
}
