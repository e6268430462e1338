/*
 * Checks the generic web view screen. It loads the url extra and keeps later links inside the web
 * view. It shows a loading title until the page finishes, then the page title. It cancels every
 * SSL error with a message matched to the error's kind. It moves a full-screen custom view into
 * its container while hiding the web view.
 */
package br.calvavel.development;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GenericWebViewTest {

    @Test
    public void paginaTituloErroSslETelaCheia() {
        String url = "https://www.exemplo.com.br/p";
        GenericWebView a = Robolectric.buildActivity(GenericWebView.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = a.findViewById(R.id.webViewGeneric);
        TextView titulo = a.findViewById(R.id.titleGenericWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebViewClient cliente = shadowOf(web).getWebViewClient();
        // A false result lets the web view load the link itself.
        assertFalse(cliente.shouldOverrideUrlLoading(web, url + "2"));
        assertEquals("Carregando...", titulo.getText().toString());
        cliente.onPageFinished(web, url);
        // After the page finishes, the header takes the web view's own title.
        assertEquals(web.getTitle(), titulo.getText().toString());

        int[] cancelados = {0};
        // The counter sits in an array so the anonymous handler can increment it.
        SslErrorHandler handler = new SslErrorHandler() {
            public void cancel() {
                cancelados[0]++;
            }
        };
        String[] mensagens = {"O certificado não é confiável.", "O certificado expirou.", "Hostname inválido para o certificado.",
                "O certificado é inválido.", "Problema com o certificado do site."};
        // Indices pair each SSL error kind with the message expected for it in mensagens.
        int[] erros = {SslError.SSL_UNTRUSTED, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_NOTYETVALID, SslError.SSL_INVALID};
        for (int i = 0; i < 5; i++) {
            cliente.onReceivedSslError(web, handler, new SslError(erros[i], new SslCertificate("a", "b", "", ""), url));
            assertEquals(mensagens[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        // Each of the five errors was refused through cancel.
        assertEquals(5, cancelados[0]);

        View video = new View(a);
        FrameLayout container = a.findViewById(R.id.customViewContainer);
        // The callback is empty because the test never leaves full screen.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> {});
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));
        assertEquals(View.GONE, web.getVisibility());
    }
}
