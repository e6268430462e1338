/*
 * Tests the grades screen for each course kind and holds the helpers that the other screen tests
 * import: the session key, the no-data message, encrypted server replies, row text reading and
 * dialog confirmation. Each run stores the encrypted key and the course kind on the application
 * object, queues an encrypted reply and builds the screen, which picks a row layout from the kind.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotasActivityTest {

    /**
     * The session key. It is encrypted into the application's request state and, through SHA256
     * and getChars, is also the base for encrypting replies.
     */
    static final String C = "chave-aluno";
    static final String VAZIO = "Nenhuma informação encontrada.";
    Faap faap = (Faap) RuntimeEnvironment.getApplication();

    /** The reply, its result encrypted as the screens decrypt it (key of that length). */
    static String resposta(String dados, int chave) throws Exception {
        // An empty dados gives an empty result, which the screens treat as no data. chave sets the
        // hash length, so callers pass C.length() or 32 to match each screen.
        String r = dados.isEmpty() ? "" : new Seguranca().Encrypt(dados, Seguranca.SHA256(C, chave), Utils.getChars(C));
        // isOk true marks success; the session test builds its failure with isOk false and an
        // errorMessage.
        return new JSONObject().put("isOk", true).put("result", r).toString();
    }

    /** The views' texts; "-" for a hidden view, "+" for a shown row. */
    static String textos(View v, int... ids) {
        String s = "";
        for (int id : ids) {
            View c = v.findViewById(id);
            // Only GONE counts as hidden, so an INVISIBLE view still has its text read. A shown
            // view that is not a TextView, such as a header row, gives +.
            s += (c.getVisibility() == View.GONE ? "-" : c instanceof TextView ? ((TextView) c).getText() : "+") + "|";
        }
        return s;
    }

    /** Checks the message dialog, presses OK, tells whether the screen closed. */
    static boolean ok(Activity a, String mensagem) {
        // ProgressDialog is an AlertDialog subclass, so loading dialogs are skipped until the
        // message alert is the latest.
        ServidorLocal.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mensagem, shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, such as finish, before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.isFinishing();
    }

    @Test
    public void notasPorTipoDeCurso() throws Exception {
        faap.setReq(new Seguranca().Encrypt(C));
        // N2F, Conceito and RP1 hold the string null and show as empty text, for example the
        // graduation N2 cell and the school R1 cell. Every other key maps to its own name, so each
        // cell shows which field filled it.
        JSONObject d = new JSONObject().put("N2F", "null").put("Conceito", "null").put("RP1", "null");
        for (String k : "NomeDisciplina Faltas Falta N1F N3F N4F N5F N6F PS PV EX NotaConceito MA RF N1 M1 N2 RP2 M2 N3 RP3 M3 N4 RP4 M4".split(" "))
            d.put(k, k);
        try (ServidorLocal servidor = new ServidorLocal()) {
            for (String tipo : new String[]{"grad", "pós", "mba", "colégio"}) {
                faap.setTipo(tipo);
                // Graduation gets 12.00 and the others 7.0; both appear without decimals, as 12
                // and 7.
                d.put("MaximoFaltas", tipo.equals("grad") ? "12.00" : "7.0");
                // Each kind gets two copies of the same record.
                servidor.responder(resposta("{data:[" + d + "," + d + "]}", C.length()));
                ListView l = Robolectric.buildActivity(NotasActivity.class).setup().get().findViewById(R.id.listaNotas);
                ServidorLocal.esperar(() -> l.getAdapter() != null);
                View l0 = l.getAdapter().getView(0, null, l), l1 = l.getAdapter().getView(1, null, l);
                // The two records produce four rows for grad and colégio and two for pós and mba.
                assertEquals(tipo.matches("grad|colégio") ? 4 : 2, l.getCount());
                if (tipo.equals("grad")) {
                    assertEquals("NomeDisciplina|Faltas|12|", textos(l0, R.id.txtDisciplinaNotasGrad, R.id.txtFaltasGrad, R.id.txtMaxFaltasGrad));
                    // Row 1 holds the grade cells: N1F, empty for the null N2F, then N5F and EX.
                    assertEquals("N1F||N5F|EX|", textos(l1, R.id.txtN1Grad, R.id.txtN2Grad, R.id.txtN5Grad, R.id.txtEXGrad));
                } else if (tipo.equals("pós")) {
                    // For pós and mba only the first record shows its header row; the second hides
                    // it.
                    assertEquals("+|NomeDisciplina||Falta|-|", textos(l0, R.id.rowHeaderNotasPos, R.id.txtDisciplinaNotasPos,
                            R.id.txtNotasPos, R.id.txtFaltasNotasPos) + textos(l1, R.id.rowHeaderNotasPos));
                } else if (tipo.equals("mba")) {
                    assertEquals("+|NotaConceito||Faltas|-|", textos(l0, R.id.rowHeaderNotasMba, R.id.txtNotasMba,
                            R.id.txtConceitoMba, R.id.txtFaltasNotasMba) + textos(l1, R.id.rowHeaderNotasMba));
                } else {
                    assertEquals("NomeDisciplina|7|MA|RF|N1||M1|M4|", textos(l0, R.id.txtDisciplinaNotasColegio, R.id.txtMaxFaltasCol,
                            R.id.txtMediaCol, R.id.txtRecupFinalCol) + textos(l1, R.id.txtN1Col, R.id.txtR1Col, R.id.txtM1Col, R.id.txtM4Col));
                }
            }
        }
    }

    @Test
    public void semNotasFechaESessaoInvalidaVoltaAoLogin() throws Exception {
        faap.setReq(new Seguranca().Encrypt(C));
        faap.setTipo("grad");
        try (ServidorLocal servidor = new ServidorLocal()) {
            // The empty reply goes to the first screen and the INVALID_SESSION failure to the
            // second.
            servidor.responder(resposta("", 0), "{isOk:false,errorMessage:'INVALID_SESSION'}");
            assertTrue(ok(Robolectric.buildActivity(NotasActivity.class).setup().get(), VAZIO));
            NotasActivity a = Robolectric.buildActivity(NotasActivity.class).setup().get();
            assertTrue(ok(a, "Sua sessão expirou. Por favor, faça o login novamente."));
            // Besides closing, the expired session leaves an AUTHENTICATION extra in the result.
            assertTrue(shadowOf(a).getResultIntent().hasExtra("AUTHENTICATION"));
        }
    }
}
