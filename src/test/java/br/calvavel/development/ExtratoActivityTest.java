/*
 * Checks that the statement screen turns a served list of due dates, states and amounts into table
 * rows formatted for Brazilian Portuguese. The session key is set on the application object, an
 * encrypted reply is queued on a local server, the activity is built, and the test waits for the
 * rows before reading each cell.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class ExtratoActivityTest {

    @Test
    public void extratoComDatasEValores() throws Exception {
        ((Faap) RuntimeEnvironment.getApplication()).setReq(new Seguranca().Encrypt(NotasActivityTest.C));
        // Calendar months start at zero, so month index 2 prints as 03. The second entry adds 31
        // days of milliseconds, which lands on day 10 of the next month and prints as 10/04.
        long vencimento = new GregorianCalendar(2024, 2, 10, 12, 0).getTimeInMillis();
        String dados = "{data:[{DataVencimento:'/Date(" + vencimento + ")/',Situacao:'Pago',Valor:'1234.5'},"
                + "{DataVencimento:'/Date(" + (vencimento + 86400000L * 31) + ")/',Situacao:'Aberto',Valor:'80'}]}";
        try (ServidorLocal servidor = new ServidorLocal()) {
            servidor.responder(NotasActivityTest.resposta(dados, 32));
            TableLayout tabela = Robolectric.buildActivity(ExtratoActivity.class).setup().get().findViewById(R.id.tableExtrato);
            // Three children means the header row plus one row per entry, which is why the loop
            // below starts at row 1.
            ServidorLocal.esperar(() -> tabela.getChildCount() == 3);
            String linhas = "";
            for (int i = 1; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    linhas += ((TextView) ((TableRow) tabela.getChildAt(i)).getChildAt(j)).getText() + "|";
            assertEquals("10/03/2024|Pago|R$ 1.234,50|10/04/2024|Aberto|R$ 80,00|", linhas);
        }
    }
}
