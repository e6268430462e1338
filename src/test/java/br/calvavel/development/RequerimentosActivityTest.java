/*
 * Walks a request through four screens: the request types, the requests of one type, the dynamic
 * parameter pages and the attachments. Each screen is built from the intent the previous screen
 * started, with the previous screen set as its caller, so results can travel back. Before each
 * screen opens, the test queues the server answers it needs and later checks the recorded requests
 * by index. Selections are followed from the page choices through the saved parameter JSON to the
 * final multipart upload. A session cookie is seeded before each test so that upload can be shown
 * to carry it.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.ParametrosRequerimento;

import java.io.File;
import java.net.HttpCookie;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RequerimentosActivityTest {

    /**
     * Files to attach are written here; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();
    ServidorLocal servidor;

    @Before
    public void iniciar() throws Exception {
        // The cookie placed in the app's cookie store is what the final upload is expected to send
        // as "sessao=abc".
        servidor = new ServidorLocal();
        ((Faap) RuntimeEnvironment.getApplication()).msCookieManager.getCookieStore().add(null, HttpCookie.parse("sessao=abc").get(0));
    }

    @After
    public void parar() {
        servidor.close();
    }

    /**
     * The caller is set on the shadow before setup, so it is already in place while the activity
     * is created.
     */
    static <T extends Activity> T abrir(Class<T> classe, Activity chamador, Intent intent) {
        ActivityController<T> controle = Robolectric.buildActivity(classe, intent);
        shadowOf(controle.get()).setCallingActivity(chamador.getComponentName());
        return controle.setup().get();
    }

    /**
     * The adapter is only attached once the server's answer is handled, so this waits for it.
     */
    static ListView lista(Activity activity, int id) {
        ListView lista = activity.findViewById(id);
        ServidorLocal.esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /**
     * Builds a fresh row view from the adapter (no view to reuse) instead of reading one laid out
     * in the list.
     */
    static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    /**
     * getNextStartedActivity also removes the started intent, so a later clicar on the same screen
     * waits for a new start.
     */
    static Intent clicar(Activity activity, int id, int posicao) {
        ListView lista = lista(activity, id);
        lista.performItemClick(linha(lista, posicao), posicao, posicao);
        ServidorLocal.esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String texto(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the most recent dialog, so callers must check it right after the action that
     * shows it.
     */
    static String mensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds one flow step in which MapeamentoId and Pagina both take mapa and
     * ParametroSelecaoPesquisa is the text "null"; for example passo(false, 1, "curso", 0) gives a
     * single-choice step titled "Passo 1" that stores its value under "curso".
     */
    static String passo(boolean multipla, int mapa, String referencia, int maximo) {
        return "{\"EscolhaMultipla\":" + multipla + ",\"MapeamentoId\":" + mapa + ",\"Pagina\":" + mapa + ",\"ParametroSelecaoPersistencia\":\"" + referencia
                + "\",\"ParametroSelecaoPesquisa\":\"null\",\"ProcedureBuscarDados\":\"\",\"ProcedurePersistirDados\":\"\",\"TextoApresentacao\":\"Passo " + mapa
                + "\",\"QtdeMaximaDisciplinas\":" + maximo + "}";
    }

    /** RequerimentosPorTipoActivity's request R9 with this flow: its first page. */
    ParametrosDinamicosActivity primeiraPagina(Activity chamador, Intent paraK, String fluxo, String escolhas) {
        // Two answers: the type's request list holding only R9, then R9's flow together with the
        // choice lists for its pages.
        servidor.responder("{\"isOK\":true,\"list\":[{\"key\":\"R9\",\"value\":\"Trancamento\"}]}",
                "{\"isOK\":true,\"mustSetParameters\":\"true\",\"list\":" + escolhas + ",\"fluxo\":" + fluxo + "}");
        RequerimentosPorTipoActivity k = abrir(RequerimentosPorTipoActivity.class, chamador, paraK);
        Intent paraM = clicar(k, R.id.listaRequerimentos, 0);
        // A two-step flow gives numeroPaginas 2, and the first page opened is 1.
        assertEquals(1, paraM.getIntExtra("pagina", 0));
        assertEquals(2, paraM.getIntExtra("numeroPaginas", 0));
        assertEquals("R9", paraM.getStringExtra("codigoMenu"));
        return abrir(ParametrosDinamicosActivity.class, k, paraM);
    }

    /**
     * Writes "conteudo <nome>" to a temporary file, presses the row's add button, checks that a
     * GET_CONTENT picker was asked for, and returns the file's Uri as the picker's result.
     */
    void anexar(AnexosActivity l, ListView documentos, int posicao, String nome) throws Exception {
        File arquivo = pasta.newFile(nome);
        Files.writeString(arquivo.toPath(), "conteudo " + nome);
        linha(documentos, posicao).findViewById(R.id.btnAdicionarAnexo).performClick();
        ShadowActivity.IntentForResult seletor = shadowOf(l).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, seletor.intent.getAction());
        shadowOf(l).receiveResult(seletor.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(arquivo)));
    }

    @Test
    public void requerimentoDoTipoAoEnvio() throws Exception {
        // Request 0 is the type list; clicking T1 passes it on as typeId.
        servidor.responder("{\"isOK\":true,\"list\":[{\"key\":\"T1\",\"value\":\"Acadêmico\"}]}");
        RequerimentosActivity c = Robolectric.buildActivity(RequerimentosActivity.class).setup().get();
        Intent paraK = clicar(c, R.id.listaRequerimentos, 0);
        assertEquals("T1", paraK.getStringExtra("typeId"));
        // Page 1 is single choice under "curso" with C1; page 2 is multiple choice under "disc"
        // with at most 2 of D1, D2 and D3.
        ParametrosDinamicosActivity m1 = primeiraPagina(c, paraK, "[" + passo(false, 1, "curso", 0) + "," + passo(true, 2, "disc", 2) + "]",
                "[[{\"key\":\"C1\",\"value\":\"Design\"}],[{\"key\":\"D1\",\"value\":\"Cor\"},{\"key\":\"D2\",\"value\":\"Forma\"},{\"key\":\"D3\",\"value\":\"Luz\"}]]");
        // Request 1 is the R9 list fetched for type T1; request 2 is the flow fetched on clicking
        // R9.
        assertEquals("T1", servidor.pedidos.get(1).campos().get("typeId"));
        // Page 2 makes no request of its own, because its choices came with the flow, which is why
        // the next request is index 3.
        ParametrosDinamicosActivity m2 = abrir(ParametrosDinamicosActivity.class, m1, clicar(m1, R.id.listaParametros, 0));

        // Multiple choice: 1 to QtdeMaximaDisciplinas rows, then the menu.
        ListView escolhas = lista(m2, R.id.listaParametros);
        // With nothing selected the menu only shows a message and starts nothing.
        shadowOf(m2).clickMenuItem(R.id.menuProximo);
        assertEquals("Para prosseguir, selecione um ou mais itens da lista.", mensagem());
        // Selecting all three rows goes past the maximum of 2.
        for (int i = 0; i < 3; i++)
            linha(escolhas, i).performClick();
        shadowOf(m2).clickMenuItem(R.id.menuProximo);
        assertEquals("Selecione no máximo 2 itens.", mensagem());
        // Clicking D3 again deselects it, leaving D1 and D2, as the saved parameters below
        // confirm.
        linha(escolhas, 2).performClick();
        shadowOf(m2).clickMenuItem(R.id.menuProximo);
        Intent paraL = shadowOf(m2).getNextStartedActivity();

        // Three answers: request 3 saves the parameters, request 4 lists the documents (RG allows
        // one file), and request 5 answers the upload.
        servidor.responder("{\"isOK\":true}", "{\"isOK\":true,\"list\":[{\"Id\":7,\"Nome\":\"RG\",\"Observacao\":\"Frente e verso\",\"QtdeMaximaArquivos\":1},"
                + "{\"Id\":8,\"Nome\":\"Comprovante\",\"Observacao\":null}]}", "{\"isOK\":true,\"Message\":\"Requerimento 123 aberto.\"}");
        AnexosActivity l = abrir(AnexosActivity.class, m2, paraL);
        ListView documentos = lista(l, R.id.listaAnexos);
        // Every chosen value becomes one entry carrying its step's mapId and reference, so the two
        // "disc" choices give two entries with mapId 2.
        assertEquals("[{\"mapId\":1,\"parameterValue\":\"C1\",\"parameterReference\":\"curso\"},{\"mapId\":2,\"parameterValue\":\"D1\",\"parameterReference\":\"disc\"},"
                + "{\"mapId\":2,\"parameterValue\":\"D2\",\"parameterReference\":\"disc\"}]", servidor.pedidos.get(3).campos().get("jsonParameters"));
        // The document list is requested with the request code R9 as guid.
        assertEquals("R9", servidor.pedidos.get(4).campos().get("guid"));
        assertEquals("Frente e verso", texto(linha(documentos, 0), R.id.textViewObsAnexo));

        anexar(l, documentos, 0, "a.txt");
        anexar(l, documentos, 1, "b.txt");
        // Clicking the first child of b.txt's file row is expected to drop that file: the upload
        // below has no "conteudo b.txt".
        ViewGroup arquivosB = linha(documentos, 1).findViewById(R.id.linearArquivos);
        ((ViewGroup) arquivosB.getChildAt(0)).getChildAt(0).performClick();
        // RG allows one file, so once a.txt is attached its add row is hidden.
        View rg = linha(documentos, 0);
        assertEquals(1, ((ViewGroup) rg.findViewById(R.id.linearArquivos)).getChildCount());
        assertEquals(View.GONE, rg.findViewById(R.id.linearAddArquivo).getVisibility());

        ((EditText) l.findViewById(R.id.edtObservacao)).setText("Urgente");
        l.findViewById(R.id.btnEnviarRequerimento).performClick();
        // The upload is request 5 (the sixth), and its reply's Message is shown in a dialog.
        ServidorLocal.esperar(() -> servidor.pedidos.size() == 6 && "Requerimento 123 aberto.".equals(mensagem()));
        ServidorLocal.Pedido envio = servidor.pedidos.get(5);
        assertTrue(envio.tipo.startsWith("multipart/form-data"));
        assertEquals("sessao=abc", envio.cookie);
        assertTrue(envio.corpo.contains("Urgente"));
        // The sent document list names only a.txt, as "1_a.txt", under document type RG with Id 7.
        assertTrue(envio.corpo.contains("[{\"\":7,\"Nome\":\"1_a.txt\",\"TipoDocumento\":\"RG\"}]"));
        assertTrue(envio.corpo.contains("filename=\"1_a.txt\""));
        assertTrue(envio.corpo.contains("conteudo a.txt"));
        assertFalse(envio.corpo.contains("conteudo b.txt"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ServidorLocal.esperar(l::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        // Handing the attachment screen's result back to page 2 makes page 2 set a result carrying
        // SERVICES.
        shadowOf(m2).receiveResult(paraL, Activity.RESULT_OK, shadowOf(l).getResultIntent());
        assertTrue(shadowOf(m2).getResultIntent().hasExtra("SERVICES"));
    }

    @Test
    public void escolhaUnicaGravaNaReferenciaDoPasso() {
        // The caller is built without setup; only its component name is needed, and the intent is
        // built by hand with typeId T1.
        Intent paraK = new Intent(RuntimeEnvironment.getApplication(), RequerimentosPorTipoActivity.class).putExtra("typeId", "T1");
        ParametrosDinamicosActivity m1 = primeiraPagina(Robolectric.buildActivity(RequerimentosActivity.class).get(), paraK, "[" + passo(false, 1, "curso", 0) + "," + passo(false, 2, "turno", 0) + "]",
                "[[{\"key\":\"C1\",\"value\":\"Design\"}],[{\"key\":\"N1\",\"value\":\"Manhã\"},{\"key\":\"N2\",\"value\":\"Noite\"}]]");
        // The page title shows the step's TextoApresentacao.
        assertEquals("Passo 1", texto(m1.getWindow().getDecorView(), R.id.tituloView));
        Intent paraM2 = clicar(m1, R.id.listaParametros, 0);
        assertEquals(2, paraM2.getIntExtra("pagina", 0));
        // The key picked on page 1 travels to page 2 as parametroBusca.
        assertEquals("C1", paraM2.getStringExtra("parametroBusca"));
        ParametrosDinamicosActivity m2 = abrir(ParametrosDinamicosActivity.class, m1, paraM2);
        // Picking N2 on the last page goes straight to the attachment screen.
        Intent paraL = clicar(m2, R.id.listaParametros, 1);
        assertEquals(AnexosActivity.class.getName(), paraL.getComponent().getClassName());
        // Single choices are stored under each step's reference in the static parameter JSON, one
        // entry per page.
        assertEquals("[{\"mapId\":1,\"parameterValue\":\"C1\",\"parameterReference\":\"curso\"},{\"mapId\":2,\"parameterValue\":\"N2\",\"parameterReference\":\"turno\"}]",
                ParametrosRequerimento.getJsonParametros());
    }

    @Test
    public void fluxoVazioNaoReabreOFluxoAnterior() {
        // Three answers: the R9 list, a one-step flow for the first click, then an empty flow for
        // the second click.
        servidor.responder("{\"isOK\":true,\"list\":[{\"key\":\"R9\",\"value\":\"Trancamento\"}]}",
                "{\"isOK\":true,\"mustSetParameters\":\"true\",\"list\":[],\"fluxo\":[" + passo(false, 1, "curso", 0) + "]}",
                "{\"isOK\":true,\"mustSetParameters\":\"true\",\"list\":[],\"fluxo\":[]}");
        Intent paraK = new Intent(RuntimeEnvironment.getApplication(), RequerimentosPorTipoActivity.class).putExtra("typeId", "T1");
        RequerimentosPorTipoActivity k = abrir(RequerimentosPorTipoActivity.class, Robolectric.buildActivity(RequerimentosActivity.class).get(), paraK);
        // The first click opens a parameter page; the second, with an empty flow, opens
        // attachments instead of reusing the earlier flow.
        assertEquals(ParametrosDinamicosActivity.class.getName(), clicar(k, R.id.listaRequerimentos, 0).getComponent().getClassName());
        assertEquals(AnexosActivity.class.getName(), clicar(k, R.id.listaRequerimentos, 0).getComponent().getClassName());
    }

    @Test
    public void passoBuscadoRecusadoMostraOErro() {
        Intent paraK = new Intent(RuntimeEnvironment.getApplication(), RequerimentosPorTipoActivity.class).putExtra("typeId", "T1");
        ParametrosDinamicosActivity m1 = primeiraPagina(Robolectric.buildActivity(RequerimentosActivity.class).get(), paraK, "[" + passo(false, 1, "curso", 0) + ","
                + passo(false, 2, "turno", 0).replace("\"null\"", "\"curso\"") + "]", "[[{\"key\":\"C1\",\"value\":\"Design\"}]]");
        // That fetch is answered with isOK false.
        servidor.responder("{\"isOK\":false,\"errorMessage\":\"Falhou\"}");
        ParametrosDinamicosActivity m2 = abrir(ParametrosDinamicosActivity.class, m1, clicar(m1, R.id.listaParametros, 0));
        ServidorLocal.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Não foi possível efetuar a operação.", mensagem());
        // After the refusal the list gets no adapter, so nothing can be chosen.
        assertNull(((ListView) m2.findViewById(R.id.listaParametros)).getAdapter());
    }
}
