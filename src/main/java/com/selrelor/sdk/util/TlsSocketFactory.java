/*
 * Adapts the Apache HttpClient SSLSocketFactory so its sockets come from a TLS SSLContext built on
 * the platform's default trust managers, not from the truststore passed to the constructor.
 */
package com.selrelor.sdk.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory
{
	/**
	 * The field initializer runs before the constructor body, so a missing TLS provider surfaces
	 * as NoSuchAlgorithmException from the constructor.
	 */
	public SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);
		// server certificates are checked against the platform's default trust store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);

		// Null key managers mean no client certificate is offered, and a null random uses the
		// default source.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Wraps an existing socket for host and port; autoClose decides whether closing the TLS socket
	 * also closes the wrapped one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException
	{
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}
}
