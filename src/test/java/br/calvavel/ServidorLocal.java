/*
 * Serves one loopback connection at a time on a background thread. Each request's headers and body
 * are parsed, recorded in pedidos, and answered with the next reply queued by responder, or with
 * 404 when the queue is empty. The constructor starts listening and publishes the port through a
 * system property that close clears. esperar lets a Robolectric test drive the main looper until
 * the app has handled the reply.
 */
package br.calvavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.calvavel.Utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the services server on this machine: the app's services address points here (the
 * Utils.SERVICOS_LOCAIS setting), each request gets the next prepared reply and is kept.
 */
public class ServidorLocal implements Closeable {

    /**
     * One recorded request; cookie and tipo hold the Cookie and Content-Type header values, or
     * null when those headers are absent.
     */
    public static class Pedido {
        public final String corpo;
        public final String cookie;
        public final String tipo;

        Pedido(String corpo, String cookie, String tipo) {
            this.corpo = corpo;
            this.cookie = cookie;
            this.tipo = tipo;
        }

        /** The form fields of a plain POST. */
        public Map<String, String> campos() {
            Map<String, String> campos = new HashMap<>();
            // Splits on & and then at the first =, decoding both sides. "a=1&b" gives a=1 and
            // b="", and an empty body gives one entry whose key and value are both empty.
            for (String par : corpo.split("&")) {
                String[] kv = par.split("=", 2);
                campos.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return campos;
        }
    }

    private final ServerSocket servidor;
    private final Queue<String> respostas = new ConcurrentLinkedQueue<>();
    public final List<Pedido> pedidos = new CopyOnWriteArrayList<>();
    /** Sent as Set-Cookie with every reply while set. */
    public volatile String setCookie;

    public ServidorLocal() throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server off
        // other interfaces.
        servidor = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread laco = new Thread(() -> {
            // Closing the socket makes accept throw, and this check then ends the loop; requests
            // are served one after another, never in parallel.
            while (!servidor.isClosed()) {
                try (Socket cliente = servidor.accept()) {
                    atender(cliente.getInputStream(), cliente.getOutputStream());
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the JVM running once the tests end.
        laco.setDaemon(true);
        laco.start();
        System.setProperty(Utils.SERVICOS_LOCAIS, String.valueOf(porta()));
    }

    /** Plain HTTP/1.1 by hand, so that header names go out as written. */
    private void atender(InputStream entrada, OutputStream saida) throws IOException {
        Map<String, String> cabecalhos = new HashMap<>();
        // Reads header lines until a blank one. linha returns an empty string at end of stream, so
        // a cut-off request also stops here. Names are lowercased, which is why the lookups below
        // use lowercase keys.
        for (String linha = linha(entrada); linha != null && !linha.isEmpty(); linha = linha(entrada)) {
            int i = linha.indexOf(':');
            if (i > 0)
                cabecalhos.put(linha.substring(0, i).trim().toLowerCase(), linha.substring(i + 1).trim());
        }
        // A request without Content-Length is read as having no body.
        byte[] corpo = entrada.readNBytes(Integer.parseInt(cabecalhos.getOrDefault("content-length", "0")));
        // The request is recorded before a reply is taken, so it is kept even when no reply is
        // queued.
        pedidos.add(new Pedido(new String(corpo, StandardCharsets.UTF_8), cabecalhos.get("cookie"), cabecalhos.get("content-type")));
        String resposta = respostas.poll();
        byte[] dados = (resposta == null ? "" : resposta).getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes, not characters, so a reply of é counts as 2.
        // Connection: close matches the single request served per accepted socket.
        String cabecalho = "HTTP/1.1 " + (resposta == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: " + dados.length
                + "\r\nConnection: close\r\n" + (setCookie != null ? "Set-Cookie: " + setCookie + "\r\n" : "") + "\r\n";
        saida.write(cabecalho.getBytes(StandardCharsets.ISO_8859_1));
        saida.write(dados);
        saida.flush();
    }

    private static String linha(InputStream entrada) throws IOException {
        StringBuilder linha = new StringBuilder();
        // Each byte is cast straight to a char and carriage returns are dropped, so both CRLF and
        // a bare LF end a line.
        for (int c = entrada.read(); c != -1 && c != '\n'; c = entrada.read())
            if (c != '\r')
                linha.append((char) c);
        return linha.toString();
    }

    public int porta() {
        return servidor.getLocalPort();
    }

    /** Queues replies, given in the order the app will ask. */
    public ServidorLocal responder(String... json) {
        // Queued in argument order, and each request consumes exactly one reply.
        for (String r : json)
            respostas.add(r);
        return this;
    }

    @Override
    public void close() {
        // The property is cleared first, and closing the socket afterwards ends the accept loop.
        System.clearProperty(Utils.SERVICOS_LOCAIS);
        try {
            servidor.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void esperar(BooleanSupplier condicao) {
        // Gives up after 15 seconds. Each round first runs pending main-looper tasks, then checks
        // the condition, then sleeps 20 ms.
        long fim = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean())
                return;
            if (System.currentTimeMillis() > fim)
                throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
