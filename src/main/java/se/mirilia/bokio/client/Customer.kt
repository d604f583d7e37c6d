/*
 * Customer record with a typed id, a name and an optional email address.
 */
package se.mirilia.bokio.client

data class Customer(
    val id: CustomerId,
    val name: String,
    val email: String?,
)
