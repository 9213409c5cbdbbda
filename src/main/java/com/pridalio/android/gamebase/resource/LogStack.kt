/*
 * Wraps a Stack and records each push, peek and pop as a timestamped line in the bounded queue it
 * was given, so dump shows only the most recent operations.
 */
package com.pridalio.android.gamebase.resource

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

/**
 * 로그 정보를 기록해두는 stack
 */
class LogStack<E>(private val logQueue : BoundedQueue<String>){
    private val stack = Stack<E>()
    private fun formatTimestamp(): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())
    }
    /**
     * Empties only the log queue; the stack keeps its items.
     */
    fun clear() {
        logQueue.clear()
    }
    fun push(value: E) {
        stack.push(value)
        logQueue.addBounded( formatTimestamp() + " : push : $value" )
    }
    fun dump() : String
     = logQueue.toString()
    fun isEmpty() : Boolean {
        return stack.isEmpty()
    }
    fun peek(): E {
        val value = stack.peek()
        logQueue.addBounded( formatTimestamp() + " : peek : $value" )
        return value
    }
    fun pop(): E {
        // Stack.pop and Stack.peek throw EmptyStackException on an empty stack, before anything is
        // logged.
        val value = stack.pop()
        logQueue.addBounded( formatTimestamp() + " : pop : $value" )
        return value
    }
}
