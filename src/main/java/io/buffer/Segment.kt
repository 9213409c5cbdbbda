package io.buffer

/**
 * A piece of a buffer: bytes from [pos] up to [limit] of [data], linked to its neighbours.
 * [shared] segments are read by more than one buffer; [owner] marks the one allowed to append.
 */
class Segment(
  @JvmField val data: ByteArray,
  @JvmField var pos: Int,
  @JvmField var limit: Int,
  @JvmField var shared: Boolean,
  @JvmField var owner: Boolean
) {
  @JvmField var next: Segment? = null
  @JvmField var prev: Segment? = null

  constructor() : this(ByteArray(SIZE), 0, 0, false, true)

  companion object {
    /** The size of all segments in bytes. */
    const val SIZE = 8192
  }
}
