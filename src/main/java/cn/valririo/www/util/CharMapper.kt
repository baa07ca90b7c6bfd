/*
 * Turns Android key codes into the characters a physical keyboard types, with shift choosing the
 * upper symbol for letters and some punctuation; the CharMapper object offers the same function
 * statically.
 */
package cn.valririo.www.util

import android.view.KeyEvent

/**
 * KEYCODE_A..KEYCODE_Z map to 'a'..'z', or 'A'..'Z' with shift. Both KEYCODE_0..KEYCODE_9 and
 * KEYCODE_NUMPAD_0..KEYCODE_NUMPAD_9 map to '0'..'9' and ignore shift. Any other key code returns
 * char 0.
 */
fun mapKeyCodeToChar(keyCode: Int, isShift: Boolean): Char {
    return when {
        keyCode in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> {
            // The offset arithmetic relies on the letter codes being consecutive: KEYCODE_C is 31
            // and KEYCODE_A is 29, so 31 + 97 - 29 = 99 gives 'c', and shift subtracts 32 to reach
            // 67, which is 'C'.
            if (isShift) (keyCode + 'a'.code - KeyEvent.KEYCODE_A - 32).toChar() else (keyCode + 'a'.code - KeyEvent.KEYCODE_A).toChar()
        }

        // The numpad and top-row digit ranges do not overlap, so the order of these two branches
        // does not change the result.
        keyCode in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> {
            (keyCode + '0'.code - KeyEvent.KEYCODE_NUMPAD_0).toChar()
        }

        keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
            (keyCode + '0'.code - KeyEvent.KEYCODE_0).toChar()
        }

        keyCode == KeyEvent.KEYCODE_PERIOD -> {
            if (isShift) '>' else '.'
        }

        keyCode == KeyEvent.KEYCODE_SLASH -> {
            if (isShift) '?' else '/'
        }

        keyCode == KeyEvent.KEYCODE_MINUS -> {
            if (isShift) '_' else '-'
        }

        keyCode == KeyEvent.KEYCODE_EQUALS -> {
            if (isShift) '+' else '='
        }

        keyCode == KeyEvent.KEYCODE_BACKSLASH -> {
            if (isShift) '|' else '\\'
        }

        keyCode == KeyEvent.KEYCODE_SEMICOLON -> {
            if (isShift) ':' else ';'
        }

        // The numpad signs ignore shift, unlike the main-row minus and equals keys.
        keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> {
            '-'
        }

        keyCode == KeyEvent.KEYCODE_NUMPAD_ADD -> {
            '+'
        }

        else -> {
            0.toChar()
        }
    }
}

/** mapKeyCodeToChar under the CharMapper name, for callers that write CharMapper.mapKeyCodeToChar. */
object CharMapper {
    @JvmStatic
    fun mapKeyCodeToChar(keyCode: Int, isShift: Boolean): Char = cn.valririo.www.util.mapKeyCodeToChar(keyCode, isShift)
}
