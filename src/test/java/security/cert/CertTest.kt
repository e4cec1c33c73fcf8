/*
 * Checks issuer lookup and chain cleaning with three EC certificates read from a PEM resource. The
 * decoy CA shares its subject with the real CA, so matching by issuer name alone would be
 * ambiguous. Only the signature check can pick the CA that signed the leaf.
 */
package security.cert

import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CertTest {
    // certs.pem (openssl, EC P-256): a decoy CA and the CA, both with subject "CN=Test CA", then a leaf signed by the CA
    private val certs = CertificateFactory.getInstance("X.509")
        .generateCertificates(javaClass.getResourceAsStream("certs.pem")).map { it as X509Certificate }
    /**
     * The order of the resource is fixed: decoy, CA, leaf.
     */
    private val decoy = certs[0]
    private val ca = certs[1]
    private val leaf = certs[2]

    @Test fun issuerIndexFindsTheCaThatSigned() {
        assertSame(ca, IssuerCertificateIndex(decoy, ca).findByIssuerAndSignature(leaf))
        // With only the decoy indexed, the name matches but the signature does not, so the lookup
        // must give null.
        assertNull(IssuerCertificateIndex(decoy).findByIssuerAndSignature(leaf))
    }

    @Test fun chainCleanerFromTrustManagerEndsAtTrustedCa() {
        // load(null) makes an empty store; the CA is its only trusted entry.
        val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null); setCertificateEntry("ca", ca) }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        val cleaner = CertificateChainCleaner.fromTrustManager(factory.trustManagers[0] as X509TrustManager)
        // Given only the leaf, the cleaner must add the trusted CA as the chain's end and must not
        // pick the decoy.
        assertEquals(listOf(leaf, ca), cleaner.clean(listOf(leaf), "example.com"))
    }
}
