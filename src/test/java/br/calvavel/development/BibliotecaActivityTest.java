/*
 * Walks the library screens with two local servers, one serving cover images and one answering the
 * service calls. From the menu's first item it opens the search screen and submits a subject
 * search. It then follows the result list into the item detail, checking the requests sent, the
 * title count, the cover fallback and the HTML loaded into the WebView. Other tests cover the
 * empty-field error, a search with no results and voice input filling the field.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.ServidorLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BibliotecaActivityTest {

    ServidorLocal capas, servidor;

    @Before
    public void iniciar() throws Exception {
        capas = new ServidorLocal(); // covers; the services address is the one made last
        servidor = new ServidorLocal();
    }

    @After
    public void parar() {
        capas.close();
        servidor.close();
    }

    /**
     * Builds the given activity through its full lifecycle, so screens started for result can be
     * opened by hand from the captured intent.
     */
    static <T extends Activity> T abrir(Class<T> tela, Intent i) {
        return Robolectric.buildActivity(tela, i).setup().get();
    }

    /**
     * Clicking the menu's first row must start the search screen with request code 1; that started
     * intent is then used to build the search screen.
     */
    BibliotecaPesquisaActivity pesquisa() {
        BibliotecaActivity menu = abrir(BibliotecaActivity.class, new Intent());
        ((ListView) menu.findViewById(R.id.listaBiblioteca)).performItemClick(null, 0, 0);
        IntentForResult aberta = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1, aberta.requestCode);
        return abrir(BibliotecaPesquisaActivity.class, aberta.intent);
    }

    /**
     * The search button is reached by position, as the third child of the field's grandparent, so
     * any change to that layout breaks this helper.
     */
    static void pesquisar(BibliotecaPesquisaActivity s, String texto) {
        EditText campo = s.findViewById(R.id.editPesquisar);
        campo.setText(texto);
        ((ViewGroup) campo.getParent().getParent()).getChildAt(2).performClick();
    }

    @Test
    public void pesquisaResultadosEDetalhe() {
        BibliotecaPesquisaActivity s = pesquisa();
        // Pressing the subject button makes the request send tipo 1; a search without it sends
        // tipo 0, as the empty-result test checks.
        s.findViewById(R.id.buttonAssunto).performClick();
        String capa = "http://localhost:" + capas.porta() + "/c.png";
        capas.responder("GIF89a\1\0\1\0\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;"); // 1x1 GIF
        // Two replies are queued in order: first the search list, then the detail HTML with an
        // empty image source. In the list, the first item's cover is the text null and the second
        // points at the covers server.
        servidor.responder("{\"result\":\"\",\"list\":[{\"CodigoAcervo\":\"11\",\"Titulo\":\"Dom Casmurro\",\"TipoDeObra\":\"Livro\","
                + "\"UrlDetalhesAcervo\":\"u\",\"UrlImagemCapa\":\"null\"},{\"CodigoAcervo\":\"12\",\"Titulo\":\"Veja\","
                + "\"TipoDeObra\":\"Periódico\",\"UrlDetalhesAcervo\":\"u\",\"UrlImagemCapa\":\"" + capa + "\"}]}",
                "{\"isOk\":true,\"html\":\"<p><img src=\\\"\\\"></p>\"}");
        pesquisar(s, "machado");
        ServidorLocal.esperar(() -> shadowOf(s).peekNextStartedActivityForResult() != null);
        Map<String, String> campos = servidor.pedidos.get(0).campos();
        assertEquals("machado", campos.get("texto"));
        assertEquals("1", campos.get("tipo"));

        BibliotecaResultadoPesquisaActivity d = abrir(BibliotecaResultadoPesquisaActivity.class, shadowOf(s).getNextStartedActivityForResult().intent);
        assertEquals("Pesquisa - 2 registros encontrados", ((TextView) d.findViewById(R.id.tituloView)).getText().toString());
        ListView lista = d.findViewById(R.id.listaPesquisa);
        ServidorLocal.esperar(() -> lista.getChildCount() == 2);
        ImageView semCapa = lista.getChildAt(0).findViewById(R.id.list_image);
        // A cover given as the text null shows the livro drawable at once, while a real cover
        // loads in the background, hence the wait for a BitmapDrawable.
        assertEquals(R.drawable.livro, shadowOf(semCapa.getDrawable()).getCreatedFromResId());
        ImageView comCapa = lista.getChildAt(1).findViewById(R.id.list_image);
        ServidorLocal.esperar(() -> comCapa.getDrawable() instanceof BitmapDrawable);

        lista.performItemClick(lista.getChildAt(0), 0, 0);
        Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals("11", i.getStringExtra("codigoAcervo"));
        DetalheAcervoActivity f = abrir(DetalheAcervoActivity.class, i);
        WebView web = f.findViewById(R.id.webViewDetalheAcervo);
        // The detail HTML is expected to load with the drawable resource folder as its base URL,
        // with the empty img source replaced by livro.png.
        ServidorLocal.esperar(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("11", servidor.pedidos.get(1).campos().get("codigo"));
        assertEquals("file:///android_res/drawable/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p><img src=\"livro.png\"></p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void campoVazioEPesquisaSemResultado() {
        BibliotecaPesquisaActivity s = pesquisa();
        pesquisar(s, "");
        assertEquals("Por favor, informe o que deseja pesquisar.",
                ((EditText) s.findViewById(R.id.editPesquisar)).getError().toString());
        // An empty search only sets an error on the field; no request reaches the server.
        assertTrue(servidor.pedidos.isEmpty());

        servidor.responder("{\"result\":\"\",\"list\":[]}");
        pesquisar(s, "xyz");
        ServidorLocal.esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("0", servidor.pedidos.get(0).campos().get("tipo"));
        // A list with no items shows the no-information dialog and opens no results screen.
        assertEquals("Nenhuma informação encontrada.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(s).getNextStartedActivityForResult());
    }

    @Test
    public void vozPreencheCampo() {
        BibliotecaPesquisaActivity s = pesquisa();
        s.findViewById(R.id.btnFalarPesquisa).performClick();
        IntentForResult voz = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voz.intent.getAction());
        Intent dados = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("dom casmurro", "dom")));
        // Feeding the recogniser's result back is expected to put the first candidate, not the
        // second, into the search field.
        shadowOf(s).receiveResult(voz.intent, Activity.RESULT_OK, dados);
        assertEquals("dom casmurro", ((EditText) s.findViewById(R.id.editPesquisar)).getText().toString());
    }
}
