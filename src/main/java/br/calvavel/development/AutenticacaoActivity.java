package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import br.calvavel.Utils.CacheUtils;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Authentication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class AutenticacaoActivity extends Activity {
	String matricula;
	String senha;
	private boolean autenticado = false;
	String jsonAluno = "";
	ProgressDialog pd;
	int idErro = 0;
	int codigoInconsistencia = 0;
	final Activity activity = this;
	String tipoAcesso;
	String deviceId;
	Seguranca seg;
	String fmt;
	String aux;
	String tipo;
	String req;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_autenticacao);

			seg = new Seguranca();
			TextView tituloView = (TextView) findViewById(R.id.tituloView);
			tituloView.setText("Validação de acesso");

			CheckBox chkbMC = (CheckBox) findViewById(R.id.chkmanterConectado);
			chkbMC.setChecked(true);

			ActionBar actionBar = getActionBar();
			
			if (actionBar != null)
				actionBar.setHomeButtonEnabled(true);

			Intent it = getIntent();
			if (it != null)
				tipoAcesso = it.getStringExtra("tipoAcesso");

			File arquivo = new File(activity.getCacheDir(), "app_faap");
			if (arquivo.exists()) {
				String fileContent = CacheUtils.readAllCachedText(activity,
						"app_faap");
				JSONObject json = new JSONObject(fileContent);

				String u = json.getString("userId");
				String s = json.getString("password");

				if (!u.isEmpty()) {
					try {
						// Estamos apenas verificando se a informação em cache é a nova criptografia
						Long.parseLong(u);
					} catch (Exception e) {
						String value = seg.Decrypt(u);

						s = value.substring(18);
						u = String.valueOf(Long
								.parseLong(value.substring(6, 18)));
					}
					EditText edt_usuario = (EditText) findViewById(R.id.editMatricula);
					EditText edt_senha = (EditText) findViewById(R.id.editSenha);
					edt_usuario.setText(u);
					edt_senha.setText(s);
					validarAcesso();
				}
			}

			setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void DisplayLoading() {
		pd = ProgressDialog.show(this, "", "Carregando...", true);
	}

	public void refazer(View view) {
		validarAcesso();
	}
	
	public void validarAcesso(){
		try {
			EditText edt_usuario = (EditText) findViewById(R.id.editMatricula);
			matricula = edt_usuario.getText().toString();

			EditText edt_senha = (EditText) findViewById(R.id.editSenha);
			senha = edt_senha.getText().toString();

			if (matricula.isEmpty()) {
				edt_usuario.setError("Por favor, informe a matrícula.");
				edt_usuario.requestFocus();
				return;
			}

			if (senha.isEmpty()) {
				edt_usuario.setError(null);
				edt_senha.setError("Por favor, informe a senha.");
				edt_senha.requestFocus();
				return;
			}

			edt_usuario.setError(null);
			edt_senha.setError(null);
			
			FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						deviceId = task.isSuccessful() ? task.getResult() : null;
						if (deviceId == null)
							deviceId = "";
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								setProgressBarIndeterminateVisibility(true);
								DisplayLoading();
							}
							
							@Override
							protected Void doInBackground(Void... arg0) {
								try {
									codigoInconsistencia = 0;
									try{
										if (deviceId==null)
											deviceId = "";
										SimpleDateFormat dateFormat = new SimpleDateFormat(Utils.convertToString(new byte[]{}));
										Date dt = new Date();
										String auxDate = dateFormat.format(dt);

										fmt = auxDate + "." + activity.getApplicationContext().getPackageName().toUpperCase() + "." + Utils.convertToString(new byte[]{});
										fmt = Utils.convertToHex(fmt);
										aux = Utils.getPairs(fmt);

										Context ctx = activity.getApplicationContext();
										WifiManager wifiManager = (WifiManager) ctx.getSystemService(WIFI_SERVICE);
										wifiManager.getConnectionInfo();
										String ip = getIPAddress();

										String fin = Utils.sendData(auxDate);
										fmt = Seguranca.SHA256(fmt, fmt.length());
										String finger = seg.Encrypt(Build.FINGERPRINT, fmt, aux);
										
										String mtrc = seg.Encrypt(matricula, fmt, aux);
										String  sh = seg.Encrypt(senha, fmt, aux);
										String ips = seg.Encrypt(ip, fmt, aux);
										String host = seg.Encrypt("", fmt, aux);
										String device = seg.Encrypt((deviceId!=null && deviceId!="" ? deviceId : "-1"), fmt, aux);
										String newVersion = seg.Encrypt("newVersion", fmt, aux);
										
										Authentication newClient = new Authentication(activity);
										jsonAluno = newClient.FaapLogin(mtrc, sh, fin, ips, host, device, newVersion,finger);
									} catch (Exception e) {
										deviceId="";
										codigoInconsistencia = CodigosInconsistencia.NOT_OK;
										throw e;
									}
									JSONObject json = new JSONObject(jsonAluno);
									autenticado = json.getBoolean("Autenticado");

									if (autenticado) {
										String m = json.getString("Mensagem");
										String[] campos = seg.Decrypt(m,fmt,aux).split("\\|");
										String app = campos[8].toString();										
										if (app.equals(activity.getApplicationContext().getPackageName().toUpperCase())) {
											//A posição 6 é o tipo de pessoa, passado para a classe global Faap
											tipo = campos[6].toString();
											//A posição 9 é o req, passado para a classe global Faap
											req = seg.Encrypt(campos[9].toString());
											codigoInconsistencia = 0;
											if (!Utils.deviceRegistrado(activity,deviceId))
												Utils.registerInNewsTopic(activity,deviceId, true);
										} else
											codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
									}
								} catch (IOException exception) {
									codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
								} catch (Exception e) {
									codigoInconsistencia = CodigosInconsistencia.NOT_OK;
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								iniciarAtividade();
							}
						}.execute();
					}
				});			
		} catch(Exception e){
			ErrorTratament.activityCloseMessageBox(this);
		}
	}	
	
	private String getIPAddress(){
		try {
		    for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
		        for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
		            if (!addr.isLoopbackAddress()) {
		                return addr.getHostAddress().toUpperCase();
		            }                
		        }
		    }
		} catch (Exception ex) { } 
		
		return "";
	}	

	public void iniciarAtividade() {
		try {
			pd.dismiss();
			setProgressBarIndeterminateVisibility(false);
			if (codigoInconsistencia != 0) {
				switch (codigoInconsistencia) {
				case CodigosInconsistencia.SEM_CONEXAO:
				case CodigosInconsistencia.SEM_REGISTROS_FECHAR:
				case CodigosInconsistencia.SESSAO_INVALIDA:
					ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
					break;
				default:
					ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
				}

			} else if (autenticado) {
				((Faap) getApplication()).setTipo(this.tipo);
				((Faap) getApplication()).setReq(this.req);
				((Faap) getApplication()).setAluno(matricula);
				CheckBox chkb = (CheckBox) findViewById(R.id.chkmanterConectado);
				if (chkb.isChecked()) {
					String u = UUID.randomUUID().toString().substring(0, 6);
					String s = u + String.format("", Long.parseLong(matricula)) + senha;
					String encodeU = seg.Encrypt(s);
					String encodeS = seg.Encrypt(u);
					JSONObject json = new JSONObject();
					json.put("password", encodeS);
					json.put("userId", encodeU);
					Utils.RegistrarCache(this, "app_faap", json.toString());
				} else {
					File cache = getCacheDir();
					if (cache != null && cache.isDirectory()) {
						CacheUtils.deleteCachedText(cache);
					}
				}

				Intent autentica = null;
				if (tipoAcesso.equals(""))
					autentica = new Intent(this, CarteiraActivity.class);
				else
					autentica = new Intent(this, ServicosOnlineActivity.class);

				startActivityForResult(autentica, 1);
			} else {
				JSONObject json = new JSONObject(jsonAluno);
				String m = json.has("Mensagem") ? json.getString("Mensagem") : "O usuário e/ou senha estão incorretos.";
				Utils.showMessageBox(this, "",m);
			}
		} catch(Exception e){
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	public void fazer(View view) {
		try {
			EditText edt_usuario = (EditText) findViewById(R.id.editMatricula);
			matricula = edt_usuario.getText().toString();

			EditText edt_senha = (EditText) findViewById(R.id.editSenha);

			edt_usuario.setError(null);
			edt_senha.setError(null);

			if (matricula.isEmpty()) {
				edt_usuario.setError("Por favor informe sua matrícula.");
				edt_usuario.requestFocus();
				return;
			} else {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						setProgressBarIndeterminateVisibility(true);
						DisplayLoading();
					}

					@Override
					protected String doInBackground(Void... params) {
						String message = "";
						try {
							Authentication newClient = new Authentication(activity);
							String m = newClient.RecuperarSenha(matricula);
							JSONObject json = new JSONObject(m);
							message = json.getString("Message");
							codigoInconsistencia = 0;
						} catch (Exception e) {
							codigoInconsistencia = CodigosInconsistencia.NOT_OK;
						}
						return message;
					}
		
					@Override
					protected void onPostExecute(String message) {
						mostrarMensagemRecuperarSenha(message);
					}
				}.execute();
			}
		} catch(Exception e){
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void mostrarMensagemRecuperarSenha(String message) {
		pd.dismiss();
		setProgressBarIndeterminateVisibility(false);
		if (codigoInconsistencia != 0) {
			switch (codigoInconsistencia) {
			case CodigosInconsistencia.SEM_CONEXAO:
			case CodigosInconsistencia.SEM_REGISTROS_FECHAR:
			case CodigosInconsistencia.SESSAO_INVALIDA:
			case CodigosInconsistencia.NOT_OK:
				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
				break;
			default:
				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
			}
		} else {
			Utils.showMessageBox(this, "", message);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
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
			Utils.returnTo(this,"HOME");
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("HOME"))
					Utils.returnTo(this,"HOME");
				else if (data.hasExtra("CLOSE"))
					Utils.returnTo(this, "CLOSE");
			}
			
			if (resultCode == RESULT_CANCELED) {
				CheckBox chkb = (CheckBox) findViewById(R.id.chkmanterConectado);
				if (chkb.isChecked())
					finish();
			}
		}
	}
}
