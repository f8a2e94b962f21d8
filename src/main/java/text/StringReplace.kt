/*
 * Replaces every occurrence of target in a StringBuilder in place, scanning left to right.
 */
package text

fun StringBuilder.replace(target: String, replacement: String) {
  if (target.isEmpty()) {
    throw IllegalArgumentException("Target can't be empty")
  }
  val approximateMaxLength: Int = length - target.length + replacement.length
  if (approximateMaxLength < 0) {
    throw OutOfMemoryError()
  }
  var currentIndex = indexOf(target).let {
    when (it) {
      -1 -> return
      else -> it
    }
  }

  do {
    replace(currentIndex, currentIndex + target.length, replacement)
    // Searching from after the inserted text stops a replacement that contains target, such as "a"
    // to "aa", from looping forever.
    currentIndex = indexOf(target, currentIndex + replacement.length)
  } while (currentIndex != -1)

}
