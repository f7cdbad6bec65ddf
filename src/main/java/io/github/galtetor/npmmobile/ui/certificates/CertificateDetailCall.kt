/*
 * Adapts a certificate detail view model into a suspend function over an NpmClient, so one object
 * performs the request its kind selects against the model's certificate id. The result type
 * changes with kind, so callers must cast it.
 */
package io.github.galtetor.npmmobile.ui.certificates

import io.github.galtetor.npmmobile.core.Certificate
import io.github.galtetor.npmmobile.core.NpmClient

// kind 0: load, 1: delete, 2: download, 3: renew
internal class CertificateDetailCall(private val model: CertificateDetailViewModel, private val kind: Int) : suspend (NpmClient) -> Any? {
    /**
     * Any kind other than 0, 1 or 2 renews. Delete yields Unit, and download yields the raw
     * response bytes.
     */
    override suspend fun invoke(client: NpmClient): Any? = when (kind) {
              0 -> client.certificate(model.id)
              // Unit is returned explicitly so this branch's result doesn't depend on what action
              // returns.
              1 -> { client.action("DELETE", "nginx/certificates/${model.id}"); Unit }
              2 -> client.execute("GET", "nginx/certificates/${model.id}/download", true, null) { it }
              else -> client.call("POST", "nginx/certificates/${model.id}/renew", true, Certificate.serializer())
          }

}
