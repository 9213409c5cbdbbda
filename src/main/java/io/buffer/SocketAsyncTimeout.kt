package io.buffer

import okio.AsyncTimeout
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/**
 * An AsyncTimeout that closes a socket when it times out.
 */
internal class SocketAsyncTimeout(private val socket: Socket) : AsyncTimeout() {

  override fun newTimeoutException(cause: IOException?): IOException {
    val ioe = SocketTimeoutException("timeout")
    if (cause != null) {
      ioe.initCause(cause)
    }
    return ioe
  }

  /**
   * A failed close is logged rather than thrown.
   */
  override fun timedOut() {
    try {
      socket.close()
    } catch (e: Exception) {
      LogHolder.logger().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
    } catch (e: AssertionError) {
      // Only the getsockname assertion is swallowed; any other AssertionError still propagates.
      if (!e.isAndroidGetsocknameError) throw e
      // Catch this so that it gets logged and does not crash background thread.
      LogHolder.logger().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
    }
  }
}
