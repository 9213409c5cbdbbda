/*
 * Generic publishing contract whose implementations accept a value of any type.
 */
package events

interface Publisher {
    fun <T> publish(data: T)
}
