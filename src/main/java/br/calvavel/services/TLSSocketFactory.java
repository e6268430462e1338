/*
 * Supplies an SSLSocketFactory that creates sockets through a default TLS factory, then narrows
 * each SSL socket's enabled protocols to TLS 1.2 and 1.3. Every createSocket overload delegates
 * the work and passes the result through enableTLS, so no socket leaves this class without that
 * step.
 */
package br.calvavel.services;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public TLSSocketFactory(Context context) throws KeyManagementException, NoSuchAlgorithmException {
        // Initialising with all nulls uses the default key managers, trust managers and random
        // source.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        delegate = sslContext.getSocketFactory();
    }

    /**
     * Cipher suites are left entirely to the delegate; only the enabled protocols change.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned as it came.
        if (socket instanceof SSLSocket) {
            List<String> suportados = Arrays.asList(((SSLSocket) socket).getSupportedProtocols());
            List<String> protocolos = new ArrayList<String>();
            // Keeps this list's order and drops any protocol the socket lacks. A socket supporting
            // TLSv1, TLSv1.1 and TLSv1.2 ends up with only TLSv1.2 enabled, and one supporting
            // neither 1.2 nor 1.3 gets an empty list.
            for (String protocolo : new String[]{"TLSv1.2", "TLSv1.3"}) {
                if (suportados.contains(protocolo)) {
                    protocolos.add(protocolo);
                }
            }
            ((SSLSocket) socket).setEnabledProtocols(protocolos.toArray(new String[0]));
        }
        return socket;
    }
}
