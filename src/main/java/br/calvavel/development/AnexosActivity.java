/*
 * Drives the attachment step of a request in two background rounds. On creation it checks whether
 * ParametrosDinamicosActivity started it and, if so, first sends the stored parameter JSON through
 * Incident, then fetches the documents for codigoMenu; the reply fills documentos, which
 * AdapterListViewAnexo shows. Add buttons open the system file picker, and the picked file is read
 * into memory and added to the document saved in idDocumentoSelecionado; remove buttons find files
 * by id. The send button passes the observation and every document to Incident, and the fields
 * retorno and codigoInconsistencia carry each background result to the UI-thread handlers.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewAnexo;
import br.calvavel.Utils.ArquivoAnexo;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.DocumentoRequerimento;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.ParametrosRequerimento;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Incident;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Last screen of a request: sends the parameters chosen in ParametrosDinamicosActivity, lists the documents to attach,
 * and sends the request with its observation and files.
 */
public class AnexosActivity extends Activity {

    /**
     * Request code of the file picker. Request code 1 stays with the screen navigation.
     */
    private static final int SELECIONAR_ARQUIVO = 2;

    /**
     * Used inside the anonymous AsyncTask and listener classes, where this means those objects.
     */
    Activity activity = this;

    /**
     * Menu code read from the intent; both pesquisarDetalhes and incluirRequerimento are given it.
     */
    String codigoMenu;

    /**
     * Last raw Incident reply, written on the background thread and parsed by loadListView or
     * concluirEnvio afterwards.
     */
    String retorno;

    /**
     * True when this screen was opened by the last ParametrosDinamicosActivity page, so the parameter flow of this
     * request was filled and its JSON must be sent.
     */
    boolean enviarParametros;

    /**
     * 0 means success, 1 an invalid session, 3 a refused or unreadable reply and 4 an IOException.
     */
    int codigoInconsistencia = 0;

    /**
     * Id of the document whose add button was pressed, read back when the picker answers.
     */
    int idDocumentoSelecionado;

    /**
     * Files get ids counted from 1 on this screen; the remove button carries it as tag.
     */
    int ultimoIdArquivo = 0;

    /**
     * Filled by loadListView; the adapter shows this same list, so any change to it needs
     * notifyDataSetChanged.
     */
    ArrayList<DocumentoRequerimento> documentos = new ArrayList<DocumentoRequerimento>();

    private ListView listView;

