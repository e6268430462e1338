/*
 * Drives the start screen that hosts the web page: device registration for push messages, the
 * version check, the web client's callbacks and the QR code lookups the page asks for. Each test
 * opens the activity through abrir, which queues the server replies in the order the screen's
 * requests consume them and waits until the web view has loaded a page. The helpers then read
 * dialogs and started intents through Robolectric shadows. The server in the field is closed after
 * every test, so a test that replaces it must store the replacement there.
 */
package br.calvavel.development;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Utils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FaapWebActivityTest {

    /**
     * Set by abrir and closed by parar; a test that starts a new server assigns it here so that
     * parar closes that one.
     */
    ServidorLocal servidor;

    @After
    public void parar() {
        servidor.close();
    }

    /**
     * Waiting for a loaded URL means the start-up requests have been sent before the caller
     * asserts on them.
     */
    FaapWebActivity abrir(String... respostas) throws Exception {
        servidor = new ServidorLocal().responder(respostas);
        FaapWebActivity a = Robolectric.buildActivity(FaapWebActivity.class).setup().get();
        ServidorLocal.esperar(() -> shadowOf(a.mWebview).getLastLoadedUrl() != null);
        return a;
    }

    /**
     * Title of the most recently created alert dialog, read through its shadow.
     */
    static String titulo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    // The version check's answer may come before or after the reader's loading dialog.
    static boolean avisoDeAtualizacao() {
        // Searches every dialog shown so far by title, not only the latest one.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> "Atualização necessária".equals(String.valueOf(shadowOf(d).getTitle())));
    }

    @Test
    public void inicioRegistraDispositivoECarregaPagina() throws Exception {
        // This reply answers the registration. Its badge fields turn on only the news badge, and
        // jsComplemento keeps that as the script run after each page load.
        FaapWebActivity a = abrir("{\"\":true,\"badgeNoticias\":\"2\",\"badgeAluno\":\"0\"}");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The registration request carries the current push token in its regId field.
        assertEquals(token, servidor.pedidos.get(0).campos().get("regId"));
        assertEquals(" HabilitarBadge(true,'linkNoticias'); ", a.jsComplemento);
        assertTrue(Utils.deviceRegistrado(a, token));
        // The version check gets no queued reply here and ends in the connection-failure alert.
        ServidorLocal.esperar(() -> "Falha de conexão.".equals(titulo())); // the check runs on its own thread

        // The web client: a finished page ends the loading dialog, the student area opens the login.
        WebViewClient cliente = shadowOf(a.mWebview).getWebViewClient();
        // The first dialog shown is the loading dialog opened at start-up.
        Dialog carregando = ShadowDialog.getShownDialogs().get(0);
        cliente.onPageFinished(a.mWebview, "pagina");
        assertFalse(carregando.isShowing());
        // Once the page finishes, the badge script is loaded as a javascript: URL.
        assertEquals("javascript: HabilitarBadge(true,'linkNoticias'); ", shadowOf(a.mWebview).getLastLoadedUrl());
        // A true result means the web view does not load the student-area URL itself; the screen
        // starts the login with tipoAcesso set to servicos instead.
        assertTrue(cliente.shouldOverrideUrlLoading(a.mWebview, "pagina/aluno"));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(AutenticacaoActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("servicos", login.getStringExtra("tipoAcesso"));
    }

    @Test
    public void versaoEQrCodes() throws Exception {
        // The key and pairs come from the hex of the package name written in upper case with dots
        // at both ends. Lookup results are encrypted with them so that the screen can decrypt
        // them.
        String c = Utils.convertToHex(".BR.CALVAVEL.DEVELOPMENT.");
        String chave = Seguranca.SHA256(c, c.length()), pares = Utils.getPairs(c);
        Seguranca s = new Seguranca();
        // The replies in order are: registration, then for each round a version answer followed by
        // the encrypted lookup result. An expirationDate of -1 raises no update warning, while a
        // set expiration date does.
        FaapWebActivity a = abrir("{}", "{\"\":true,\"expirationDate\":\"-1\"}",
                "{\"\":true,\"result\":\"" + s.Encrypt("{\"obra\":5}", chave, pares) + "\"}",
                "{\"\":true,\"expirationDate\":\"01/01/2000\"}",
                "{\"\":true,\"result\":\"" + s.Encrypt("{\"evento\":12}", chave, pares) + "\"}");
        // VerificarVersao is private, so it is reached by reflection to run the check at a chosen
        // point before each lookup.
        Method versao = FaapWebActivity.class.getDeclaredMethod("VerificarVersao");
        versao.setAccessible(true);

        versao.invoke(a);
        // The piece number comes from the code text, with obra_5.html giving 5, and the decrypted
        // result reaches the museum screen as its json extra.
        Intent obra = lerQr(a, FaapWebActivity.RC_BARCODE_CAPTURE, "obra_5.html");
        assertEquals(ObraMuseuActivity.class.getName(), obra.getComponent().getClassName());
        assertEquals("{\"obra\":5}", obra.getStringExtra("json"));
        assertFalse(avisoDeAtualizacao());

        versao.invoke(a);
        Intent evento = lerQr(a, FaapWebActivity.RC_BARCODE_CAPTURE_EVENT, "faap_eventos_12");
        assertTrue(avisoDeAtualizacao());
        assertEquals(ConfirmarPresencaActivity.class.getName(), evento.getComponent().getClassName());
        assertEquals("{\"evento\":12}", evento.getStringExtra("json"));
        // Request 4 is the event lookup, after registration, version, piece lookup and version. It
        // sends the event number 12 encrypted in param1.
        assertEquals("12", s.Decrypt(servidor.pedidos.get(4).campos().get("param1"), chave, pares));

        // A lookup that fails (the server is down) is not reported again for the next one; a code
        // without a piece is invalid.
        servidor.close();
        // Setting the SERVICOS_LOCAIS property to the closed server's port makes the next lookup
        // fail to connect.
        System.setProperty(Utils.SERVICOS_LOCAIS, String.valueOf(servidor.porta()));
        assertNull(lerQr(a, FaapWebActivity.RC_BARCODE_CAPTURE, "obra_5.html"));
        // The new server is kept in the field so that parar closes it.
        servidor = new ServidorLocal().responder("{\"\":true,\"result\":\"" + s.Encrypt("{\"obra\":6}", chave, pares) + "\"}");
        assertEquals("{\"obra\":6}", lerQr(a, FaapWebActivity.RC_BARCODE_CAPTURE, "obra_6.html").getStringExtra("json"));
        Barcode b = new Barcode();
        b.displayValue = "pagina.html";
        // The result goes straight to onActivityResult without the reader, since only the handling
        // of the code text is under test.
        a.onActivityResult(FaapWebActivity.RC_BARCODE_CAPTURE, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", b));
        assertEquals("QR Code inválido.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // An APP_PERMISSION extra in the result leads to the camera-permission message instead of
        // a lookup.
        a.onActivityResult(FaapWebActivity.RC_BARCODE_CAPTURE, Activity.RESULT_OK, new Intent().putExtra("APP_PERMISSION", true));
        assertEquals("Para ler o QRCode é necessário permitir o acesso à câmera.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void semTokenCarregaPagina() throws Exception {
        // The cached instance is replaced by reflection with one whose token task fails. The
        // finally block clears the field again.
        Field instancia = FirebaseMessaging.class.getDeclaredField("instance");
        instancia.setAccessible(true);
        instancia.set(null, new FirebaseMessaging() {
            public Task<String> getToken() {
                return Tasks.forException(new Exception("sem Play Services"));
            }
        });
        try {
            abrir();
            // Without a token the screen sends no registration request but still loads the page,
            // which abrir waits for.
            assertTrue(servidor.pedidos.isEmpty());
        } finally {
            instancia.set(null, null);
        }
    }

    // The page asks for the reader through ObjectExtension, on another thread; the code read comes
    // back to the start screen under the request code it was started with. Gives the screen opened
    // for it, or null when the lookup reports an error.
    static Intent lerQr(FaapWebActivity a, int codigo, String valor) throws Exception {
        FaapWebActivity.ObjectExtension pagina = (FaapWebActivity.ObjectExtension) shadowOf(a.mWebview).getJavascriptInterface("");
        // The call comes from a non-main thread, as page scripts do. Joining the thread and then
        // idling the main looper lets the reader start that the call posted actually run.
        Thread t = new Thread(codigo == FaapWebActivity.RC_BARCODE_CAPTURE ? pagina::lerQrCode : pagina::lerQrCodeEvento);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The for-result record gives the request code and the plain queue gives the target class
        // of the reader start.
        ShadowActivity.IntentForResult leitor = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(codigo, leitor.requestCode);
        Barcode b = new Barcode();
        b.displayValue = valor;
        // The result goes back through the intent the reader was started with, so the matching
        // request code reaches onActivityResult.
        shadowOf(a).receiveResult(leitor.intent, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", b));
        // Waits until either a screen is started or the Atenção alert appears; on the alert path
        // the call below returns null.
        ServidorLocal.esperar(() -> shadowOf(a).peekNextStartedActivity() != null || "Atenção".equals(titulo()));
        return shadowOf(a).getNextStartedActivity();
    }
}
