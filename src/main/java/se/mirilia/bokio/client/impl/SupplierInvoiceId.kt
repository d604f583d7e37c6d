/*
 * Typed supplier invoice id, kept apart from SupplierId although both serialize as plain strings.
 */
package se.mirilia.bokio.client.impl

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class SupplierInvoiceId(val id: String)
