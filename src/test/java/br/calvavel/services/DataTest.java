/*
 * Checks Data's three calls against a local server. chamadaSemSessao keeps the cookie the server
 * sets; chamadaComSessao and requisicaoArquivo send it back. requisicaoArquivo's multipart body is
 * compared byte for byte. A server with nothing queued makes both plain calls throw with status
 * 404.
 */
package br.calvavel.services;

import static org.junit.Assert.*;

import android.content.Context;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.*;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    Context app = RuntimeEnvironment.getApplication();
    ServidorLocal servidor;
    HashMap<String, String> campos = new HashMap<>();

    @After
    public void parar() {
        servidor.close();
    }

    /**
     * Starts a fresh server and adds a userId containing a space, &, = and é, so field encoding
     * and decoding are both exercised.
     */
    String url() throws Exception {
        servidor = new ServidorLocal();
        campos.put("userId", "a b&c=é");
        return Utils.mergeArrays(Constants.URL_SERVICES, Authentication.metodoAuth);
    }

    @Test
    public void loginECookieDaSessaoNosPedidos() throws Exception {
        String url = url();
        servidor.responder("{\"a\":1}", "{\"b\":2}", "{\"c\":3}");
        // The cookie is set only on the first reply and then cleared, so the cookie on later
        // requests must come from what the app stored.
        servidor.setCookie = "sessao=abc; path=/";
        assertEquals("{\"a\":1}", Data.chamadaSemSessao(app, url, campos));
        // The server decodes the fields back to exactly the map that was sent.
        assertEquals(campos, servidor.pedidos.get(0).campos());
        servidor.setCookie = null;
        assertEquals("{\"b\":2}", Data.chamadaComSessao(app, url, campos));
        assertEquals("sessao=abc", servidor.pedidos.get(1).cookie);

        DocumentoRequerimento doc = new DocumentoRequerimento(1, "RG", "", 2);
        doc.getArquivos().add(new ArquivoAnexo(1, "RG", "rg.pdf", "application/pdf", "%PDF-1".getBytes()));
        ArrayList<DocumentoRequerimento> docs = new ArrayList<>();
        docs.add(doc);
        assertEquals("{\"c\":3}", Data.requisicaoArquivo(app, url, campos, docs));
        ServidorLocal.Pedido envio = servidor.pedidos.get(2);
        assertEquals("sessao=abc", envio.cookie);
        // Takes the boundary from the request's Content-Type header and adds the leading "--" used
        // between parts.
        String b = "--" + envio.tipo.split("multipart/form-data; boundary=")[1];
        // Each field is a UTF-8 text part and each file a binary part named by its file name; the
        // body ends with the boundary followed by "--".
        assertEquals(b + "\r\nContent-Disposition: form-data; name=\"userId\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\na b&c=é\r\n"
                + b + "\r\nContent-Disposition: form-data; name=\"rg.pdf\"; filename=\"rg.pdf\"\r\nContent-Type: application/pdf\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n%PDF-1\r\n" + b + "--\r\n", envio.corpo);
    }

    @Test
    public void erroDoServidor() throws Exception {
        // No answers are queued here, and both calls are expected to throw with the 404 status in
        // the message.
        String url = url();
        try {
            Data.chamadaComSessao(app, url, campos);
            fail();
        } catch (Exception e) {
            assertEquals("Retorno api : 404", e.getMessage());
        }
        try {
            Data.chamadaSemSessao(app, url, campos);
            fail();
        } catch (Exception e) {
            assertEquals("Retorno api : 404", e.getMessage());
        }
    }
}
