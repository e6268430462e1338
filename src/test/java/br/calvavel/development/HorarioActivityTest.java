/*
 * Tests the timetable screen for the course kinds chosen by the tipo extra. Each kind has its own
 * row layout, and the post-graduate kind also lists by month through a spinner. abrir queues two
 * encrypted copies of the same reply, opens the activity, and waits for either the list adapter
 * or, for an empty reply, a count of shown dialogs. linha then reads the texts of one row back.
 */
package br.calvavel.development;

import static br.calvavel.development.NotasActivityTest.VAZIO;
import static br.calvavel.development.NotasActivityTest.ok;
import static br.calvavel.development.NotasActivityTest.resposta;
import static br.calvavel.development.NotasActivityTest.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HorarioActivityTest {

    /**
     * One class entry. InicioAula and FinalAula feed the graduation time text, InicioAula and
     * FimAula the school one, and Horario the post-graduate one.
     */
    static final String H = "DiaSemana:'Seg',NomeDocente:'Ana',InicioAula:'08:00',FinalAula:'09:40',FimAula:'09:30',Sala:12,Turma:'A',Horario:'19h'";
    /**
     * One day holding two classes that differ in discipline and teacher.
     */
    static final String DADOS = "{data:[{Data:'04/03',DiaSemana:'Dia 4',Horarios:[{NomeDisciplina:'Ética'," + H
            + "},{NomeDisciplina:'Física'," + H.replace("Ana", "Rui") + "}]}]}";
    /**
     * The application object, which also serves as the intent's context.
     */
    Faap faap = (Faap) RuntimeEnvironment.getApplication();
    ServidorLocal servidor;
    HorarioActivity a;

    @Before
    public void iniciar() throws Exception {
        faap.setReq(new Seguranca().Encrypt(NotasActivityTest.C));
        servidor = new ServidorLocal();
    }

    @After
    public void parar() {
        servidor.close();
    }

    // As ServicosOnlineActivity opens it. Robolectric's spinner reports setSelection(int) at once and again at
    // layout, so the first load asks twice.
    ListView abrir(String tipo, String dados) throws Exception {
        // Two copies because the first load makes two requests.
        servidor.responder(resposta(dados, 32), resposta(dados, 32));
        // Clears dialogs from earlier opens, so that the count below covers this screen only.
        ShadowDialog.reset();
        a = Robolectric.buildActivity(HorarioActivity.class, new Intent(faap, HorarioActivity.class).putExtra("tipo", tipo)).setup().get();
        ListView l = a.findViewById(R.id.listaHorario);
        // An empty reply is detected through dialogs rather than an adapter, so the test waits
        // until four dialogs have been shown, the no-data alert among them.
        ServidorLocal.esperar(() -> dados.isEmpty() ? ShadowDialog.getShownDialogs().size() == 4 : l.getAdapter() != null);
        return l;
    }

    static String linha(ListView l, int i, int... ids) {
        return textos(l.getAdapter().getView(i, null, l), ids);
    }

    @Test
    public void horarioDoMesPosGraduacao() throws Exception {
        ListView l = abrir("Pós", DADOS);
        int mes = Calendar.getInstance().get(Calendar.MONTH);
        // The first request asks for the current month, counted from 1 where Calendar counts from
        // 0.
        assertEquals(String.valueOf(mes + 1), servidor.pedidos.get(0).campos().get("mes"));
        // One day with two classes gives three rows. Row 0 carries the header, the date and the
        // first discipline; row 2 holds the second class's weekday, teacher Rui and its Horario
        // text.
        assertEquals("3+|04/03|Ética|Seg|Rui|19h|", l.getCount() + linha(l, 0, R.id.rowHeaderHorarioPos, R.id.txtSessionHorarioPos,
                R.id.txtDisciplinaHorarioPos) + linha(l, 2, R.id.txtDiaSemanaHorarioPos, R.id.txtDocenteHorarioPos, R.id.txtHorarioPos));

        // Replies for the next-month request, then an empty one for the month after it.
        servidor.responder(resposta(DADOS.replace("Ética", "Lógica"), 32), resposta("", 0));
        Spinner meses = a.findViewById(R.id.spinnerMes);
        // Modulo 12 wraps December to January. This change makes a single request, which is
        // therefore request 2.
        meses.setSelection((mes + 1) % 12, false);
        ServidorLocal.esperar(() -> linha(l, 0, R.id.txtDisciplinaHorarioPos).equals("Lógica|"));
        assertEquals(String.valueOf((mes + 1) % 12 + 1), servidor.pedidos.get(2).campos().get("mes"));
        // The empty reply brings the no-data alert, and the screen stays open.
        meses.setSelection((mes + 2) % 12, false);
        assertFalse(ok(a, VAZIO));
    }

    @Test
    public void linhasEMesVazioDaGraduacaoEDoColegio() throws Exception {
        ListView l = abrir("grad", DADOS);
        // For graduation the month spinner's row is collapsed to zero height.
        assertEquals(0, a.findViewById(R.id.linearLayoutSpinnerMes).getLayoutParams().height);
        // Two rows, one per class; the first shows its header and the second hides it. The texts
        // carry prefixes such as Disciplina:, Horário: and Docente:.
        assertEquals("2+|Seg|Disciplina: Ética Turma: A|Horário: 08:00 às 09:40 Sala: 12|Docente: Ana|-|", l.getCount() + linha(l, 0,
                R.id.rowHeaderHorarioGrad, R.id.txtSessionHorarioGrad, R.id.txtDisciplinaHorarioGrad, R.id.txtDiaSemanaHorarioGrad,
                R.id.txtDocenteHorarioGrad) + linha(l, 1, R.id.rowHeaderHorarioGrad));
        l = abrir("colégio", DADOS);
        // Three rows: a session row with the day label, then one row per class. The table header
        // shows on the first class only.
        assertEquals("3Dia 4|+|Ética|-|Física|08:00 - 09:30|", l.getCount() + linha(l, 0, R.id.txtSessionHorarioColegio)
                + linha(l, 1, R.id.headerTableColegio, R.id.txtDisciplinaHorarioColegio)
                + linha(l, 2, R.id.headerTableColegio, R.id.txtDisciplinaHorarioColegio, R.id.txtHorarioColegio));
        // For the school kind an empty reply closes the screen after OK.
        abrir("colégio", "");
        assertTrue(ok(a, VAZIO));
    }
}
