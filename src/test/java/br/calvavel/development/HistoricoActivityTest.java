/*
 * Tests the academic history screen. It first fetches the semesters for its spinner, then the
 * courses of the selected semester, lists them and opens a course's detail on click. Setup stores
 * the encrypted session key on the application object and starts a local server. Every reply is
 * encrypted with a key as long as C, and an empty reply stands for no data.
 */
package br.calvavel.development;

import static br.calvavel.development.NotasActivityTest.C;
import static br.calvavel.development.NotasActivityTest.VAZIO;
import static br.calvavel.development.NotasActivityTest.ok;
import static br.calvavel.development.NotasActivityTest.resposta;
import static br.calvavel.development.NotasActivityTest.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoricoActivityTest {

    ServidorLocal servidor;

    @Before
    public void iniciar() throws Exception {
        ((Faap) RuntimeEnvironment.getApplication()).setReq(new Seguranca().Encrypt(C));
        // Each test queues its own replies on this server, and parar closes it.
        servidor = new ServidorLocal();
    }

    @After
    public void parar() {
        servidor.close();
    }

    @Test
    public void historicoDoSemestreEDetalheDaDisciplina() throws Exception {
        String curso = "{Disciplina:'MAT1',NomeDisciplina:'Cálculo I',NomeDisciplinaAbreviado:'Cálculo',Situacao:'Aprovado',"
                + "PercentualPresenca:'90',Ano:'2024',Semestre:'1',NotaFinal:'8.5',Serie:'1',Instituicao:'FAC',CargaHoraria:'80'}";
        // Three replies in order: the semester list, the courses of the first semester, and an
        // empty result for the semester picked later.
        servidor.responder(resposta("{data:[{Semestre:'20241',Descricao:'2024/1'},{Semestre:'20232',Descricao:'2023/2'}]}", C.length()),
                resposta("{data:[" + curso + "," + curso.replace("'1'", "'0'") + "]}", C.length()), resposta("", 0));
        HistoricoActivity a = Robolectric.buildActivity(HistoricoActivity.class).setup().get();
        ListView l = a.findViewById(R.id.listaHistorico);
        ServidorLocal.esperar(() -> l.getAdapter() != null);
        // The second request asks for the code of the first listed semester.
        assertEquals("20241", servidor.pedidos.get(1).campos().get("semestre"));
        // Two courses yield three rows, and the checks use rows 1 and 2. The replace gives the
        // second copy Semestre and Serie of '0', so its period shows only the year, 2024, where
        // the first shows 2024/1.
        assertEquals(3, l.getCount());
        View linha = l.getAdapter().getView(1, null, l);
        assertEquals("Cálculo|2024/1|8.5|90|Aprovado|2024|", textos(linha, R.id.txtHistoricoDisciplinaAbrev, R.id.txtHistoricoPeriodo,
                R.id.txtHistoricoNota, R.id.txtHistoricoPresenca, R.id.txtHistoricoStatus)
                + textos(l.getAdapter().getView(2, null, l), R.id.txtHistoricoPeriodo));

        // Clicking row 1 starts the detail screen. Its intent is fed to a new controller, because
        // Robolectric only records the start.
        l.performItemClick(linha, 1, 1);
        DetalheHistoricoActivity y = Robolectric.buildActivity(DetalheHistoricoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Histórico Disciplina 2024/1|MAT1|8.5|90|Aprovado|80|", textos(y.getWindow().getDecorView(), R.id.tituloView,
                R.id.txtDetHistCodDisciplina, R.id.txtDetHistNota, R.id.txtDetHistPresenca, R.id.txtDetHistStatus, R.id.txtDetHistCargaHoraria));

        // A semester without courses only warns.
        ((Spinner) a.findViewById(R.id.spinnerSemestre)).setSelection(1, false);
        // The screen stays open after OK, so ok returns false.
        assertFalse(ok(a, VAZIO));
        // Changing the spinner selection sends the third request with the second semester's code.
        assertEquals("20232", servidor.pedidos.get(2).campos().get("semestre"));
    }

    @Test
    public void semSemestresFecha() throws Exception {
        // An empty first reply means there are no semesters, and pressing OK closes the screen.
        servidor.responder(resposta("", 0));
        assertTrue(ok(Robolectric.buildActivity(HistoricoActivity.class).setup().get(), VAZIO));
    }
}
