/*
 * Drives the online services menu against a local server. The first answer gives the menu codes,
 * the second gives one message, which the screen stores encrypted and then confirms in a third
 * request. Each row is checked for its message counter and for the screen its code opens. The
 * event QR path runs twice: once against a port with nothing listening, then against the server
 * returning encrypted JSON that should reach the confirmation screen. A separate test checks the
 * expired-session dialog.
 */
package br.calvavel.development;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Utils;
import br.calvavel.bancoDados.Mensagem;
import br.calvavel.bancoDados.RepositorioMensagemScript;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicosOnlineActivityTest {

    ServidorLocal servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = new ServidorLocal();
    }

    @After
    public void parar() {
        servidor.close();
    }

    @Test
    public void menuMensagensEAberturaDasTelas() throws Exception {
        // codigos and telas pair up by index; only code 8 is named "Mensagens", and it sits at
        // index 5.
        String[] codigos = {"1", "3", "4", "5", "7", "8", "10", "11", "13", "12"};
        Class<?>[] telas = {NotasActivity.class, ExtratoActivity.class, RequerimentosActivity.class, HorarioActivity.class, BibliotecaActivity.class, MensagensActivity.class,
                PreferenciasActivity.class, HistoricoActivity.class, CarteiraActivity.class, QrCodeActivity.class};
        String menus = "";
        for (String c : codigos)
            menus += ",{\"\":\"" + c + "\",\"Nome\":\"" + (c.equals("8") ? "Mensagens" : "M") + "\"}";
        // Answers in order: the menu list, one message with id 77, and the reply to confirming
        // that message.
        servidor.responder("{\"\":true,\"menus\":[" + menus.substring(1) + "]}",
                "{\"\":true,\"list\":[{\"\":\"77\",\"Corpo\":\"Olá\",\"DataFormatada\":\"01/02\",\"ServiceName\":\"Aviso\"}]}", "{\"\":true}");
        ServicosOnlineActivity a = Robolectric.buildActivity(ServicosOnlineActivity.class).setup().get();
        ListView lista = a.findViewById(R.id.listaServicosOnline);
        ServidorLocal.esperar(() -> lista.getAdapter() != null);
        // The third request confirms the stored message by its id, 77.
        assertEquals("77", servidor.pedidos.get(2).campos().get("id"));
        Seguranca seg = new Seguranca();
        Mensagem m = new RepositorioMensagemScript(a).listarMensagens().get(0);
        // All four stored fields are encrypted with the default key, so decrypting them gives back
        // the server's values.
        assertEquals("77 Olá 01/02 Aviso", seg.Decrypt(m.message_id) + " " + seg.Decrypt(m.descricao) + " " + seg.Decrypt(m.data) + " " + seg.Decrypt(m.tipo));
        for (int i = 0; i < codigos.length; i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            TextView contador = linha.findViewById(R.id.item_counter);
            // Only the "Mensagens" row shows a counter, and it reads "1" for the one stored
            // message; every other counter is hidden and empty.
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, contador.getVisibility());
            assertEquals(i == 5 ? "1" : "", contador.getText().toString());
            lista.performItemClick(linha, i, i);
            // getNextStartedActivity removes each intent, so every pass sees only the screen its
            // own click started.
            assertEquals(telas[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The event QR code read through code 12's screen, first while the server can't be reached.
        Barcode barcode = new Barcode();
        barcode.displayValue = "faap_eventos_5";
        // The property holds the local services port; at port 1 the read fails, and the test only
        // waits for the progress dialog to close.
        System.setProperty(Utils.SERVICOS_LOCAIS, "1");
        a.onActivityResult(ServicosOnlineActivity.RC_BARCODE_CAPTURE_EVENT, 0, new Intent().putExtra("Barcode", barcode));
        ServidorLocal.esperar(() -> !a.pd.isShowing());
        System.setProperty(Utils.SERVICOS_LOCAIS, String.valueOf(servidor.porta()));
        // The key is SHA256 of this hex text cut to its own length and the vector comes from
        // getPairs of it, so the reply's result decrypts to "{}".
        String hex = Utils.convertToHex(".BR.CALVAVEL.DEVELOPMENT.");
        servidor.responder("{\"\":true,\"result\":\"" + seg.Encrypt("{}", Seguranca.SHA256(hex, hex.length()), Utils.getPairs(hex)) + "\"}");
        a.onActivityResult(ServicosOnlineActivity.RC_BARCODE_CAPTURE_EVENT, 0, new Intent().putExtra("Barcode", barcode));
        ServidorLocal.esperar(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent evento = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmarPresencaActivity.class.getName(), evento.getComponent().getClassName());
        // The decrypted JSON reaches the confirmation screen as the "json" extra.
        assertEquals("{}", evento.getStringExtra("json"));
    }

    @Test
    public void sessaoInvalida() {
        // The single answer is INVALID_SESSION, so the screen's first request shows the
        // expired-session dialog.
        servidor.responder("INVALID_SESSION");
        Robolectric.buildActivity(ServicosOnlineActivity.class).setup();
        ServidorLocal.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sua sessão expirou. Por favor, faça o login novamente.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
