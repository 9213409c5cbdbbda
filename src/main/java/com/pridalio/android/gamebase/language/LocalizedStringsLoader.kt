package com.pridalio.android.gamebase.language

import android.content.Context
import localization.impl.StringLoader
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class LocalizedStringsLoader : StringLoader {
    /**
     * 동기식 문자열을 로딩한다.
     *
     * @param context 로딩이 필요한 경우 Context 객체가 필요하다.
     * @param target 문자열을 불러올 대상이다.
     * @param fromCacheOnly [loadString]에 그대로 전달되는 옵션. 기본값은 true이다.
     * @return [LocalizedStringsResult] 로딩의 성공 여부와 로딩한 문자열들을 가지고 있는 객체.
     */
    fun loadWithResultBlocking(context: Context, target: String, fromCacheOnly: Boolean = true): LocalizedStringsResult {
        // The inner return exits the function with a success result. Only a null from loadString
        // gives failure, so an empty string still counts as success.
        return loadString(context, target, fromCacheOnly)?.let { return LocalizedStringsResult.successFromRaw(it) }
            ?: LocalizedStringsResult.failureFromRaw(null)
    }

    /**
     * 별도 스레드에서 문자열을 로딩하고 최대 3000ms까지 기다린다.
     *
     * 과도한 로딩 시간이 필요하여 3000ms를 넘기는 경우 로딩을 중단하고 실패 결과를 반환
     *
     * @param context 로딩이 필요한 경우 Context 객체가 필요하다.
     * @param target 문자열을 불러올 대상이다.
     * @param fromCacheOnly [loadString]에 그대로 전달되는 옵션. 기본값은 true이다.
     * @return [LocalizedStringsResult] 로딩의 성공 여부와 로딩한 문자열들을 가지고 있는 객체.
     */
    fun loadWithResultFuture(context: Context, target: String, fromCacheOnly: Boolean = true): LocalizedStringsResult {
        // Each call gets a new single-thread executor, which the finally block shuts down so that
        // no idle thread is left behind.
        val service = Executors.newSingleThreadExecutor()

        val future = service.submit(Callable {
            return@Callable loadWithResultBlocking(context, target, fromCacheOnly)
        })

        return try {
            // Waits at most 3000 ms. A timeout, an interrupt or an exception in the loader each
            // become a FAIL result, with the cause kept in exception.
            future.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            // cancel(true) interrupts the worker thread, but loading stops only if loadString
            // reacts to the interrupt.
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            // The ExecutionException wraps whatever the task threw; its cause holds the original
            // exception.
            LocalizedStringsResult.failureFromRaw(null, e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null, e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failureFromRaw(null, e)
        } finally {
            // shutdown refuses new tasks but does not stop one that is still running.
            service.shutdown()
        }
    }

    /**
     * 별도 스레드에서 문자열을 로딩하되 JSON String만 반환하는 버전.
     *
     * 과도한 로딩 시간이 필요하여 3000ms를 넘기는 경우 로딩을 중단하고 null 반환
     *
     * @param context 로딩이 필요한 경우 Context 객체가 필요하다.
     * @param target 문자열을 불러올 대상이다.
     * @param fromCacheOnly [loadString]에 그대로 전달되는 옵션. 기본값은 true이다.
     */
    fun loadWithStringFuture(context: Context, target: String, fromCacheOnly: Boolean = true): String? {
        val service = Executors.newSingleThreadExecutor()

        val future = service.submit(Callable {
            return@Callable loadString(context, target, fromCacheOnly)
        })

        return try {
            // Same 3000 ms limit, but every failure returns null, which cannot be told apart from
            // loadString itself returning null.
            future.get(3000L, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            future.cancel(true)
            null
        } finally {
            service.shutdown()
        }
    }

    /**
     * 문자열을 로딩한다. 하위 클래스에서 구현해야 한다.
     */
    abstract override fun loadString(context: Context, target: String, fromCacheOnly: Boolean): String?
}
