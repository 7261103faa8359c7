/*
 * Formats an Int as rupiah text by putting a comma before every third digit from the right, e.g.
 * 1234567 becomes "Rp 1,234,567".
 */
package unnamed

object CurrencyFormatter {
    fun formatRupiah(amount: Int): String {
        val amountString = amount.toString()
        val isEmptyAmount = amountString.isEmpty()
        val reversed = amountString.reversed()
        var result = ""
        for (i in 1..reversed.length) {
            val char = reversed[i - 1]
            val shouldAddComma = i % 3 == 1 && i > 1
            result = char + (if (shouldAddComma) "," else "") + result
        }
        return if (isEmptyAmount) "-" else "Rp $result"
    }
}
