package cn.valririo.www.util

/**
 * 29..54 map to 'a'..'z', or 'A'..'Z' with shift (29 gives 'a' or 'A'). Both 7..16 and 144..153
 * map to '0'..'9' and ignore shift. Any other index returns char 0.
 */
fun mapIndexToChar(index: Int, isShift: Boolean): Char {
    return when {
        index in 29..54 -> {
            if (isShift) (index + 'a'.code - 29 - 32).toChar() else (index + 'a'.code - 29).toChar()
        }

        index in 144..153 -> {
            (index + '0'.code - 144).toChar()
        }

        index in 7..16 -> {
            (index + '0'.code - 7).toChar()
        }

        index == 56 -> {
            if (isShift) '>' else '.'
        }

        index == 76 -> {
            if (isShift) '?' else '/'
        }

        index == 69 -> {
            if (isShift) '_' else '-'
        }

        index == 70 -> {
            if (isShift) '+' else '='
        }

        index == 73 -> {
            if (isShift) '|' else '\\'
        }

        index == 74 -> {
            if (isShift) ':' else ';'
        }

        index == 156 -> {
            '-'
        }

        index == 157 -> {
            '+'
        }

        else -> {
            0.toChar()
        }
    }
}

/** mapIndexToChar under the CharMapper name, for callers that write CharMapper.mapIndexToChar. */
object CharMapper {
    @JvmStatic
    fun mapIndexToChar(index: Int, isShift: Boolean): Char = cn.valririo.www.util.mapIndexToChar(index, isShift)
}
