/*
 * Acts as a FormBuilder function that adds raw file bytes as a multipart part plus two text
 * fields.
 */
package se.mirilia.bokio.client.impl

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * Used to upload file as supplier invoice to bokio.
 */
internal class UploadFileForm(
	private val file: ByteArray,
) : (FormBuilder) -> Unit {
	override fun invoke(builder: FormBuilder) {
		// The disposition always names the part file and the filename invoice.pdf, whatever the
		// bytes contain.
		val headers = Headers.build {
			append(
				HttpHeaders.ContentType,
				"application/octet-stream",
			)
			append(
				HttpHeaders.ContentDisposition,
				"form-data; name=\"file\"; filename=\"invoice.pdf\""
			)
		}
		builder.append("file", file, headers)
		builder.append("selectedType", "supplierInvoice")
		builder.append("startRecepiptPredictionsNow", "true")
	}
}
