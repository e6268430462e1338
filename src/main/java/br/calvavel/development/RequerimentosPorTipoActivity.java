/*
 * Lists the requests of one type and, when one is picked, fetches its parameter flow and opens
 * either the dynamic parameter pages or the attachments screen. onCreate reads the "typeId" extra
 * and starts a background search through Incident. The reply text and a status code sit in the
 * fields retorno and codigoInconsistencia: background work writes them, and the onPostExecute
 * handlers read them to build the list or to report through ErrorTratament. A tap reads the item
 * code from its row and runs a second lookup that fills the static ParametrosRequerimento data,
 * then abrirParametrizacao picks parametrizar or concluirRequerimento. Both child screens use
 * request code 1, and onActivityResult turns their navigation extra into a Utils.returnTo call.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewParam;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.FluxoItem;
import br.calvavel.Utils.ParameterItem;
import br.calvavel.Utils.ParametrosRequerimento;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Incident;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequerimentosPorTipoActivity extends Activity implements AdapterView.OnItemClickListener {

    public static String jsonParametros;

    /**
     * Lets the anonymous AsyncTask classes pass the outer Activity to Incident and ErrorTratament,
     * since inside them this would be the task itself.
     */
    Activity activity = this;

    /**
     * Request type id from the "typeId" extra, sent to the first search.
     */
    String idRequerimento;

    /**
     * Raw reply of the last service call. Both background tasks write it, so the flow lookup after
     * a tap replaces the list search's reply.
     */
    String retorno;

    /**
     * 0 means success; any other value is a CodigosInconsistencia constant. Every path of each
     * doInBackground, the catches included, sets it before onPostExecute reads it.
     */
    int codigoInconsistencia = 0;

    private ListView listView;

    private AdapterListViewParam adapterListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // Must run before setContentView, or Android throws; it enables the title bar spinner
            // that the tasks turn on and off.
            this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_requerimentos);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // A press on the home button arrives in onOptionsItemSelected as
                // android.R.id.home, which finishes this screen.
                actionBar.setHomeButtonEnabled(true);
            }
            ((TextView) findViewById(R.id.tituloView)).setText("Selecione o requerimento");
            Intent i = getIntent();
            if (i != null) {
                // Without the "typeId" extra no search starts and the list stays empty.
                if (i.hasExtra("typeId")) {
                    idRequerimento = i.getStringExtra("typeId");
                    // Hides the spinner until the task's onPreExecute shows it.
                    setProgressBarIndeterminateVisibility(false);
                    pesquisarRequerimentosPorTipo();
                }
            }
        } catch (Exception e) {
            // Any failure while building the screen goes to
            // ErrorTratament.activityCloseMessageBox.
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Runs the search off the UI thread; doInBackground only sets retorno and
     * codigoInconsistencia, and onPostExecute, back on the UI thread, hands them to loadListView.
     */
    private void pesquisarRequerimentosPorTipo() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    Incident si = new Incident(activity);

                    retorno = si.pesquisarRequerimentosPorTipo(idRequerimento);

                    // The service may answer with the bare text INVALID_SESSION instead of JSON,
                    // so this is checked before parsing.
                    if (retorno.equals("INVALID_SESSION")) {

                        codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;

                    } else {

                        JSONObject jsonObject = new JSONObject(retorno);

                        boolean isOK = jsonObject.getBoolean("isOK");

                        if (isOK) {

                            codigoInconsistencia = 0;

                            // The list is read here only to count it; loadListView parses retorno
                            // again to build the items. An empty list gives SEM_REGISTROS_FECHAR,
                            // so it is reported rather than shown as an empty screen.
                            JSONObject jsonO = new JSONObject(retorno);

                            JSONArray jsonA = jsonO.getJSONArray("list");

                            if (jsonA.length() == 0) {

                                codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;

                            }

                        } else {

                            // An errorMessage of INVALID_SESSION maps to SESSAO_INVALIDA; any
                            // other message, or none, maps to NOT_OK.
                            if (jsonObject.has("errorMessage")) {

                                String errorMessage = jsonObject.getString("errorMessage");

                                if (errorMessage.equals("INVALID_SESSION")) {

                                    codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                                } else {

                                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                                }
                            } else {

                                codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                            }
                        }
                    }
                } catch (IOException e) {

                    // Only an IOException counts as no connection; anything else, such as a
                    // JSONException for a missing "isOK" or "list", becomes NOT_OK.
                    codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                } catch (Exception e) {

                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {

                setProgressBarIndeterminateVisibility(false);
                loadListView();
            }

        }.execute();
    }

    /**
     * Acts on the code left by the search. For example, code 0 with the reply
     * {"isOK":true,"list":[{"key":"7","value":"X"}]} gives one row with key "7" and value "X".
     */
    private void loadListView() {

        switch (codigoInconsistencia) {

            case 0:

                try {

                    // Parses retorno once more, so it relies on no other task having replaced it
                    // since doInBackground.
                    JSONObject jsonO = new JSONObject(retorno);

                    JSONArray jsonA = jsonO.getJSONArray("list");

                    List<ParameterItem> lista = new ArrayList<ParameterItem>();

                    // Each element needs string "key" and "value"; a missing one throws, and the
                    // catch below hands the error to activityCloseMessageBox.
                    for (int i = 0; i < jsonA.length(); i++) {

                        ParameterItem si = new ParameterItem();

                        JSONObject jo = jsonA.getJSONObject(i);

                        String key = jo.getString("key");

                        String value = jo.getString("value");

                        si.setKey(key);

                        si.setValue(value);

                        lista.add(si);
                    }

                    listView = (ListView) findViewById(R.id.listaRequerimentos);

                    // Without this listener a tap would never reach onItemClick.
                    listView.setOnItemClickListener(this);

                    adapterListView = new AdapterListViewParam(this, false, lista);

                    listView.setAdapter(adapterListView);

                } catch (Exception e) {

                    ErrorTratament.activityCloseMessageBox(this);
                }

                break;

            // The four known codes go to tratarInconsitencia; any other nonzero code falls to
            // alertarInconsistencia.
            case CodigosInconsistencia.SEM_CONEXAO:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            case CodigosInconsistencia.SEM_REGISTROS_FECHAR:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            case CodigosInconsistencia.SESSAO_INVALIDA:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            case CodigosInconsistencia.NOT_OK:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            default:

                ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);

                break;
        }
    }

    /**
     * Code of the tapped item; used for the flow lookup and passed to whichever child screen
     * opens.
     */
    String codigoMenu;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {

            // Taken from the text shown in the row's textViewCodigoParam, not from the adapter's
            // list.
            codigoMenu = ((TextView) view.findViewById(R.id.textViewCodigoParam)).getText().toString();

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {

                    setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        Incident servico = new Incident(activity);

                        retorno = servico.pesquisarFluxoParametros(codigoMenu);

                        // Same plain-text session check as in the list search.
                        if (retorno.equals("INVALID_SESSION")) {

                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;

                        } else {

                            JSONObject jsonObject = new JSONObject(retorno);

                            boolean isOK = jsonObject.getBoolean("isOK");

                            if (isOK) {

                                codigoInconsistencia = 0;

                                // Read as text and compared with "true"; any other value leads to
                                // concluirRequerimento, and a missing key throws and gives NOT_OK.
                                String mustSetParameters = jsonObject.getString("mustSetParameters");

                                if (mustSetParameters.equals("true")) {

                                    // A list of lists of key/value pairs. For example
                                    // [[{"key":"a","value":"1"}],[]] gives two inner lists, the
                                    // second empty. ParametrosRequerimento.list is replaced only
                                    // when the outer array has items.
                                    JSONArray listOfList = jsonObject.getJSONArray("list");

                                    if (listOfList.length() > 0) {

                                        List<List<ParameterItem>> lista = new ArrayList<List<ParameterItem>>();

                                        List<ParameterItem> items = null;

                                        for (int i = 0; i < listOfList.length(); i++) {

                                            JSONArray listInList = listOfList.getJSONArray(i);

                                            items = new ArrayList<ParameterItem>();

                                            for (int ii = 0; ii < listInList.length(); ii++) {

                                                JSONObject item = listInList.getJSONObject(ii);

                                                String key = item.getString("key");

                                                String value = item.getString("value");

                                                ParameterItem si = new ParameterItem();

                                                si.setKey(key);

                                                si.setValue(value);

                                                items.add(si);
                                            }

                                            lista.add(items);
                                        }

                                        ParametrosRequerimento.list = lista;
                                    }

                                    // Required whenever mustSetParameters is "true"; if it is
                                    // missing the catch sets NOT_OK.
                                    JSONArray listFluxo = jsonObject.getJSONArray("fluxo");

                                    // An empty fluxo leaves nothing to set, so the request goes
                                    // straight to concluirRequerimento.
                                    abrirParametrizacao = listFluxo.length() > 0;

                                    if (listFluxo.length() > 0) {

                                        List<FluxoItem> lista = new ArrayList<FluxoItem>();

                                        JSONArray jsonParam = new JSONArray();

                                        for (int i = 0; i < listFluxo.length(); i++) {

                                            JSONObject item = listFluxo.getJSONObject(i);

                                            // Each step needs all eight of these fields, or the
                                            // whole reply becomes NOT_OK; only
                                            // QtdeMaximaDisciplinas may be absent or null, which
                                            // gives 0.
                                            boolean escolhaMultipla = item.getBoolean("EscolhaMultipla");

                                            int mapeamentoId = item.getInt("MapeamentoId");

                                            int pagina = item.getInt("Pagina");

                                            String parametroSelecaoPersistencia = item.getString("ParametroSelecaoPersistencia");

                                            String parametroSelecaoPesquisa = item.getString("ParametroSelecaoPesquisa");

                                            String procedureBuscarDados = item.getString("ProcedureBuscarDados");

                                            String procedurePersistirDados = item.getString("ProcedurePersistirDados");

                                            String textoApresentacao = item.getString("TextoApresentacao");

                                            Integer qtdeMaximaDisciplinas = 0;

                                            if (item.has("QtdeMaximaDisciplinas")) {

                                                if (!item.isNull("QtdeMaximaDisciplinas")) {

                                                    qtdeMaximaDisciplinas = item.getInt("QtdeMaximaDisciplinas");
                                                }
                                            }

                                            FluxoItem f = new FluxoItem();

                                            f.setEscolhaMultipla(escolhaMultipla);

                                            f.setMapeamentoId(mapeamentoId);

                                            f.setPagina(pagina);

                                            f.setParametroSelecaoPersistencia(parametroSelecaoPersistencia);

                                            f.setParametroSelecaoPesquisa(parametroSelecaoPesquisa);

                                            f.setProcedureBuscarDados(procedureBuscarDados);

                                            f.setProcedurePersistirDados(procedurePersistirDados);

                                            f.setTextoApresentacao(textoApresentacao);

                                            f.setQtdeMaximaDisciplinas(qtdeMaximaDisciplinas);

                                            lista.add(f);

                                            // Only single-choice steps get a starting entry with
                                            // an empty value. For example, step 5 (single,
                                            // ParametroSelecaoPersistencia "p") and step 6
                                            // (multiple) give
                                            // [{"mapId":5,"parameterValue":"","parameterReference":"p"}].
                                            if (!escolhaMultipla) {

                                                JSONObject o = new JSONObject();

                                                o.put("mapId", mapeamentoId);

                                                o.put("parameterValue", "");

                                                o.put("parameterReference", parametroSelecaoPersistencia);

                                                jsonParam.put(o);
                                            }
                                        }

                                        ParametrosRequerimento.setJsonParametros(jsonParam.toString());

                                        // The fluxo and the JSON parameters are replaced only when
                                        // fluxo is non-empty. Otherwise the values from an earlier
                                        // request stay set, but parametrizar is not called.
                                        ParametrosRequerimento.fluxo = lista;
                                    }

                                } else {

                                    // No parameters to set, so onPostExecute opens the attachments
                                    // screen.
                                    abrirParametrizacao = false;
                                }

                            } else {

                                if (jsonObject.has("errorMessage")) {

                                    String errorMessage = jsonObject.getString("errorMessage");

                                    if (errorMessage.equals("INVALID_SESSION")) {

                                        codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                                    } else {

                                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                                    }
                                } else {

                                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                                }
                            }
                        }
                    } catch (IOException e) {

                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception e) {

                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {

                    setProgressBarIndeterminateVisibility(false);

                    // abrirParametrizacao is set to true only on a successful reply with
                    // mustSetParameters "true" and a non-empty fluxo, and to false on any other
                    // successful reply. On errors it keeps the value from the previous click. Both
                    // target methods report a nonzero code the same way, so errors are shown
                    // either way.
                    if (abrirParametrizacao) {

                        parametrizar();
                    } else {

                        concluirRequerimento();
                    }
                }

            }.execute();

        } catch (Exception e) {

            // Reached when the tapped row holds no textViewCodigoParam or the task cannot start.
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Java starts it as false, so an error on the first tap goes through concluirRequerimento.
     */
    boolean abrirParametrizacao;

    /**
     * With code 0 and a nonzero getCountFluxo, opens ParametrosDinamicosActivity at page 1, index
     * 0, with the page count and codigoMenu. If the count is 0, no screen opens and no message
     * appears.
     */
    private void parametrizar() {

        try {
            switch (codigoInconsistencia) {

                case 0:

                    if (ParametrosRequerimento.getCountFluxo() > 0) {

                        Intent parametrosDinamicos = new Intent(this, ParametrosDinamicosActivity.class);

                        parametrosDinamicos.putExtra("pagina", 1);

                        parametrosDinamicos.putExtra("numeroPaginas", ParametrosRequerimento.getCountFluxo());

                        parametrosDinamicos.putExtra("indice", 0);

                        parametrosDinamicos.putExtra("codigoMenu", codigoMenu);

                        // Request code 1 is shared with the AnexosActivity launch, so onActivityResult
                        // handles both results the same way.
                        startActivityForResult(parametrosDinamicos, 1);
                    }

                    break;

                case CodigosInconsistencia.SEM_CONEXAO:

                    ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                    break;

                case CodigosInconsistencia.SEM_REGISTROS_FECHAR:

                    ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                    break;

                case CodigosInconsistencia.SESSAO_INVALIDA:

                    ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                    break;

                case CodigosInconsistencia.NOT_OK:

                    ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                    break;

                default:

                    ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);

                    break;
            }
        } catch (Exception e) {

            // Any failure while building or starting the intent goes to activityCloseMessageBox.
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * With code 0, opens AnexosActivity for codigoMenu; any other code is reported as in
     * loadListView.
     */
    private void concluirRequerimento() {

        switch (codigoInconsistencia) {

            case 0:

                Intent i = new Intent(this, AnexosActivity.class);

                i.putExtra("codigoMenu", codigoMenu);

                startActivityForResult(i, 1);

                break;

            case CodigosInconsistencia.SEM_CONEXAO:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            case CodigosInconsistencia.SEM_REGISTROS_FECHAR:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            case CodigosInconsistencia.SESSAO_INVALIDA:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            case CodigosInconsistencia.NOT_OK:

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;

            default:

                ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);

                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                return true;

            // Home returns through Utils.returnTo, while menuSair calls Utils.sair; both pass
            // "HOME".
            case R.id.menuHome:

                Utils.returnTo(this, "HOME");

                return true;

            case R.id.menuSair:

                Utils.sair(this, "HOME");

                return true;
        }

        // Other items keep the platform's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only request code 1 with RESULT_OK. The child screen names where to go with an
     * extra, checked in the order HOME, AUTHENTICATION, SERVICES, CLOSE; the first present one
     * wins, and with none this screen stays open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {

            if (data.hasExtra("HOME")) {

                Utils.returnTo(this, "HOME");
            } else if (data.hasExtra("AUTHENTICATION")) {

                Utils.returnTo(this, "AUTHENTICATION");
            } else if (data.hasExtra("SERVICES")) {

                Utils.returnTo(this, "SERVICES");
            } else if (data.hasExtra("CLOSE")) {

                Utils.returnTo(this, "CLOSE");
            }
        }
    }
}
