/*
 * Certificate chain cleaner for OkHttp backed by Android's X509TrustManagerExtensions. The Factory
 * returns null when the extensions reject the given trust manager. Otherwise clean hands the
 * presented chain to checkServerTrusted with the hostname and returns the chain that the platform
 * builds, which turns a CertificateException into an SSLPeerUnverifiedException.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.tls.CertificateChainCleaner;
import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerChainCleaner extends CertificateChainCleaner {
    public static final Factory Companion = new Factory(null);
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions extensions;

    public TrustManagerChainCleaner(X509TrustManager trustManager, X509TrustManagerExtensions x509TrustManagerExtensions) {
        Intrinsics.checkParameterIsNotNull(trustManager, "trustManager");
        Intrinsics.checkParameterIsNotNull(x509TrustManagerExtensions, "x509TrustManagerExtensions");
        this.trustManager = trustManager;
        this.extensions = x509TrustManagerExtensions;
    }

    @Override 
    public List clean(List chain, String hostname) {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        Intrinsics.checkParameterIsNotNull(hostname, "hostname");
        X509Certificate[] x509CertificateArr = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
        try {
            List<X509Certificate> checkServerTrusted = this.extensions.checkServerTrusted(x509CertificateArr, "RSA", hostname);
            Intrinsics.checkExpressionValueIsNotNull(checkServerTrusted, "x509TrustManagerExtensio…ficates, \"RSA\", hostname)");
            return checkServerTrusted;
        } catch (CertificateException e2) {
            // The original CertificateException is kept as the cause so that callers can still
            // inspect it.
            SSLPeerUnverifiedException sSLPeerUnverifiedException = new SSLPeerUnverifiedException(e2.getMessage());
            sSLPeerUnverifiedException.initCause(e2);
            // SSLPeerUnverifiedException is checked and clean does not declare it, so it is thrown
            // through sneakyThrow; the throw keyword only satisfies the compiler, because
            // sneakyThrow never returns.
            throw sneakyThrow(sSLPeerUnverifiedException);
        }
    }

    @Override 
    public boolean equals(Object obj) {
        // Two cleaners are equal when they wrap the very same trust manager instance; the
        // extensions object is ignored.
        return (obj instanceof TrustManagerChainCleaner) && ((TrustManagerChainCleaner) obj).trustManager == this.trustManager;
    }

    @Override 
    public int hashCode() {
        // Matches equals by using the trust manager's identity hash.
        return System.identityHashCode(this.trustManager);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Factory {
        public Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null instead of throwing when the trust manager is not accepted, so callers must
         * check for null and use another cleaner.
         */
        public final TrustManagerChainCleaner buildIfSupported(X509TrustManager trustManager) {
            Intrinsics.checkParameterIsNotNull(trustManager, "trustManager");
            X509TrustManagerExtensions extensions = null;
            try {
                extensions = new X509TrustManagerExtensions(trustManager);
            } catch (IllegalArgumentException e) {
                // the trust manager is not supported by the extensions
            }
            return extensions != null ? new TrustManagerChainCleaner(trustManager, extensions) : null;
        }
    }
}
