/*
 * Saves three messages through RepositorioMensagemScript, then checks the count and the fields of
 * the listed rows. It deletes one row by its generated id and then deletes everything with an
 * empty condition.
 */
package br.calvavel.bancoDados;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepositorioMensagemScriptTest {

    @Test
    public void salvarListarDeletar() {
        RepositorioMensagemScript r = new RepositorioMensagemScript(RuntimeEnvironment.getApplication());
        for (String texto : new String[] {"a", "b", "c"}) {
            Mensagem m = new Mensagem();
            m.message_id = "id" + texto;
            m.descricao = texto;
            m.data = "d" + texto;
            m.tipo = "t" + texto;
            r.salvar(m);
        }
        List<Mensagem> lista = r.listarMensagens();
        assertEquals(3, r.obterQtdeMensagens());
        // Rows are expected back in insertion order, with every field stored as given.
        assertEquals("ida|b|db|tc", lista.get(0).message_id + "|" + lista.get(1).descricao + "|" + lista.get(1).data + "|" + lista.get(2).tipo);
        r.deletar(String.valueOf(lista.get(1).id));
        lista = r.listarMensagens();
        assertEquals("a|c", lista.get(0).descricao + "|" + lista.get(1).descricao);
        // An empty condition with no arguments removes every remaining row, leaving the count at
        // zero.
        r.deletar("", new String[0]);
        assertEquals(0, r.obterQtdeMensagens());
    }
}
