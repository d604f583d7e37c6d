/*
 * Pairs an amount with an account number, both held as Long.
 */
package se.mirilia.bokio.client

data class Transaction(
	val amount: Long,
	val account: Long,
)
