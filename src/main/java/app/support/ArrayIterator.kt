/*
 * Iterates an array from front to back and turns reads past the end into NoSuchElementException.
 */
package app.support

import java.util.NoSuchElementException

private class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next() = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // Undoes the post-increment so that index stays at array.size after a failed call.
        index--
        throw NoSuchElementException(e.message)
    }
}
