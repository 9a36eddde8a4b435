/*
 * Checks server certificates for TLS connections. In the Socket overload it accepts a chain of
 * exactly one certificate whose issuer and subject names are equal. Every other chain, and every
 * call to the plain and SSLEngine overloads, goes to the platform's default PKIX trust manager,
 * which reads the default keystore. Checks on client certificates are not supported and throw
 * UnsupportedOperationException.
 */
package lisp.circuit.net.mqtt;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.security.auth.x500.X500Principal;

final class SelfSignedTrustManager extends X509ExtendedTrustManager {

	private X509ExtendedTrustManager delegate;

	/**
	 * Takes the first X509ExtendedTrustManager the factory returns; if there is none, delegate
	 * stays null.
	 */
	SelfSignedTrustManager() throws GeneralSecurityException {
		final TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
		factory.init((KeyStore) null); // default keystore
		final TrustManager[] trustmanagers = factory.getTrustManagers();
		for (final TrustManager trustmanager: trustmanagers) {
			if (trustmanager instanceof X509ExtendedTrustManager) {
				this.delegate = (X509ExtendedTrustManager) trustmanager;
				break;
			}
		}
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] certificates, final String authtype, final Socket socket) throws CertificateException {
		// A one-element chain with matching issuer and subject names returns without calling the
		// delegate.
		if (certificates.length == 1) {
			final X509Certificate certificate = certificates[0];
			final X500Principal issuer = certificate.getIssuerX500Principal();
			final X500Principal subject = certificate.getSubjectX500Principal();
			if (issuer.equals(subject)) {
				return; // trust self-signed certificate
			}
		}
		this.delegate.checkServerTrusted(certificates, authtype, socket);
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] certificates, final String authtype) throws CertificateException {
		this.delegate.checkServerTrusted(certificates, authtype);
	}

	@Override
	public void checkServerTrusted(final X509Certificate[] certificates, final String authtype, final SSLEngine engine) throws CertificateException {
		this.delegate.checkServerTrusted(certificates, authtype, engine);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Accepted issuers are the delegate's, so the one-certificate rule does not show up here.
		return this.delegate.getAcceptedIssuers();
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] certificates, final String authtype, final Socket socket) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] certificates, final String authtype, final SSLEngine engine) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void checkClientTrusted(final X509Certificate[] certificates, final String authtype) {
		throw new UnsupportedOperationException();
	}
}
