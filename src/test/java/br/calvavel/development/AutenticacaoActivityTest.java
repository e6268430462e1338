/*
 * Runs AutenticacaoActivity against a local server that replies with canned JSON. The reply's
 * Mensagem is a pipe-separated record, encrypted with the same key and vector the screen derives
 * from its package text. The tests check field validation, that the password is sent encrypted,
 * and what the application state and cache hold after a successful login. They also check which
 * screen opens next, and that a refusal, a reply for another application or a password reminder
 * opens nothing.
 */
package br.calvavel.development;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.CacheUtils;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AutenticacaoActivityTest {

    ServidorLocal servidor;
    Seguranca seg = new Seguranca();
    // AutenticacaoActivity's key and vector text (its hidden date pattern gives "").
    String hex = Utils.convertToHex(".BR.CALVAVEL.DEVELOPMENT.");
    String aux = Utils.getPairs(hex);

    @After
    public void parar() {
        servidor.close();
    }

    /**
     * Builds an accepted reply of ten fields: the seventh (G) is expected as the access type, the
     * ninth names the application and the tenth (req9) becomes the stored request value.
     */
    String resposta(String app) throws Exception {
        return "{\"Autenticado\":true,\"Mensagem\":\"" + seg.Encrypt("0|1|2|3|4|5|G|7|" + app + "|req9", Seguranca.SHA256(hex, hex.length()), aux) + "\"}";
    }

    /**
     * Waits until the server has seen the given number of requests and the progress dialog has
     * been replaced, then returns the latest dialog's message.
     */
    static String dialogo(ServidorLocal s, int pedidos) {
        ServidorLocal.esperar(() -> s.pedidos.size() == pedidos && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginAbreServicos() throws Exception {
        servidor = new ServidorLocal().responder(resposta("BR.CALVAVEL.DEVELOPMENT"));
        AutenticacaoActivity a = Robolectric.buildActivity(AutenticacaoActivity.class, new Intent().putExtra("tipoAcesso", "servicos")).setup().get();
        ((EditText) a.findViewById(R.id.editMatricula)).setText("123");
        ((EditText) a.findViewById(R.id.editSenha)).setText("abc");
        a.refazer(null);
        Faap faap = (Faap) a.getApplication();
        ServidorLocal.esperar(() -> faap.getAluno() != null);
        assertEquals("abc", seg.Decrypt(servidor.pedidos.get(0).campos().get("password"), Seguranca.SHA256(hex, hex.length()), aux));
        assertEquals("G", faap.getTipo());
        assertEquals("123", faap.getAluno());
        assertEquals("req9", seg.Decrypt(faap.getReq()));
        JSONObject cache = new JSONObject(CacheUtils.readAllCachedText(a, "app_faap"));
        // The cached userId decrypts to the cached password's plain text with abc appended, so
        // both cache fields are checked in one comparison.
        assertEquals(seg.Decrypt(cache.getString("password")) + "abc", seg.Decrypt(cache.getString("userId")));
        assertEquals(ServicosOnlineActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errosERecuperarSenhaDepoisLoginSemManterConectado() throws Exception {
        servidor = new ServidorLocal().responder("{\"Autenticado\":false,\"Mensagem\":\"Senha incorreta.\"}",
                resposta("OUTRO"), "{\"Message\":\"Senha enviada.\"}", resposta("BR.CALVAVEL.DEVELOPMENT"));
        AutenticacaoActivity a = Robolectric.buildActivity(AutenticacaoActivity.class, new Intent().putExtra("tipoAcesso", "")).setup().get();
        EditText matricula = a.findViewById(R.id.editMatricula), senha = a.findViewById(R.id.editSenha);
        a.refazer(null);
        assertEquals("Por favor, informe a matrícula.", matricula.getError().toString());
        matricula.setText("123");
        a.refazer(null);
        assertEquals("Por favor, informe a senha.", senha.getError().toString());
        senha.setText("x");
        a.refazer(null);
        assertEquals("Senha incorreta.", dialogo(servidor, 1));
        a.refazer(null);
        // A reply whose ninth field names another application is reported as an expired session
        // instead of a login.
        assertEquals("Sua sessão expirou. Por favor, faça o login novamente.", dialogo(servidor, 2));
        // fazer sends the typed matricula as userId for the password reminder; its reply stores no
        // student and starts no screen.
        a.fazer(null);
        assertEquals("Senha enviada.", dialogo(servidor, 3));
        assertEquals("123", servidor.pedidos.get(2).campos().get("userId"));
        assertNull(((Faap) a.getApplication()).getAluno());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((CheckBox) a.findViewById(R.id.chkmanterConectado)).setChecked(false);
        Utils.RegistrarCache(a, "app_faap", "{}");
        a.refazer(null);
        ServidorLocal.esperar(() -> ((Faap) a.getApplication()).getAluno() != null);
        assertFalse(new File(a.getCacheDir(), "app_faap").exists());
        assertEquals(CarteiraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
