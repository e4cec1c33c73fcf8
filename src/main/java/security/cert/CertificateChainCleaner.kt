package security.cert

import okhttp3.internal.platform.Platform
import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

/**
 * A certificate chain cleaner gathers and returns a sequence of certificates that can be used to
 * validate a certificate chain.
 */
abstract class CertificateChainCleaner internal constructor() {

    /**
     * Returns a cleaned chain for `chain`.
     *
     * @param chain an ordered list of certificates, with the server's certificate first followed by
     * any intermediate CAs.
     * @param hostname the SSL peer's hostname.
     */
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    /**
     * The internal constructor keeps subclasses inside this module. The platform chooses the
     * implementation for the given trust manager.
     */
    companion object {
        fun fromTrustManager(trustManager: X509TrustManager): okhttp3.internal.tls.CertificateChainCleaner =
            Platform.get().buildCertificateChainCleaner(trustManager)

    }
}
