/*
 * Opens ConfirmarPresencaActivity with an event as JSON and a user type, against a local server
 * whose reply wraps the result JSON as an escaped string. The Confirmar button sends encrypted
 * fields: param2 holds the student or the typed document, param3 the user type and param4 the
 * event id. A student confirms straight away, and OK on a successful result finishes the screen. A
 * guest must first give a CPF, which the field masks while it is typed, and a failed or
 * unreachable attempt leaves the screen open.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConfirmarPresencaActivityTest {

    ServidorLocal servidor;

    @After
    public void parar() {
        servidor.close();
    }

    ConfirmarPresencaActivity abrir(String tipoUsuario, String resultado) throws Exception {
        // The result is nested as a string, so its quotes are escaped before it goes into the
        // reply.
        servidor = new ServidorLocal().responder("{\"\":true,\"result\":\"" + resultado.replace("\"", "\\\"") + "\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmarPresencaActivity.class)
                .putExtra("json", "{\"evento\":{\"\":42,\"Titulo\":\"Semana de Arte\",\"SubTitulo\":\"null\",\"DataInicial\":\"10/05/2025\"}}")
                .putExtra("tipoUsuario", tipoUsuario);
        return Robolectric.buildActivity(ConfirmarPresencaActivity.class, intent).setup().get();
    }

    /**
     * Finds the button by its visible text, clicks the first match and waits until the latest
     * dialog shows the expected message, then returns that dialog.
     */
    static AlertDialog confirmar(ConfirmarPresencaActivity activity, String mensagem) {
        ArrayList<View> botoes = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(botoes, "Confirmar", View.FIND_VIEWS_WITH_TEXT);
        botoes.get(0).performClick();
        ServidorLocal.esperar(() -> mensagem.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The fields as the screen encrypts them: the key comes from the package name. */
    String campo(String nome) throws Exception {
        // Only the first request is read, so later attempts within a test are never decrypted
        // here.
        String hex = Utils.convertToHex("." + RuntimeEnvironment.getApplication().getPackageName().toUpperCase() + ".");
        Map<String, String> campos = servidor.pedidos.get(0).campos();
        return new Seguranca().Decrypt(campos.get(nome), Seguranca.SHA256(hex, hex.length()), Utils.getPairs(hex));
    }

    @Test
    public void alunoConfirmaPresencaEFecha() throws Exception {
        ((Faap) RuntimeEnvironment.getApplication()).setAluno("A1234");
        ConfirmarPresencaActivity activity = abrir("aluno", "{\"Sucesso\":true,\"Mensagem\":\"Presença confirmada.\"}");
        assertEquals("Semana de Arte", ((TextView) activity.findViewById(R.id.txtTituloEvento)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.txtSubTituloEvento).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutDocEvento).getVisibility());

        confirmar(activity, "Presença confirmada.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("A1234", campo("param2"));
        assertEquals("aluno", campo("param3"));
        assertEquals("42", campo("param4"));
        ServidorLocal.esperar(activity::isFinishing);
    }

    @Test
    public void convidadoInformaCpfComMascara() throws Exception {
        ConfirmarPresencaActivity activity = abrir("", "{\"Sucesso\":false,\"Mensagem\":\"Inscrição não localizada.\"}");
        // Without a document the guest only sees a prompt; no request reaches the server.
        confirmar(activity, "Por favor informe o seu documento.");
        assertTrue(servidor.pedidos.isEmpty());

        EditText documento = activity.findViewById(R.id.editDocPresencaEvento);
        documento.setText("12345678901");
        assertEquals("123.456.789-01", documento.getText().toString());
        confirmar(activity, "Inscrição não localizada.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("123.456.789-01", campo("param2"));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        // An attempt that fails (the server is down) is not reported again for the next one.
        servidor.close();
        // Setting this property to the closed server's port makes the next confirmation fail to
        // connect and show the network message.
        System.setProperty(Utils.SERVICOS_LOCAIS, String.valueOf(servidor.porta()));
        confirmar(activity, "Não foi possível estabelecer conexão com a internet, por favor verifique sua disponibilidade de rede e tente novamente.");
        servidor = new ServidorLocal().responder("{\"\":true,\"result\":\"{\\\"Sucesso\\\":false,\\\"Mensagem\\\":\\\"Presença já confirmada.\\\"}\"}");
        confirmar(activity, "Presença já confirmada.");
    }
}
