/*
 * Loads the student's grade report on a background task, decrypts its payload and shows it as a
 * list whose row shapes depend on the course type held by the application object. The task writes
 * only html and codigoInconsistencia; onPostExecute then runs mostrarMensagem on the UI thread,
 * which either passes a failure code to ErrorTratament or turns html into String arrays for
 * AdapterListViewNota. Those two fields are the only hand-off between the threads, so
 * mostrarMensagem must not run before the task ends. The options menu leads home, logs out or
 * closes the screen.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewNota;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Student;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotasActivity extends Activity {

    private AdapterListViewNota adapterListView;
    private ListView listView;

    /**
     * Created in DisplayLoading from onPreExecute and dismissed in onPostExecute, so it is already
     * set whenever onPostExecute runs.
     */
    ProgressDialog pd;
    /**
     * Holds the encrypted "result" text first and, after a successful decrypt, the JSON text that
     * mostrarMensagem parses; it is written on the worker thread and read on the UI thread.
     */
    String html;
    WebView webView;
    /**
     * Lets the anonymous AsyncTask pass this Activity to Student, to the Faap cast and to
     * ErrorTratament.
     */
    Activity activity = this;
    /**
     * Codes used here: 0 success, 1 invalid session, 3 server refusal or any other failure, 4
     * IOException, 6 empty result. Unlike DetalheAcervoActivity, 6 means empty and 3 also covers isOk false.
     */
    int codigoInconsistencia = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any failure while building the screen or starting the task closes the screen with a
        // message through activityCloseMessageBox.
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView; the platform throws otherwise,
            // and the catch below would close the screen.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_notas);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.setHomeButtonEnabled(true);

            TextView tituloView = (TextView) findViewById(R.id.tituloView);
            tituloView.setText("Notas e faltas");
            setProgressBarIndeterminateVisibility(false);
            setProgressBarIndeterminateVisibility(true);

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    DisplayLoading();
                }

                @Override
                protected Void doInBackground(Void... params) {

                    try {

                        Student student = new Student(activity);

                        // Boletim makes the network call, which is why it runs in doInBackground.
                        // The reply is either the bare text INVALID_SESSION or a JSON object
                        // carrying isOk.
                        String result = student.Boletim();

                        // The bare marker is tested before parsing, since it is not JSON and new
                        // JSONObject would throw and turn it into NOT_OK.
                        if (result.equals("INVALID_SESSION"))
                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                        else {
                            JSONObject mainObject = new JSONObject(result);
                            boolean isOk = mainObject.getBoolean("isOk");

                            if (isOk) {
                                // The payload is in "result" here, not in "html" as in DetalheAcervoActivity.
                                html = mainObject.getString("result");

                                if (!html.isEmpty()) {
                                    Seguranca sg = new Seguranca();

                                    // The key material comes from the application's stored request
                                    // value: it is decrypted first, getChars derives one argument
                                    // from it and SHA256 over its full length gives the other, and
                                    // both feed the three-argument Decrypt of the payload.
                                    String c = sg.Decrypt(((Faap) activity.getApplication()).getReq());
                                    String hASH = Utils.getChars(c);
                                    String key = Seguranca.SHA256(c, c.length());

                                    html = sg.Decrypt(html, key, hASH);
                                    codigoInconsistencia = 0;
                                } else
                                    codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
                            } else {
                                // A refused reply may carry the expired session in either
                                // errorMessage or result. Without the has checks, a missing
                                // errorMessage would throw before result is examined, and the
                                // catch would report NOT_OK instead of an invalid session.
                                if ((mainObject.has("errorMessage") &&
                                        mainObject.getString("errorMessage").equals("INVALID_SESSION"))
                                        || (mainObject.has("result") &&
                                        mainObject.getString("result").equals("INVALID_SESSION")))
                                    codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                                else
                                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                            }
                        }
                    } catch (IOException ex) {
                        // IOException is caught before Exception so network failures become
                        // SEM_CONEXAO; in the other order every failure would become NOT_OK.
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception ex) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    setProgressBarIndeterminateVisibility(false);
                    // The loading dialog closes before any message or list appears.
                    pd.dismiss();
                    mostrarMensagem();
                }

            }.execute();
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }

    }

    /**
     * Shows a modal, indeterminate dialog with an empty title and also turns on the title-bar
     * spinner.
     */
    private void DisplayLoading() {
        pd = ProgressDialog.show(this, "", "Carregando...", true);
        setProgressBarIndeterminateVisibility(true);
    }

    private void mostrarMensagem() {

        switch (codigoInconsistencia) {
            // invalid session, empty response, HTTP error and request/internal error
            case CodigosInconsistencia.SESSAO_INVALIDA:
            case CodigosInconsistencia.SEM_REGISTROS_FECHAR:
            case CodigosInconsistencia.SEM_CONEXAO:
            case CodigosInconsistencia.NOT_OK:
                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
                break;
            // processed successfully
            case 0:
                try {
                    JSONObject object = new JSONObject(html);
                    JSONArray array = object.getJSONArray("data");

                    String[] text;
                    ArrayList<String[]> list = new ArrayList<>();

                    // tipoCurso chooses both the row shapes built here and how the adapter reads
                    // them. It is compared in lower case, so "Grad" also matches; a type matching
                    // no branch leaves the list empty, and the empty list is still set on the
                    // view.
                    String tipoCurso = ((Faap) getApplicationContext()).getTipo();

                    // Each subject gives two rows, a header and then a detail, so three subjects
                    // give six entries alternating header, detail, header, and so on.
                    if (tipoCurso.toLowerCase().equals("grad")) {

                        for (int i = 0; i < array.length(); i++) {
                            text = new String[4];

                            text[0] = "header";

                            JSONObject dados = array.getJSONObject(i);
                            text[1] = dados.getString("NomeDisciplina");
                            text[2] = dados.getString("Faltas");
                            text[3] = dados.getString("MaximoFaltas");
                            list.add(text);

                            // The detail repeats Faltas and MaximoFaltas at 1 and 2, then holds
                            // N1F to N6F at 3 to 8 and PS, PV and EX at 9 to 11.
                            text = new String[12];

                            text[0] = "detail";
                            text[1] = dados.getString("Faltas");
                            text[2] = dados.getString("MaximoFaltas");
                            text[3] = dados.getString("N1F");
                            text[4] = dados.getString("N2F");
                            text[5] = dados.getString("N3F");
                            text[6] = dados.getString("N4F");
                            text[7] = dados.getString("N5F");
                            text[8] = dados.getString("N6F");
                            text[9] = dados.getString("PS");
                            text[10] = dados.getString("PV");
                            text[11] = dados.getString("EX");

                            list.add(text);
                        }
                    } else if (tipoCurso.toLowerCase().equals("pós")) {

                        // One row per subject; index 0 holds the position as text ("0", "1", ...)
                        // instead of a header or detail tag. The absence key here is Falta, not
                        // Faltas.
                        for (int i = 0; i < array.length(); i++) {
                            text = new String[4];
                            JSONObject dados = array.getJSONObject(i);
                            text[0] = String.valueOf(i);
                            text[1] = dados.getString("NomeDisciplina");
                            text[2] = dados.getString("Conceito");
                            text[3] = dados.getString("Falta");
                            list.add(text);
                        }
                    } else if (tipoCurso.toLowerCase().equals("mba")) {

                        // One five-field row per subject: position, name, NotaConceito, Conceito
                        // and Faltas.
                        for (int i = 0; i < array.length(); i++) {
                            text = new String[5];
                            JSONObject dados = array.getJSONObject(i);
                            text[0] = String.valueOf(i);
                            text[1] = dados.getString("NomeDisciplina");
                            text[2] = dados.getString("NotaConceito");
                            text[3] = dados.getString("Conceito");
                            text[4] = dados.getString("Faltas");
                            list.add(text);
                        }
                    } else if (tipoCurso.toLowerCase().equals("colégio")) {
                        // The header adds MA and RF after the absences. The thirteen-field detail
                        // holds N, RP and M for each of four terms: term 1 at 1 to 3, term 2 at 4
                        // to 6, term 3 at 7 to 9, term 4 at 10 to 12.
                        for (int i = 0; i < array.length(); i++) {
                            text = new String[6];
                            text[0] = "header";

                            JSONObject dados = array.getJSONObject(i);
                            text[1] = dados.getString("NomeDisciplina");
                            text[2] = dados.getString("Faltas");
                            text[3] = dados.getString("MaximoFaltas");
                            text[4] = dados.getString("MA");
                            text[5] = dados.getString("RF");
                            list.add(text);

                            text = new String[13];

                            text[0] = "detail";
                            text[1] = dados.getString("N1");
                            text[2] = dados.getString("RP1");
                            text[3] = dados.getString("M1");
                            text[4] = dados.getString("N2");
                            text[5] = dados.getString("RP2");
                            text[6] = dados.getString("M2");
                            text[7] = dados.getString("N3");
                            text[8] = dados.getString("RP3");
                            text[9] = dados.getString("M3");
                            text[10] = dados.getString("N4");
                            text[11] = dados.getString("RP4");
                            text[12] = dados.getString("M4");

                            list.add(text);
                        }
                    }
                    listView = (ListView) findViewById(R.id.listaNotas);
                    // The adapter gets the same tipoCurso that chose the row shapes above.
                    adapterListView = new AdapterListViewNota(this, tipoCurso, list);
                    listView.setAdapter(adapterListView);
                } catch (Exception ex) {
                    // String.valueOf turns a null exception message into the text "null" before
                    // logging.
                    Log.e("erro", String.valueOf(ex.getMessage()));
                    ErrorTratament.activityCloseMessageBox(this);
                }
                // Errors in this case are logged and reported, and no list is set.
                break;
            default:
                ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuHome:
                Utils.returnTo(this, "HOME");
                return true;
            case R.id.menuSair:
                Utils.sair(this, "HOME");
                return true;
            // The action-bar home button, enabled in onCreate, only closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
