/*
 * Shows three service switches, ticks the ones the server lists as registered, and sends each tap
 * to the server, undoing the tap when the change is not accepted. The background task in onCreate
 * fetches the list into jArray. setarSwitches then either reports the failure through
 * mostrarMensagens or ticks one switch per service number. A tap stores the switch, its new state
 * and its service number in fields, which the task in habilitarDesabilitarServico then reads. A
 * menu item unlinks the device through a third task, and each task writes codigoInconsistencia off
 * the main thread for its onPostExecute to read on the main thread.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.bancoDados.RepositorioMensagemScript;
import br.calvavel.services.Notification;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferenciasActivity extends Activity {
    /**
     * Service number of the last tapped switch: 1 for notas, 3 for eventos and 4 for faltas, the
     * same numbers ChecarSwitch maps back to switches.
     */
    int servico;
    /**
     * Checked state of the last tapped switch after the tap. It is sent to the server as "true" or
     * "false" and negated to undo the tap.
     */
    boolean estado;
    /**
     * The switch of the last tap, set back when the server does not apply the change.
     */
    Switch switchServico;
    /**
     * Service numbers from the server's "list" entry. It is read only when codigoInconsistencia is
     * 0, so it stays null after a failed load.
     */
    JSONArray jArray;
    /**
     * Result of the latest background call: 0 for success, otherwise one of the
     * CodigosInconsistencia codes. The load, toggle and unlink tasks all share it.
     */
    int codigoInconsistencia;
    /**
     * Lets the anonymous AsyncTask and dialog listener classes reach the activity, since this
     * inside them refers to the inner object.
     */
    Activity activity = this;
    /**
     * Set to true by the unlink task only when the server answers with isOK true. It starts false
     * and keeps its value when the call throws.
     */
    boolean dispositivoDesvinculado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, so this call precedes it.
            // The indeterminate spinner it enables is what every task here shows and hides.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_preferencias);
            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
            }

            Switch switchNotas = (Switch) findViewById(R.id.switchNotas);
            switchNotas.setSwitchTextAppearance(this, R.style.FonteTitulo);
            Switch switchFaltas = (Switch) findViewById(R.id.switchFaltas);
            switchFaltas.setSwitchTextAppearance(this, R.style.FonteTitulo);
            Switch switchEventos = (Switch) findViewById(R.id.switchEventos);
            switchEventos.setSwitchTextAppearance(this, R.style.FonteTitulo);

            TextView titulo = (TextView) findViewById(R.id.tituloView);
            titulo.setText("Preferências");

            // Hides the spinner until the task's onPreExecute shows it.
            setProgressBarIndeterminateVisibility(false);
            // Loads the registered services off the main thread. onPostExecute runs later, outside
            // this try, so setarSwitches catches its own errors.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    String response;
                    JSONObject jObj;
                    try {
                        Notification n = new Notification(activity);
                        response = n.ListarServicosRegistrados();
                        // A bare INVALID_SESSION reply is not JSON, so it is tested before
                        // parsing. Parsing it would throw and be reported as NOT_OK instead of as
                        // an invalid session.
                        if (response.equals("INVALID_SESSION")) {
                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                        } else {
                            // For example, {"isOK":true,"list":["1","4"]} gives code 0 and a
                            // two-entry jArray, and
                            // {"isOK":false,"errorMessage":"INVALID_SESSION"} gives
                            // SESSAO_INVALIDA. Any other failure answer gives NOT_OK.
                            jObj = new JSONObject(response);
                            if (jObj.getBoolean("isOK")) {
                                jArray = jObj.getJSONArray("list");
                                codigoInconsistencia = 0;
                            } else if (jObj.has("errorMessage")) {
                                if (jObj.getString("errorMessage").equals("INVALID_SESSION")) {
                                    codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                                } else {
                                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                                }
                            } else {
                                codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                            }
                        }
                    } catch (IOException ex) {
                        // Network failures arrive as IOException and map to SEM_CONEXAO. Anything
                        // else lands in the next catch as NOT_OK, including a null reply,
                        // malformed JSON or a missing isOK.
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception ex) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after doInBackground, so the switches are set only
                    // once codigoInconsistencia and jArray are filled.
                    setarSwitches();
                    setProgressBarIndeterminateVisibility(false);
                }
            }.execute();
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * With any nonzero code it reports through mostrarMensagens and leaves every switch as it is.
     * With code 0 each list entry is read as a string and parsed, so both "3" and 3 yield service
     * 3.
     */
    private void setarSwitches() {
        try {
            if (this.codigoInconsistencia != 0) {
                mostrarMensagens();
                return;
            }
            // An entry that is not an integer throws NumberFormatException and closes the screen
            // through activityCloseMessageBox.
            for (int i = 0; i < jArray.length(); i++) {
                ChecarSwitch(Integer.parseInt(jArray.getString(i)));
            }
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    @SuppressWarnings("incomplete-switch")
    private void ChecarSwitch(int servico) {
        try {
            switch (servico) {
                case 1:
                    ((Switch) this.findViewById(R.id.switchNotas)).setChecked(true);
                    break;
                case 3:
                    ((Switch) this.findViewById(R.id.switchEventos)).setChecked(true);
                    break;
                case 4:
                    ((Switch) this.findViewById(R.id.switchFaltas)).setChecked(true);
                    break;
            }
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * The switch has already flipped when this runs, so estado is the requested new state. An id
     * other than the three switches leaves servico at its last value, or 0 before any tap.
     */
    public void onClickSwitch(View view) {
        switchServico = (Switch) view;
        estado = switchServico.isChecked();
        switch (view.getId()) {
            case R.id.switchNotas:
                servico = 1;
                break;
            case R.id.switchEventos:
                servico = 3;
                break;
            case R.id.switchFaltas:
                servico = 4;
                break;
        }
        // habilitarDesabilitarServico takes servico and estado from the fields, so they must be
        // set before this call.
        habilitarDesabilitarServico();
    }

    /**
     * Sends the change for servico and estado and classifies the reply the same way as the initial
     * load does.
     */
    private void habilitarDesabilitarServico() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                String response;
                JSONObject jObj;
                try {
                    Notification n = new Notification(activity);
                    // Both values are sent as strings; unticking faltas, for example, sends "4"
                    // and "false".
                    response = n.HabilitarDesabilitarServico(String.valueOf(servico), String.valueOf(estado));
                    if (response.equals("INVALID_SESSION")) {
                        codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                    } else {
                        jObj = new JSONObject(response);
                        if (jObj.getBoolean("isOK")) {
                            codigoInconsistencia = 0;
                        } else if (jObj.has("errorMessage")) {
                            if (jObj.getString("errorMessage").equals("INVALID_SESSION")) {
                                codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                            } else {
                                codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                            }
                        } else {
                            codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                        }
                    }
                } catch (IOException ex) {
                    codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                } catch (Exception ex) {
                    codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // On any failure the switch goes back to its state before the tap, and since
                // setChecked raises no click, the undo sends nothing. mostrarMensagens then
                // reports the code and does nothing for 0.
                if (codigoInconsistencia != 0) {
                    switchServico.setChecked(!estado);
                }
                mostrarMensagens();
                setProgressBarIndeterminateVisibility(false);
            }
        }.execute();
    }

    /**
     * Dispatches on the latest code. 0 shows nothing, the four listed codes go to
     * tratarInconsitencia and any other code goes to alertarInconsistencia. Case labels must be
     * distinct constants, so none of the four equals 0.
     */
    private void mostrarMensagens() {
        switch (this.codigoInconsistencia) {
            case 0:
                break;
            case CodigosInconsistencia.SESSAO_INVALIDA:
            case CodigosInconsistencia.NOT_OK:
            case CodigosInconsistencia.SEM_CONEXAO:
            case CodigosInconsistencia.SEM_REGISTROS_FECHAR:
                ErrorTratament.tratarInconsitencia(activity, this.codigoInconsistencia);
                break;
            default:
                ErrorTratament.alertarInconsistencia(this, this.codigoInconsistencia);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preferencias, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar home button enabled in onCreate, and it just
        // finishes this screen. The other items call Utils helpers with the HOME target or start
        // the unlink.
        switch (item.getItemId()) {
            case R.id.menuHome:
                Utils.returnTo(this, "HOME");
                return true;
            case R.id.menuSair:
                Utils.sair(this, "HOME");
                return true;
            case R.id.menuDesvincular:
                desvincularDispositivo();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to drop this device's registration. The dialog afterwards depends only on
     * dispositivoDesvinculado, so while that flag is false, an invalid session, a network error
     * and a refusal all show the same not-unlinked message.
     */
    private void desvincularDispositivo() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    setProgressBarIndeterminateVisibility(true);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    String response;
                    JSONObject jObj;
                    try {
                        Notification n = new Notification(activity);
                        response = n.RemoverRegistroDispositivo();
                        if (response.equals("INVALID_SESSION")) {
                            codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
                        } else {
                            jObj = new JSONObject(response);
                            // After a confirmed unlink, deletar runs on the message repository and
                            // the repository is closed, still on the background thread.
                            if (jObj.getBoolean("isOK")) {
                                dispositivoDesvinculado = true;
                                RepositorioMensagemScript db = new RepositorioMensagemScript(activity);
                                db.deletar("", new String[0]);
                                db.fechar();
                            } else {
                                dispositivoDesvinculado = false;
                            }
                        }
                    } catch (IOException ex) {
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception ex) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread, so the dialog can be built here rather than in
                    // doInBackground.
                    setProgressBarIndeterminateVisibility(false);
                    exibirMensagemDesvincular();
                }
            }.execute();

        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * On success, the dialog's OK button calls Utils.logout with HOME. Otherwise a plain message
     * box asks the user to try again later.
     */
    private void exibirMensagemDesvincular() {
        if (dispositivoDesvinculado) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("O dispositivo foi desvinculado com sucesso.").setTitle("Atenção");
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialogInterface, int which) {
                    Utils.logout(activity, "HOME");
                }
            }).show();
        } else
            Utils.showMessageBox(activity, "Atenção", "O dispositivo não foi desvinculado. Por favor, tente novamente mais tarde.");
    }

    /**
     * Acts only on request code 1 with RESULT_OK. The first extra found, checked in the order
     * HOME, AUTHENTICATION, SERVICES, CLOSE, is forwarded to Utils.returnTo, and any other result
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            if (data.hasExtra("HOME")) {
                Utils.returnTo(this, "HOME");
                return;
            } else if (data.hasExtra("AUTHENTICATION")) {
                Utils.returnTo(this, "AUTHENTICATION");
                return;
            } else if (data.hasExtra("SERVICES")) {
                Utils.returnTo(this, "SERVICES");
                return;
            } else if (data.hasExtra("CLOSE")) {
                Utils.returnTo(this, "CLOSE");
                return;
            }
        }

    }
}
