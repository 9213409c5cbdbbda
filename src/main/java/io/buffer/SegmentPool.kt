package io.buffer

import java.util.concurrent.atomic.AtomicReference

/**
 * A collection of unused segments, necessary to avoid GC churn and zero-fill.
 * This pool is a thread-safe static singleton.
 */
object SegmentPool {
  /** The maximum number of bytes to pool. */
  private val MAX_SIZE = 64 * 1024

  /** Marker placed in a bucket while a segment is being taken from it. */
  private val EMPTY_SEGMENT = Segment(ByteArray(0), 0, 0, false, false)

  /** Number of buckets; a power of two so that a thread id can be masked into an index. */
  private val HASH_BUCKET_COUNT =
    Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)

  /** Head Segment in each of the buckets.  */
  private val buckets = Array<AtomicReference<Segment>>(HASH_BUCKET_COUNT) { AtomicReference() }

  /**
   * The thread id is masked into a bucket index, so threads spread over buckets, and threads that
   * share a bucket contend on it only through compare-and-set.
   */
  private fun bucket(): AtomicReference<Segment> {
    return buckets[(Thread.currentThread().id and (HASH_BUCKET_COUNT - 1L)).toInt()]
  }

  @JvmStatic
  fun recycle(segment: Segment) {
    require(segment.next == null && segment.prev == null)
    // Shared segments are never put back in the pool.
    if (segment.shared) return // This segment cannot be recycled.

    val bucket = bucket()
    // Read the current first segment of this bucket.
    var first = bucket.get()
    if (first === EMPTY_SEGMENT) {
      // We raced a thread that is acquiring. Drop our segment and let that thread continue.
      return
    }
    // An empty bucket counts as 0 bytes.
    val firstLimit = first?.limit ?: 0
    if (firstLimit >= MAX_SIZE) {
      // Drop our segment on the floor and let GC do the work.
      return
    }

    // Replace first with our segment. The segment's limit holds the bucket's total byte count.
    segment.next = first
    segment.pos = 0
    // Each recycle adds 8192 to the head's total: the first gives 8192 and the eighth gives 65536,
    // after which further recycles into this bucket are dropped.
    segment.limit = firstLimit + 8192
    // On a lost compare-and-set the segment is dropped, not retried.
    if (!bucket.compareAndSet(first, segment)) {
      // Our segment didn't get in. Reset its next pointer to make GC happy.
      segment.next = null
    }
  }

  @JvmStatic
  fun take(): Segment {
    val bucket = bucket()

    // Swapping in the marker locks the bucket, so concurrent takers get fresh segments and
    // concurrent recyclers drop theirs.
    val first = bucket.getAndSet(EMPTY_SEGMENT)
    when {
      first === EMPTY_SEGMENT -> {
        // We lost a race with a thread to acquire the only segment.
        return Segment()
      }
      first == null -> {
        // The pool was empty. Return a new Segment without taking a lock.
        bucket.set(null)
        return Segment()
      }
      else -> {
        // Take a segment to recycle.
        bucket.set(first.next)
        first.next = null
        // Limit held the pool's byte count and must be cleared. Pos was already zeroed on recycle.
        first.limit = 0
        return first
      }
    }
  }
}
