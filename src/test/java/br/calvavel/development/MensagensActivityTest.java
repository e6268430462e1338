/*
 * Tests the message list and detail screens against the local message store. salvar writes
 * messages with every field encrypted, and the list screen reads them back. A tap opens either the
 * grades screen or the detail screen, and a deletion from the detail returns a result that the
 * list uses to refresh. Deleting the last message from the list ends with the no-data alert and a
 * finished list.
 */
package br.calvavel.development;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.ServidorLocal;
import br.calvavel.bancoDados.Mensagem;
import br.calvavel.bancoDados.RepositorioMensagemScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MensagensActivityTest {

    /**
     * The store is opened on the same application context the screens run in.
     */
    RepositorioMensagemScript repositorio = new RepositorioMensagemScript(RuntimeEnvironment.getApplication());

    /**
     * The description, date and type are each encrypted before saving; the screens decrypt them
     * for display.
     */
    void salvar(String texto, String tipo) throws Exception {
        Seguranca seg = new Seguranca();
        Mensagem m = new Mensagem();
        m.descricao = seg.Encrypt(texto);
        m.data = seg.Encrypt("01/02");
        m.tipo = seg.Encrypt(tipo);
        repositorio.salvar(m);
    }

    @Test
    public void listaAbreDetalheComLinkEExclui() throws Exception {
        salvar("Notas lançadas", "Notas");
        salvar("Veja https://x.br/a hoje", "Aviso");
        MensagensActivity o = Robolectric.buildActivity(MensagensActivity.class).setup().get();
        ListView lista = o.findViewById(R.id.listaMensagem);
        assertEquals(2, lista.getAdapter().getCount());
        // A message of type Notas opens the grades screen instead of the detail.
        lista.getAdapter().getView(0, null, lista).performClick();
        assertEquals(NotasActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        lista.getAdapter().getView(1, null, lista).performClick();
        Intent detalhe = shadowOf(o).getNextStartedActivity();
        assertEquals(DetalheMensagemActivity.class.getName(), detalhe.getComponent().getClassName());
        // The detail intent carries the date already decrypted.
        assertEquals("01/02", detalhe.getStringExtra("data"));

        DetalheMensagemActivity b = Robolectric.buildActivity(DetalheMensagemActivity.class, detalhe).setup().get();
        assertEquals("Veja https://x.br/a hoje", ((TextView) b.findViewById(R.id.txtMsg)).getText().toString());
        // The link button shows for a text holding a URL, and clicking it passes only that URL,
        // cut out of the surrounding words.
        View irSite = b.findViewById(R.id.btnIrSite);
        assertEquals(View.VISIBLE, irSite.getVisibility());
        irSite.performClick();
        assertEquals("https://x.br/a", shadowOf(b).getNextStartedActivity().getStringExtra("url"));
        // The deletion shows in three places: the store count, the result code and the MESSAGE
        // extra.
        b.ExcluirMsg(null);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(shadowOf(b).getResultIntent().hasExtra("MESSAGE"));
        assertEquals(1, repositorio.obterQtdeMensagens());

        // Feeding that result back to the list makes it reload from the store, which leaves one
        // row.
        o.onActivityResult(1, Activity.RESULT_OK, shadowOf(b).getResultIntent());
        assertEquals(1, lista.getAdapter().getCount());
    }

    @Test
    public void excluirUltimaMostraVazio() throws Exception {
        salvar("Oi", "Aviso");
        MensagensActivity o = Robolectric.buildActivity(MensagensActivity.class).setup().get();
        ListView lista = o.findViewById(R.id.listaMensagem);
        // The delete button inside the row removes the message directly, without opening the
        // detail.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnExcluirMensagem).performClick();
        assertEquals(0, repositorio.obterQtdeMensagens());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nenhuma informação encontrada.", shadowOf(dialogo).getMessage().toString());
        // Pressing OK on the no-data alert finishes the list, which returns RESULT_OK with a
        // MESSAGES extra.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServidorLocal.esperar(o::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
        assertTrue(shadowOf(o).getResultIntent().hasExtra("MESSAGES"));
    }
}
