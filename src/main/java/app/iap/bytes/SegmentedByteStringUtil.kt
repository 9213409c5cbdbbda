/*
 * Maps a byte position to a segment index by binary-searching an int array, and turns a miss into
 * its insertion point.
 */
package app.iap.bytes

import okio.SegmentedByteString

object SegmentedByteStringUtil {

    /**
     * 'this'에서 position 번째 바이트를 포함하는 세그먼트의 index를 반환한다.
     */
    fun SegmentedByteString.segmentIndex(pos: Int): Int {
        val result = I().binarySearchInts(pos + 1, 0, J().size)
        // A miss comes back as -(insertion + 1), and inv() turns that back into the insertion
        // point; e.g. searching 8 in [3, 7, 10] returns -3, giving 2.
        return if (result >= 0) result else result.inv()
    }

    fun IntArray.binarySearchInts(
        element: Int,
        fromIndex: Int,
        toIndex: Int,
    ): Int {
        var low = fromIndex
        var high = toIndex - 1

        while (low <= high) {
            // ushr treats a wrapped sum as unsigned, so the midpoint stays right even when low +
            // high exceeds Int.MAX_VALUE.
            val mid = (low + high).ushr(1) // safe from overflows
            val midVal = this[mid]

            when {
                midVal < element -> low = mid + 1
                midVal > element -> high = mid - 1
                else -> return mid // key found
            }
        }
        return -(low + 1)
    }

}
