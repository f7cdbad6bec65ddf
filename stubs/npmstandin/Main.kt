// Part of the NPM REST API stand-in used by the app's tests and the README's start command.
package npmstandin

fun main(args: Array<String>) { println("x") }
