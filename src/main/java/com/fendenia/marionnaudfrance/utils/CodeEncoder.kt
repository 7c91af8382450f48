/*
 * Turns a numeric barcode string into a letter code prefixed with "L". Ten- and thirteen-digit
 * inputs each pick fourteen digits in a fixed order. The last input digit, at position 12 of that
 * selection, chooses a row of the grid. Each selected digit plus the grid value at the same
 * position indexes the dictionary, and other lengths return null.
 */
package com.fendenia.marionnaudfrance.utils

/**
 * Encoder used to encode numeric barcodes to a string code
 */
object CodeEncoder {

    /**
     * Character.getNumericValue gives 0–9 for decimal digits, so only all-digit input keeps the
     * grid row index within its ten rows.
     */
    private fun String.toNumericArray(): IntArray {
        return this.toCharArray().let { chars ->
            IntArray(chars.size) { Character.getNumericValue(chars[it]) }
        }
    }

    @JvmStatic
    fun encodeCode(codeNumber: String): String? {

        var code = codeNumber.toNumericArray()
        val dictionary = arrayOf("Q", "U", "B", "I", "T", "E", "0", "O", "A", "8", "M", "Z", "S", "9", "H", "Y", "2", "V", "7", "D", "N", "3", "J", "R", "K", "G", "P", "1", "L", "W", "C", "6", "4", "F", "X", "5")

        val grid = arrayOf(
            intArrayOf(18, 1, 10, 19, 8, 15, 12, 22, 14, 2, 7, 6, 10, 20),
            intArrayOf(6, 22, 5, 12, 2, 17, 9, 8, 17, 2, 11, 25, 10, 13),
            intArrayOf(19, 5, 26, 24, 22, 3, 21, 25, 8, 12, 15, 18, 10, 13),
            intArrayOf(23, 8, 8, 19, 8, 1, 26, 9, 10, 5, 9, 11, 10, 19),
            intArrayOf(20, 6, 23, 1, 1, 25, 13, 2, 11, 0, 5, 15, 10, 16),
            intArrayOf(17, 5, 1, 24, 20, 25, 14, 20, 25, 6, 17, 3, 10, 16),
            intArrayOf(26, 22, 18, 20, 23, 19, 8, 13, 12, 8, 22, 22, 10, 19),
            intArrayOf(1, 24, 26, 7, 3, 3, 21, 20, 11, 0, 15, 26, 10, 23),
            intArrayOf(7, 8, 25, 17, 20, 16, 15, 10, 20, 25, 12, 26, 10, 10),
            intArrayOf(23, 0, 19, 22, 20, 25, 25, 2, 21, 15, 20, 16, 10, 9)
        )

        // The ten-digit selection reads some positions twice (indices 0, 2, 3 and 9) and never
        // reads others.
        if (code.size == 10) {
            //for 10 digits barcode
            val codeStringArray = intArrayOf(
                code[9],
                code[4],
                code[3],
                code[1],
                code[8],
                code[0],
                code[5],
                code[2],
                code[3],
                code[6],
                code[0],
                code[2],
                code[9],
                code[7]
            )
            // The row index is codeStringArray[12], which is code[9] here, the last digit. The sum
            // is used directly as the dictionary index without wrapping.
            val encodedCodeArray: IntArray = IntArray(codeStringArray.size) { index ->
                codeStringArray[index] + grid[codeStringArray[12]][index]
            }

            var encodedString = ""
            for (i in encodedCodeArray) {
                encodedString += dictionary[i]
            }
            return ("L$encodedString")
        }

        // For thirteen digits the selection takes code[12] twice, so the row is again chosen by
        // the last digit.
        if (code.size == 13) {
            // for 13 digits barcode
            val codeStringArray = intArrayOf(
                code[9],
                code[4],
                code[12],
                code[1],
                code[8],
                code[10],
                code[5],
                code[2],
                code[3],
                code[6],
                code[0],
                code[11],
                code[12],
                code[7]
            )
            val encodedCodeArray: IntArray = IntArray(codeStringArray.size) { index ->
                codeStringArray[index] + grid[codeStringArray[12]][index]
            }

            var encodedString = ""
            for (i in encodedCodeArray) {
                encodedString += dictionary[i]
            }
            return ("L$encodedString")
        }

        // Any length other than 10 or 13 yields null instead of a code.
        return null
    }
}
