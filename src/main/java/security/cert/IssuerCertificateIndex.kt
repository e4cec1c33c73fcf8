package security.cert

import okhttp3.internal.tls.TrustRootIndex
import java.security.cert.X509Certificate
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

/** An index of CA certificates by subject.  */
class IssuerCertificateIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    /** Certificates indexed by CA subject. */
    private val certificatesByIssuer: Map<X500Principal, Set<X509Certificate>> =
        buildMap<X500Principal, MutableSet<X509Certificate>> {
            for (caCert in caCerts) {
                // Several CAs can share a subject, so each subject maps to a set. Insertion order
                // decides which one is tried first, and duplicates collapse.
                getOrPut(caCert.subjectX500Principal, ::LinkedHashSet) += caCert
            }
        }

    /**
     * Returns the trusted CA certificate that signed `cert`, or null if none of the indexed
     * certificates did.
     */
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        val allIssuerCerts = certificatesByIssuer[issuer] ?: return null
        // A matching subject alone proves nothing, so the signature must verify. Any verification
        // exception marks that candidate as not the issuer.
        return allIssuerCerts.firstOrNull {
            try {
                cert.verify(it.publicKey)
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun equals(other: Any?): Boolean =
        other === this || (other is IssuerCertificateIndex && other.certificatesByIssuer == certificatesByIssuer)

    override fun hashCode(): Int = certificatesByIssuer.hashCode()
}
