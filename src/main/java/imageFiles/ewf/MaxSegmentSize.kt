/*
 * Models a segment size limit as either a positive Finite byte count or Unlimited, whose Value is
 * 0. The operators on Finite let it be used directly in Long arithmetic and comparisons.
 */
package imageFiles.ewf

sealed class MaxSegmentSize {
    class Finite(override val Value: Long): MaxSegmentSize() {
        init {
            // A zero or negative size throws IllegalArgumentException, so Finite always holds a
            // positive value.
            require(Value > 0L)
        }

        operator fun div(other: Long): Long = Value / other

        operator fun times(other: Long): Long = Value * other

        operator fun plus(other: Long): Long = Value + other

        operator fun minus(other: Long): Long = Value - other

        operator fun compareTo(other: Long): Int = Value.compareTo(other)

        override fun equals(other: Any?): Boolean = other is Finite && Value == other.Value

        override fun hashCode(): Int = Value.hashCode()
    }

    object Unlimited: MaxSegmentSize() {
        override val Value: Long = 0L
    }

    abstract val Value: Long

    companion object {
        /**
         * For example, 0 and -5 both map to Unlimited, while 650 maps to Finite(650).
         */
        fun FromLong(value: Long): MaxSegmentSize {
            return if (value > 0L) {
                Finite(value)
            } else {
                Unlimited
            }
        }
    }
}
