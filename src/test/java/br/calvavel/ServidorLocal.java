package br.calvavel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.calvavel.Utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
            for (String par : corpo.split("&")) {
                String[] kv = par.split("=", 2);
                campos.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return campos;
        }
    }

    private final HttpServer servidor;
    private final Queue<String> respostas = new ConcurrentLinkedQueue<>();
    public final List<Pedido> pedidos = new CopyOnWriteArrayList<>();
    /** Sent as Set-Cookie with every reply while set. */
    public volatile String setCookie;

    public ServidorLocal() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", troca -> {
            byte[] corpo;
            try (InputStream entrada = troca.getRequestBody()) {
                corpo = entrada.readAllBytes();
            }
            pedidos.add(new Pedido(new String(corpo, StandardCharsets.UTF_8), troca.getRequestHeaders().getFirst("Cookie"),
                    troca.getRequestHeaders().getFirst("Content-Type")));
            String resposta = respostas.poll();
            if (setCookie != null)
                troca.getResponseHeaders().add("Set-Cookie", setCookie);
            byte[] saida = (resposta == null ? "" : resposta).getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(resposta == null ? 404 : 200, saida.length == 0 ? -1 : saida.length);
            try (OutputStream os = troca.getResponseBody()) {
                os.write(saida);
            }
        });
        servidor.start();
        System.setProperty(Utils.SERVICOS_LOCAIS, String.valueOf(porta()));
    }

    public int porta() {
        return servidor.getAddress().getPort();
    }

    /** Queues replies, given in the order the app will ask. */
    public ServidorLocal responder(String... json) {
        for (String r : json)
            respostas.add(r);
        return this;
    }

    @Override
    public void close() {
        System.clearProperty(Utils.SERVICOS_LOCAIS);
        servidor.stop(0);
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void esperar(BooleanSupplier condicao) {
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
