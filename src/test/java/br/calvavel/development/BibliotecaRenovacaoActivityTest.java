/*
 * Tests the loan renewal screen against a local server whose first reply lists the loans as JSON
 * rows. Helpers build each row from a code, a due date relative to today, the days left, overdue
 * and renewed flags and a renewal note. They then read the rendered rows back through the list
 * adapter. The tests cover renewing the ticked loans in one request, renewing a single loan from
 * its row button, and the days text, colours and notes shown for each loan state.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.ServidorLocal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BibliotecaRenovacaoActivityTest {

    ServidorLocal servidor;
    BibliotecaRenovacaoActivity tela;
    ListView lista;

    @Before
    public void iniciar() throws Exception {
        servidor = new ServidorLocal();
    }

    @After
    public void parar() {
        servidor.close();
    }

    /**
     * Returns today's date moved by the given number of days, in dd/MM/yyyy form, so due dates
     * stay relative to the day the test runs.
     */
    static String dia(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /**
     * obs is inserted into the JSON as given, so callers pass null for a JSON null or a quoted
     * string for a note.
     */
    static String linha(String codigo, String devolucao, String restantes, boolean atraso, boolean renovada, String obs) {
        return "{\"Codigo\":\"" + codigo + "\",\"Descricao\":\"Livro " + codigo + "\",\"DataEmprestimoString\":\"01/01/2025\","
                + "\"DataDevolucaoString\":\"" + devolucao + "\",\"QuantidadeDiasRestantes\":\"" + restantes + "\",\"EmAtraso\":"
                + atraso + ",\"RenovacaoRealizada\":" + renovada + ",\"ObservacaoRenovacao\":" + obs + "}";
    }

    static String resposta(String... linhas) {
        return "{\"isOk\":true,\"list\":[" + String.join(",", linhas) + "]}";
    }

    /**
     * Queues the loan list before building the screen, because the screen requests it during
     * setup. It then waits until the progress dialog is gone and the list has an adapter.
     */
    void abrir(String emprestimos) {
        servidor.responder(emprestimos);
        tela = Robolectric.buildActivity(BibliotecaRenovacaoActivity.class, new Intent()).setup().get();
        lista = tela.findViewById(R.id.listaRenovacao);
        ServidorLocal.esperar(() -> !tela.pd.isShowing() && lista.getAdapter() != null);
    }

    /** The row's views: 0 the check box's layout, 1 the details (code, texts, button). */
    ViewGroup fila(int i) {
        return (ViewGroup) lista.getAdapter().getView(i, null, lista);
    }

    /**
     * Follows the child indexes in turn; for example, (0, 0) reaches a row's check box and (1, 5,
     * 0) the row's renew button.
     */
    static View filho(View v, int... caminho) {
        for (int i : caminho)
            v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    TextView texto(int i, int id) {
        return fila(i).findViewById(id);
    }

    /**
     * Walks the shown dialogs from newest to oldest and returns the message of the first one that
     * is not a progress dialog; it expects such a dialog to exist.
     */
    static String mensagem() {
        List<Dialog> d = ShadowDialog.getShownDialogs();
        for (int i = d.size() - 1; ; i--)
            if (!(d.get(i) instanceof ProgressDialog))
                return shadowOf((android.app.AlertDialog) d.get(i)).getMessage().toString();
    }

    void renovarSelecionados() {
        ((ViewGroup) tela.findViewById(R.id.linearBtnRenovar)).getChildAt(0).performClick();
    }

    @Test
    public void renovaSelecionados() {
        String a = linha("12", dia(2), "2", false, false, "null"), b = linha("34", dia(-3), "0", true, false, "null");
        abrir(resposta(a, b, linha("1", dia(2), "2", false, false, "null")));
        // Row 0 is ticked through its check box and row 1 through a click on its details part,
        // which must tick it too; row 2 is ticked and then unticked.
        filho(fila(0), 0, 0).performClick();
        ViewGroup f = fila(1);
        f.getChildAt(1).performClick();
        assertTrue(((CheckBox) filho(f, 0, 0)).isChecked());
        View c = filho(fila(2), 0, 0);
        c.performClick();
        c.performClick(); // unticking code 1 leaves 12 whole
        servidor.responder(resposta(linha("12", dia(9), "9", false, true, "\"Renovado\""), linha("34", dia(9), "9", false, true, "\"Renovado\""),
                linha("1", dia(2), "2", false, false, "\"null\"")));
        renovarSelecionados();
        ServidorLocal.esperar(() -> !tela.pd.isShowing());
        // The second request carries the ticked codes, each preceded by a comma, in the order they
        // were ticked.
        assertEquals(",12,34", servidor.pedidos.get(1).campos().get("codigos"));
        assertEquals("Renovação realizada com sucesso.", mensagem());

        renovarSelecionados(); // the selection went with the old list
        assertEquals("Selecione os materiais que deseja renovar.", mensagem());
        assertEquals(2, servidor.pedidos.size());
    }

    @Test
    public void renovaUm() {
        String a = linha("12", dia(2), "2", false, false, "null");
        abrir(resposta(a));
        servidor.responder("{\"result\":\"OK\",\"DataDevolucaoPrevista\":\"20/05/2030\"}", resposta(a),
                "{\"result\":\"Limite de renovações atingido\"}", resposta(a));
        // Runs for n = 3 and 5. Each click sends the renewal as request n-1, then reloads the list
        // as request n. The first renewal reply confirms with a new date; the second returns a
        // refusal text that is shown as it stands.
        for (int n = 3; n <= 5; n += 2) {
            filho(fila(0), 1, 5, 0).performClick();
            int pedidos = n;
            ServidorLocal.esperar(() -> servidor.pedidos.size() == pedidos && !tela.pd.isShowing());
            assertEquals("12", servidor.pedidos.get(n - 2).campos().get("codigo"));
            assertEquals(n == 3 ? "A renovação foi realizada. Nova data de renovação: 20/05/2030." : "Limite de renovações atingido", mensagem());
        }
    }

    @Test
    public void diasEMensagens() {
        abrir(resposta(linha("1", dia(2), "2", false, false, "null"), linha("2", dia(1), "1", false, true, "\"Renovado\""),
                linha("3", dia(0), "0", true, false, "\"Limite\""), linha("4", dia(-1), "0", true, false, "null"),
                linha("5", dia(-3), "0", true, false, "null")));
        // Counts of 0 and 1 take the singular "dia" and others "dias"; overdue rows count the days
        // past the due date instead of the days left.
        String[] dias = {"Dias restantes: 2 dias", "Dias restantes: 1 dia", "Dias restantes: 0 dia", "Dias em atraso: 1 dia", "Dias em atraso: 3 dias"};
        for (int i = 0; i < 5; i++)
            assertEquals(dias[i], texto(i, R.id.txtDiasRestantes).getText().toString());
        // Expected colours: overdue days in red, the note of a renewed loan in green and the note
        // of an unrenewed overdue loan in red; a null note hides the message.
        assertEquals(Color.RED, texto(4, R.id.txtDiasRestantes).getCurrentTextColor());
        assertEquals(View.GONE, texto(0, R.id.txtMensagemEmprestimo).getVisibility());
        assertEquals(Color.parseColor("#2C6700"), texto(1, R.id.txtMensagemEmprestimo).getCurrentTextColor());
        assertEquals(Color.RED, texto(2, R.id.txtMensagemEmprestimo).getCurrentTextColor());
        assertEquals(View.VISIBLE, texto(2, R.id.txtMensagemEmprestimo).getVisibility());
    }
}
