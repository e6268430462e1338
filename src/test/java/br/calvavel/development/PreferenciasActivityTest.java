/*
 * Drives the preferences screen under Robolectric against a local server whose queued answers line
 * up with the screen's requests by position. The tela helper starts that server, builds the
 * activity, stores one local message and waits for the first request (the preference list), so
 * each test begins with exactly one request recorded. One test covers switches set from the list,
 * the toggle request and a successful unlink. The other covers an expired session and a refused
 * unlink that keeps local messages.
 */
package br.calvavel.development;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Switch;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;
import br.calvavel.bancoDados.Mensagem;
import br.calvavel.bancoDados.RepositorioMensagemScript;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasActivityTest {

    /**
     * Set only inside tela, so each test must call tela before parar closes it.
     */
    ServidorLocal servidor;

    @After
    public void parar() {
        servidor.close();
    }

    PreferenciasActivity tela(String... respostas) throws Exception {
        servidor = new ServidorLocal().responder(respostas);
        PreferenciasActivity a = Robolectric.buildActivity(PreferenciasActivity.class).setup().get();
        // The single stored message lets the tests read the outcome of unlinking: 0 left after
        // success, 1 left after failure.
        new RepositorioMensagemScript(a).salvar(new Mensagem());
        // Waiting here keeps the later request indices fixed: the toggle is index 1 and unlinking
        // is index 2.
        ServidorLocal.esperar(() -> servidor.pedidos.size() == 1);
        return a;
    }

    /**
     * The dialog only appears after the reply is handled, so this waits on both the request count
     * and a dialog before reading its message.
     */
    static String dialogo(ServidorLocal s, int pedidos) {
        ServidorLocal.esperar(() -> s.pedidos.size() == pedidos && ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void preferenciasEDesvincular() throws Exception {
        // Three answers in order: the preference list "1","4", the toggle reply and the unlink
        // reply; the asserts expect notas and faltas on and eventos off.
        PreferenciasActivity a = tela("{\"isOK\":true,\"list\":[\"1\",\"4\"]}", "{\"isOK\":true}", "{\"isOK\":true}");
        Switch eventos = a.findViewById(R.id.switchEventos), faltas = a.findViewById(R.id.switchFaltas);
        // The switches are set after the list reply arrives, so the test waits for faltas before
        // reading any switch.
        ServidorLocal.esperar(faltas::isChecked);
        assertTrue(((Switch) a.findViewById(R.id.switchNotas)).isChecked());
        assertFalse(eventos.isChecked());
        eventos.performClick();
        ServidorLocal.esperar(() -> servidor.pedidos.size() == 2);
        // Turning eventos on sends service "3" with estado "true", the switch's new state.
        assertEquals("3", servidor.pedidos.get(1).campos().get("servico"));
        assertEquals("true", servidor.pedidos.get(1).campos().get("estado"));
        ((Faap) a.getApplication()).setAluno("123");
        shadowOf(a).clickMenuItem(R.id.menuDesvincular);
        assertEquals("O dispositivo foi desvinculado com sucesso.", dialogo(servidor, 3));
        assertEquals(0, new RepositorioMensagemScript(a).obterQtdeMensagens());
        // Confirming the success dialog finishes the screen with RESULT_OK and a HOME extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServidorLocal.esperar(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().hasExtra("HOME"));
        assertNull(((Faap) a.getApplication()).getAluno());
    }

    @Test
    public void falhasDoServidor() throws Exception {
        // An empty list leaves every switch off, the toggle gets INVALID_SESSION and the unlink
        // gets isOK false.
        PreferenciasActivity a = tela("{\"isOK\":true,\"list\":[]}", "INVALID_SESSION", "{\"isOK\":false}");
        a.findViewById(R.id.switchNotas).performClick();
        assertEquals("Sua sessão expirou. Por favor, faça o login novamente.", dialogo(servidor, 2));
        // Clearing the shown dialogs keeps dialogo from returning the session dialog as the latest
        // one.
        ShadowAlertDialog.reset();
        shadowOf(a).clickMenuItem(R.id.menuDesvincular);
        assertEquals("O dispositivo não foi desvinculado. Por favor, tente novamente mais tarde.", dialogo(servidor, 3));
        assertEquals(1, new RepositorioMensagemScript(a).obterQtdeMensagens());
    }
}
