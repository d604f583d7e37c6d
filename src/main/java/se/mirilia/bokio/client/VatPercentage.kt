package se.mirilia.bokio.client

enum class VatPercentage {
	ZERO,
	SIX,
	TWELVE,
	TWENTY_FIVE;

	/**
	 * Returns a fraction, not a percent: TWENTY_FIVE gives 0.25, so 1337.0 carries 334.25 VAT.
	 */
	fun toDouble() = when (this) {
		ZERO -> 0.0
		SIX -> 0.06
		TWELVE -> 0.12
		TWENTY_FIVE -> 0.25
	}
}
