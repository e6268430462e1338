/*
 * Asks the library service for an item's HTML by the code received, then either loads that HTML
 * into the WebView or reports an error code. doInBackground fills html and codigoInconsistencia,
 * and mostrarMensagem reads them on the UI thread to choose between showing the page and calling
 * ErrorTratament.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Library;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Shows details for one collection item in a WebView, loaded in the background from the values
 * BibliotecaResultadoPesquisaActivity passes in.
 */
public class DetalheAcervoActivity extends Activity {

    WebView webView;
    String codigo, tipo, urlImage, html;
    Activity activity = this;
    /**
     * 0 means success. Otherwise the background task sets it to one of the CodigosInconsistencia
     * values.
     */
    int codigoInconsistencia = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must precede setContentView so the title bar can show the spinner that the task
            // toggles.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_detalhe_acervo);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.setHomeButtonEnabled(true);

            TextView tituloView = (TextView) findViewById(R.id.tituloView);
            tituloView.setText("Informações do Acervo");

            webView = (WebView) findViewById(R.id.webViewDetalheAcervo);
            // Gray shows behind the page until and unless the HTML is loaded.
            webView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

            Intent intent = getIntent();
            // Without an intent nothing is requested, and the WebView stays empty.
            if (intent != null) {
                codigo = intent.getStringExtra("codigoAcervo");
                tipo = intent.getStringExtra("tipo");
                urlImage = intent.getStringExtra("imgUrl");
                // Only codigo is sent to the service. tipo and urlImage are used just to fill in a
                // missing image.
                carregarWebView();
            }

            setProgressBarIndeterminateVisibility(false);
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    private void carregarWebView() {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        Library library = new Library(activity);

                        String result = library.DetalheMaterial(codigo);

                        // The service can answer with the bare text INVALID_SESSION instead of
                        // JSON.
                        if (result.equals("INVALID_SESSION"))
                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                        else {
                            JSONObject mainObject = new JSONObject(result);
                            boolean isOk = mainObject.getBoolean("isOk");

                            if (isOk) {

                                html = mainObject.getString("html");

                                // isOk true with empty html becomes SEM_REGISTROS. That code is
                                // not among mostrarMensagem's listed cases, so it reaches
                                // alertarInconsistencia through the default branch.
                                if (!html.isEmpty()) {
                                    codigoInconsistencia = 0;

                                    // When imgUrl was the text null, the empty src in the HTML
                                    // receives the image name for the upper-cased item type. That
                                    // name is then resolved against the drawable base URL used in
                                    // mostrarMensagem.
                                    if (urlImage.equals("null")) {
                                        html = html.replace("img src=\"\"", "img src=\"" + Utils.nomeImagemAcervoBiblioteca(tipo.toUpperCase()) + "\"");
                                    }
                                } else
                                    codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS;
                            } else {
                                // A failed answer counts as a session error only when errorMessage
                                // says INVALID_SESSION. Every other failure becomes
                                // SEM_REGISTROS_FECHAR.
                                if (mainObject.has("errorMessage") && mainObject.getString("errorMessage").equals("INVALID_SESSION"))
                                    codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                                else
                                    codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
                            }
                        }
                    } catch (IOException ex) {
                        // A network failure becomes SEM_CONEXAO, and any other exception, such as
                        // a JSON parse error, becomes NOT_OK.
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception ex) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    setProgressBarIndeterminateVisibility(false);
                    mostrarMensagem();
                }
            }.execute();
        } catch (Exception ex) {
            // Catches only failures while creating or starting the task. Failures inside the task
            // become codes instead.
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Called on the UI thread from onPostExecute once the background request has set its result.
     */
    private void mostrarMensagem() {

        switch (codigoInconsistencia) {
            // invalid session, request error, HTTP error and internal error
            case CodigosInconsistencia.SESSAO_INVALIDA:
            case CodigosInconsistencia.SEM_REGISTROS_FECHAR:
            case CodigosInconsistencia.SEM_CONEXAO:
            case CodigosInconsistencia.NOT_OK:
                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
                break;
            // processed successfully
            case 0:
                // The base URL points at the app's drawable resources, so a relative image name,
                // such as the one put in for a missing image, loads from there.
                webView.loadDataWithBaseURL("file:///android_res/drawable/", html, "text/html", "UTF-8", null);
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
            // Home and Sair navigate through Utils with the HOME target, while the home button
            // only finishes this activity.
            case R.id.menuHome:
                Utils.returnTo(this, "HOME");
                return true;
            case R.id.menuSair:
                Utils.sair(this, "HOME");
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
