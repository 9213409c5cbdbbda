/*
 * Generic dispatch contract whose implementations accept a value of any type.
 */
package events

interface Dispatcher {
    fun <T> dispatch(data: T)
}
