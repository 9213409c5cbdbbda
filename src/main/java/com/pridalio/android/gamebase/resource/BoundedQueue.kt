/*
 * Keeps a first-in first-out queue of at most maxSize items, dropping the oldest item when adding
 * would go past the limit; the other methods pass straight through to the linked list.
 */
package com.pridalio.android.gamebase.resource

import java.util.LinkedList
import java.util.Queue

/**
 * 사이즈 이상으로 커지면 삭제하는 Queue
 */
class BoundedQueue<E>(private val maxSize : Int) {
    private val items : Queue<E>
    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("maxSize should be bigger than 1")
        }
        items = LinkedList<E>()
    }
    fun clear() {
        items.clear()
    }
    fun contains(value : E?)
        = items.contains(value)
    fun size()
        = items.size
    fun addBounded(value : E) {
        // With maxSize 3 and items [a, b, c], adding d removes a first, which leaves [b, c, d].
        if (items.size >= maxSize) {
            items.poll()
        }
        items.offer(value)
    }
    fun peek() : E?
        = items.peek()
    fun poll() : E?
        = items.poll()
    override fun toString() : String
        = items.toString()
}