    private AdapterListViewAnexo adapterListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // Must come before setContentView, since window features cannot be requested once
            // content is set.
            this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_anexos);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            }
            ((TextView) findViewById(R.id.tituloView)).setText("Documentos do requerimento");
            Intent i = getIntent();
            if (i != null) {
                codigoMenu = i.getStringExtra("codigoMenu");
                ComponentName chamador = getCallingActivity();
                // getCallingActivity is non-null only when this screen was started with
                // startActivityForResult.
                enviarParametros = chamador != null && chamador.getClassName().equals(ParametrosDinamicosActivity.class.getName());
                // Runs only when an intent exists; otherwise nothing is fetched and the list stays
                // empty.
                pesquisarDocumentos();
            }
            setProgressBarIndeterminateVisibility(false);
        } catch (Exception e) {
            // Any failure during setup shows the unexpected-error dialog, whose OK closes the
            // screen.
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Classifies an Incident reply: 1 invalid session, 0 isOK, 3 anything else.
     */
    private int verificarRetorno(String retorno) throws Exception {

        // The plain text INVALID_SESSION is checked before parsing, since new JSONObject would
        // throw on it.
        if (retorno.equals("INVALID_SESSION")) {

            return CodigosInconsistencia.SESSAO_INVALIDA;
        }

        JSONObject jsonObject = new JSONObject(retorno);

        // getBoolean throws when isOK is missing or not a boolean, and the callers turn that into
        // NOT_OK (3).
        if (jsonObject.getBoolean("isOK")) {

            return 0;
        }

        // E.g. {"isOK":false,"errorMessage":"INVALID_SESSION"} gives 1, while {"isOK":false} gives
        // 3.
        if (jsonObject.has("errorMessage") && jsonObject.getString("errorMessage").equals("INVALID_SESSION")) {

            return CodigosInconsistencia.SESSAO_INVALIDA;
        }

        return CodigosInconsistencia.NOT_OK;
    }

    private void pesquisarDocumentos() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    Incident si = new Incident(activity);

                    // Reset so a code left by an earlier call cannot stop this run.
                    codigoInconsistencia = 0;

                    if (enviarParametros) {

                        codigoInconsistencia = verificarRetorno(si.setarParametros(ParametrosRequerimento.getJsonParametros()));
                    }

                    // The documents are fetched only if the parameters were not sent or their
                    // reply was OK (0).
                    if (codigoInconsistencia == 0) {

                        retorno = si.pesquisarDetalhes(codigoMenu);

                        codigoInconsistencia = verificarRetorno(retorno);
                    }
                } catch (IOException e) {

                    // Network failures give 4; any other exception, including a parse error in
                    // verificarRetorno, gives 3.
                    codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                } catch (Exception e) {

                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void v) {

                setProgressBarIndeterminateVisibility(false);
                // onPostExecute runs on the UI thread after doInBackground, so loadListView can
                // touch views and read the codes set there.
                loadListView();
            }

        }.execute();
    }

    private void loadListView() {

        switch (codigoInconsistencia) {

            case 0:

                try {

                    // E.g. {"isOK":true,"list":[{"Id":7,"Nome":"RG"}]} yields one document with id
                    // 7, no observation and a maximum of 0 files.
                    JSONArray jsonA = new JSONObject(retorno).getJSONArray("list");

                    for (int i = 0; i < jsonA.length(); i++) {

                        JSONObject jo = jsonA.getJSONObject(i);

                        String observacao = null;

                        // has alone accepts a JSON null, which getString would turn into the text
                        // "null"; isNull rules it out.
                        if (jo.has("Observacao") && !jo.isNull("Observacao")) {

                            observacao = jo.getString("Observacao");
                        }

                        int qtdeMaximaArquivos = 0;

                        if (jo.has("QtdeMaximaArquivos") && !jo.isNull("QtdeMaximaArquivos")) {

                            qtdeMaximaArquivos = jo.getInt("QtdeMaximaArquivos");
                        }

                        // Id and Nome are required: a missing one throws and the catch closes the
                        // screen.
                        documentos.add(new DocumentoRequerimento(jo.getInt("Id"), jo.getString("Nome"), observacao, qtdeMaximaArquivos));
                    }

                    listView = (ListView) findViewById(R.id.listaAnexos);

                    adapterListView = new AdapterListViewAnexo(this, documentos);

                    listView.setAdapter(adapterListView);

                } catch (Exception e) {

                    ErrorTratament.activityCloseMessageBox(this);
                }

                break;

            default:

                // Only codes 1, 3 and 4 are set on this screen.
                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;
        }
    }

    /**
     * Called by the add button and its label of a document row; both carry the document id as tag.
     */
    public void adicionarAnexo(View view) {

        try {

            // Saved because the picker's answer arrives later in onActivityResult without the tag.
            idDocumentoSelecionado = (Integer) view.getTag();

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            // Any MIME type, limited by CATEGORY_OPENABLE to content that openInputStream can
            // read.
            intent.setType("*/*");

            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // The answer comes back in onActivityResult under SELECIONAR_ARQUIVO.
            startActivityForResult(intent, SELECIONAR_ARQUIVO);

        } catch (Exception e) {

            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Called by AdapterListViewAnexo with the remove button, whose tag is the file id.
     */
    public void removerArquivo(View view) {

        // The id set by incluirArquivo from ultimoIdArquivo, unique on this screen.
        int idArquivo = (Integer) view.getTag();

        for (DocumentoRequerimento documento : documentos) {

            for (ArquivoAnexo anexo : documento.getArquivos()) {

                if (anexo.getId() == idArquivo) {

                    // Returning right after the removal matters: going on with the for-each over
                    // the changed list would throw ConcurrentModificationException.
                    documento.getArquivos().remove(anexo);

                    adapterListView.notifyDataSetChanged();

                    return;
                }
            }
        }
    }

    private void incluirArquivo(Uri uri) {

        try {

            ContentResolver resolver = getContentResolver();

            // Fallback name when the provider gives no display name.
            String nome = uri.getLastPathSegment();

            // Asks the provider for the display name shown to the user, e.g. "foto.jpg".
            Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    nome = cursor.getString(0);
                }

                cursor.close();
            }

            String contentType = resolver.getType(uri);

            if (contentType == null) {

                // Used when the provider does not report a type.
                contentType = "application/octet-stream";
            }

            // Reads the whole file into memory; readAllBytes closes the stream.
            byte[] conteudo = Utils.readAllBytes(resolver.openInputStream(uri));

            // Raised only after the read succeeds, so a failed pick uses up no id.
            ultimoIdArquivo++;

            // The file name sent in the upload starts with the file id, so two files with the same
            // name stay apart; the list shows the name as picked.
            ArquivoAnexo anexo = new ArquivoAnexo(ultimoIdArquivo, nome, ultimoIdArquivo + "_" + nome, contentType, conteudo);

            // The file goes to the document whose add button opened the picker.
            for (DocumentoRequerimento documento : documentos) {

                if (documento.getId() == idDocumentoSelecionado) {

                    documento.getArquivos().add(anexo);
                }
            }

            adapterListView.notifyDataSetChanged();

        } catch (Exception e) {

            // A failed read shows a message and the screen stays open.
            Utils.showMessageBox(this, "", "Não foi possível anexar o arquivo.");
        }
    }

    /**
     * Called by the send button.
     */
    public void enviarRequerimento(View view) {

        // Read here on the UI thread, before the background task runs.
        final String observacao = ((EditText) findViewById(R.id.edtObservacao)).getText().toString();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {

                    Incident si = new Incident(activity);

                    // The documents go as they are, each file's bytes already held in memory.
                    retorno = si.incluirRequerimento(codigoMenu, observacao, documentos);

                    // The reply replaces retorno, which concluirEnvio then parses.
                    codigoInconsistencia = verificarRetorno(retorno);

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
                concluirEnvio();
            }

        }.execute();
    }

    private void concluirEnvio() {

        switch (codigoInconsistencia) {

            case 0:

                try {

                    // A success reply must carry Message: e.g. {"isOK":true,"Message":"Enviado"}
                    // shows "Enviado", and without it the JSONException closes the screen.
                    String mensagem = new JSONObject(retorno).getString("Message");

                    // OK goes back to the services menu: each screen of the request passes
                    // SERVICES on in its onActivityResult.
                    new AlertDialog.Builder(this)
                            .setMessage(mensagem)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Utils.returnTo(activity, "SERVICES");
                                }
                            })
                            .show();

                } catch (Exception e) {

                    ErrorTratament.activityCloseMessageBox(this);
                }

                break;

            default:

                // Only codes 1, 3 and 4 are set on this screen.
                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                // Goes back one screen with no result key.
                finish();

                return true;

            case R.id.menuHome:

                // Ends this screen with HOME as the key for the caller's onActivityResult.
                Utils.returnTo(this, "HOME");

                return true;

            case R.id.menuSair:

                // Clears the session (cookies and the student's values) first, then returns with
                // HOME.
                Utils.sair(this, "HOME");

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a picked file is handled; a cancelled picker leaves the list as it is.
        if ((requestCode == SELECIONAR_ARQUIVO) && (resultCode == Activity.RESULT_OK) && (data != null)) {

            // getData holds the content URI of the picked file.
            incluirArquivo(data.getData());
        }
    }
}
