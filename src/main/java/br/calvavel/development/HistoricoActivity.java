/*
 * Drives two chained background loads that share codigoInconsistencia and stringResult. onCreate
 * fetches the semester list, and mostrarMensagem fills the spinner from it. Each spinner selection
 * stores the chosen Semestre in semestre, opens the dialog and calls CarregarHistorico, whose
 * result mostrarHistorico turns into list rows. Because both tasks overwrite the same two fields,
 * each display method reads whatever the latest task left there. A failure becomes a code handed
 * to ErrorTratament instead of drawn rows.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewHistorico;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Student;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for the student's history. It first loads the semesters into the spinner, then loads and
 * lists the courses of whichever semester is selected. Tapping a course opens DetalheHistoricoActivity with that
 * row's values.
 */
public class HistoricoActivity extends Activity {
    
    /**
     * Reference to the activity for use inside the anonymous task and listener classes, where this
     * means the inner object.
     */
    Activity activity = this;
    
    private AdapterListViewHistorico adapterListView;
    private ListView listView;
    ProgressDialog pd;
    /**
     * Decrypted JSON from whichever task ran last; the semester load and the course load both
     * write here.
     */
    String stringResult;
    /**
     * 0 for success, otherwise a CodigosInconsistencia constant. Every path through either task
     * assigns it, including both catches, so a code from an earlier load never survives a new one.
     */
    int codigoInconsistencia = 0;
    /**
     * Semester chosen in the spinner. It is set before each CarregarHistorico and read by that
     * task's worker thread, by mostrarHistorico's header and by the detail intent.
     */
    Semestre semestre;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since window features can't be requested after the
            // content is set.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_historico);
            
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setHomeButtonEnabled(true);
            }
            
            TextView tituloView = (TextView) findViewById(R.id.tituloView);
            tituloView.setText("Hist\u00f3rico");
            
            this.setProgressBarIndeterminateVisibility(true);
            
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                
                @Override
                protected void onPreExecute() {
                    setProgressBarIndeterminateVisibility(true);
                }
                
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Student student = new Student(activity);
                        // The literal INVALID_SESSION reply is checked before parsing, since that
                        // bare string is not a JSON object and would otherwise land in the NOT_OK
                        // catch.
                        String result = student.SemstresHistorico();
                        if (result.equals("INVALID_SESSION"))
                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                        else {
                            JSONObject json = new JSONObject(result);
                            boolean isOk = json.getBoolean("isOk");
                            if (isOk) {
                                stringResult = json.getString("result");
                                // An empty result uses SEM_REGISTROS_FECHAR, one of the four codes
                                // mostrarMensagem hands to tratarInconsitencia.
                                if (!stringResult.isEmpty()) {
                                    Seguranca seguranca = new Seguranca();
                                    // The stored session value is decrypted first. Its plain text
                                    // yields the IV through Utils.getChars and, hashed by SHA256
                                    // with its own length as the second argument, the key that
                                    // decrypts result.
                                    String key = ((Faap) activity.getApplication()).getReq();
                                    key = seguranca.Decrypt(key);
                                    String iv = Utils.getChars(key);
                                    String key2 = Seguranca.SHA256(key, key.length());
                                    stringResult = seguranca.Decrypt(stringResult, key2, iv);
                                    codigoInconsistencia = 0;
                                } else {
                                    codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
                                }
                            } else {
                                // Session expiry may be reported in errorMessage or in result;
                                // either maps to SESSAO_INVALIDA, and any other failure maps to
                                // NOT_OK.
                                if ((json.has("errorMessage") && json.getString("errorMessage").equals("INVALID_SESSION"))
                                        || (json.has("result") && json.getString("result").equals("INVALID_SESSION"))) {
                                    codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                                } else {
                                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                                }
                            }
                        }
                        
                    } catch (IOException e) {
                        // Caught before the general Exception so connection failures get
                        // SEM_CONEXAO instead of NOT_OK.
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception e) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }
                    
                    return null;
                }
                
                @Override
                protected void onPostExecute(Void result) {
                    setProgressBarIndeterminateVisibility(false);
                    mostrarMensagem();
                }
            };
            
            // execute runs onPreExecute on this thread before the worker starts, which turns the
            // indicator back on until onPostExecute clears it.
            this.setProgressBarIndeterminateVisibility(false);
            task.execute();
            
        } catch (Exception e) {
            ErrorTratament.activityCloseMessageBox(this);
        }
        
    }
    
    private void mostrarMensagem() {
        // Fills the spinner only when the semester load succeeded. These four codes go to
        // tratarInconsitencia, and any other non-zero code is only alerted.
        if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
            || codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
            || codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
            || codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
            ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
            return;
        }
        
        if (codigoInconsistencia != 0) {
            ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
        } else {
            try {
                JSONObject json = new JSONObject(stringResult);
                JSONArray jsonArr = json.getJSONArray("data");
                List<String[]> result = new ArrayList<String[]>();
                List<Semestre> semstreList = new ArrayList<Semestre>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject obj = jsonArr.getJSONObject(i);
                    // This local semestre is separate from the field of the same name; each entry
                    // takes Id from the Semestre key and Descricao from the Descricao key.
                    Semestre semestre = new Semestre();
                    semestre.Id = obj.getString("Semestre");
                    semestre.Descricao = obj.getString("Descricao");
                    semstreList.add(semestre);
                }
                
                ArrayAdapter<Semestre> spinnerArrayAdapter = new ArrayAdapter<Semestre>(this, R.layout.spinner,
                        semstreList);
                Spinner spinner = (Spinner) findViewById(R.id.spinnerSemestre);
                spinner.setAdapter(spinnerArrayAdapter);
                // Every selection, including the one the spinner reports when it first shows its
                // items, replaces the field semestre and starts a course load.
                spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        semestre = (Semestre) parent.getSelectedItem();
                        // DisplayLoading must run before CarregarHistorico, because that task's
                        // onPostExecute dismisses pd.
                        DisplayLoading();
                        CarregarHistorico();
                    }
                    
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                
            } catch (Exception e) {
                // Failures here are only logged, so the spinner stays empty and no course load
                // starts.
                Log.e("erro", e.getMessage());
            }
        }
    }
    
    /**
     * Uses the same request, decryption and error mapping as the semester load, but for
     * semestre.getId(), and sends its result to mostrarHistorico instead of mostrarMensagem.
     */
    private void CarregarHistorico() {
        try {
            this.setProgressBarIndeterminateVisibility(true);
            
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                
                @Override
                protected void onPreExecute() {
                    setProgressBarIndeterminateVisibility(true);
                }
                
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Student student = new Student(activity);
                        // Reads the field semestre on the worker thread, so the spinner listener
                        // must set it before this task is created.
                        String result = student.Historico(semestre.getId());
                        if (result.equals("INVALID_SESSION"))
                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                        else {
                            JSONObject json = new JSONObject(result);
                            boolean isOk = json.getBoolean("isOk");
                            if (isOk) {
                                stringResult = json.getString("result");
                                if (!stringResult.isEmpty()) {
                                    Seguranca seguranca = new Seguranca();
                                    String key = ((Faap) activity.getApplication()).getReq();
                                    key = seguranca.Decrypt(key);
                                    String iv = Utils.getChars(key);
                                    String key2 = Seguranca.SHA256(key, key.length());
                                    stringResult = seguranca.Decrypt(stringResult, key2, iv);
                                    codigoInconsistencia = 0;
                                } else {
                                    // SEM_REGISTROS is not among the four codes mostrarHistorico
                                    // sends to tratarInconsitencia, so a semester with no courses
                                    // only raises an alert.
                                    codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS;
                                }
                            } else {
                                if ((json.has("errorMessage") && json.getString("errorMessage").equals("INVALID_SESSION"))
                                        || (json.has("result") && json.getString("result").equals("INVALID_SESSION"))) {
                                    codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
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
                protected void onPostExecute(Void result) {
                    setProgressBarIndeterminateVisibility(false);
                    // pd was created by the DisplayLoading call the spinner listener made just
                    // before starting this task.
                    pd.dismiss();
                    mostrarHistorico();
                }
            };
            
            this.setProgressBarIndeterminateVisibility(false);
            task.execute();
            
        } catch (Exception e) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }
    
    /**
     * Turns the course JSON into the entries the adapter shows: String arrays whose first element
     * is "header" or "row".
     */
    private void mostrarHistorico() {
        
        if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
            || codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
            || codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
            || codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
            ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
            return;
        }
        
        if (codigoInconsistencia != 0) {
            ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
        } else {
            try {
                JSONObject json = new JSONObject(stringResult);
                JSONArray jsonArr = json.getJSONArray("data");
                ArrayList<String[]> result = new ArrayList<String[]>();
                
                // The header is added only when there is at least one course. For example, 3
                // courses give 4 entries: the header holding semestre.toString(), then 3 rows.
                if (jsonArr.length() > 0)
                    result.add(new String[] { "header", semestre.toString() });
                
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject obj = jsonArr.getJSONObject(i);
                    
                    // Each row holds 12 strings: the marker, then Disciplina, NomeDisciplina,
                    // NomeDisciplinaAbreviado, Situacao, PercentualPresenca, Ano, Semestre,
                    // NotaFinal, Serie, Instituicao and CargaHoraria. getString throws on a
                    // missing key, which skips the whole list and reaches the catch below.
                    result.add(new String[] { "row", obj.getString("Disciplina"),
                                             obj.getString("NomeDisciplina"),
                                             obj.getString("NomeDisciplinaAbreviado"),
                                             obj.getString("Situacao"), obj.getString("PercentualPresenca"),
                                             obj.getString("Ano"), obj.getString("Semestre"), obj.getString("NotaFinal"),
                                             obj.getString("Serie"), obj.getString("Instituicao"),
                                             obj.getString("CargaHoraria") });
                }
                
                this.listView = (ListView) findViewById(R.id.listaHistorico);
                // A new adapter is built on every semester change, so rows from the previous
                // semester don't carry over.
                this.adapterListView = new AdapterListViewHistorico(this, result);
                this.listView.setAdapter(adapterListView);
                
                this.listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                        try {
                            
                            // Values are read back from the tapped row's TextViews rather than
                            // from result, so the detail screen receives the text the adapter put
                            // into that view.
                            TextView txtHistoricoCodigoDisciplina = (TextView) view
                                                                                  .findViewById(R.id.txtHistoricoCodigoDisciplina);
                            TextView txtHistoricoNomeDisciplina = (TextView) view
                                                                                 .findViewById(R.id.txtHistoricoNomeDisciplina);
                            TextView txtHistoricoNota = (TextView) view.findViewById(R.id.txtHistoricoNota);
                            TextView txtHistoricoPresenca = (TextView) view.findViewById(R.id.txtHistoricoPresenca);
                            TextView txtHistoricoAno = (TextView) view.findViewById(R.id.txtHistoricoAno);
                            TextView txtHistoricoSemestre = (TextView) view.findViewById(R.id.txtHistoricoSemestre);
                            TextView txtHistoricoStatus = (TextView) view.findViewById(R.id.txtHistoricoStatus);
                            TextView txtHistoricoInstituicao = (TextView) view.findViewById(R.id.txtHistoricoInstituicao);
                            TextView txtHistoricoCargaHoraria = (TextView) view
                                                                               .findViewById(R.id.txtHistoricoCargaHoraria);
                            
                            Intent intent = new Intent(activity, DetalheHistoricoActivity.class);
                            intent.putExtra("CodDisciplina", txtHistoricoCodigoDisciplina.getText());
                            intent.putExtra("Disciplina", txtHistoricoNomeDisciplina.getText());
                            intent.putExtra("Nota", txtHistoricoNota.getText());
                            intent.putExtra("Presenca", txtHistoricoPresenca.getText());
                            intent.putExtra("Ano", txtHistoricoAno.getText());
                            intent.putExtra("Semestre", txtHistoricoSemestre.getText());
                            intent.putExtra("Status", txtHistoricoStatus.getText());
                            // Periodo is the only extra not taken from the row; it comes from the
                            // selected semester.
                            intent.putExtra("Periodo", semestre.toString());
                            intent.putExtra("Instituicao", txtHistoricoInstituicao.getText());
                            intent.putExtra("CargaHoraria", txtHistoricoCargaHoraria.getText());
                            // Request code 1 is the value onActivityResult checks before acting on
                            // the reply.
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            ErrorTratament.activityCloseMessageBox(activity);
                        }
                    }
                    
                });
                
            } catch (Exception e) {
                ErrorTratament.activityCloseMessageBox(activity);
            }
            
        }
    }

    /**
     * Shows only the modal dialog, not the title-bar indicator; CarregarHistorico's onPostExecute
     * dismisses it.
     */
    public void DisplayLoading() {
        pd = ProgressDialog.show(this, "", "Carregando...", true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Relays the first extra found, in the order HOME, AUTHENTICATION, CLOSE, to
        // Utils.returnTo; other results, or results that aren't RESULT_OK, are ignored.
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                
                if (intent.hasExtra("HOME")) {
                    Utils.returnTo(this, "HOME");
                } else if (intent.hasExtra("AUTHENTICATION")) {
                    Utils.returnTo(this, "AUTHENTICATION");
                } else if (intent.hasExtra("CLOSE")) {
                    Utils.returnTo(this, "CLOSE");
                }
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen inflates menu_autenticacao; only home and menuHome are handled here, and
        // every other item goes to the superclass.
        getMenuInflater().inflate(R.menu.menu_autenticacao, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menuHome:
                Utils.returnTo(this, "HOME");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
