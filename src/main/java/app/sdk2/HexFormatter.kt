/*
 * Formats one unsigned byte as two lowercase hex digits, so 10 becomes "0a".
 */
package app.sdk2

class HexFormatter
private constructor() : Function1<UByte, String> {
	override fun invoke(p1: UByte): String = p1.toString(16).padStart(2, '0')

	companion object {
		val HEX_FORMATTER = HexFormatter()
	}
}
