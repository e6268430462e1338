/*
 * Shows the user's payment statement as a table. onCreate starts one background fetch. The worker
 * thread calls the financial service and maps every outcome to a code in codigoInconsistencia; on
 * success it also leaves the decrypted JSON in html. onPostExecute closes the dialog and calls
 * mostrarMensagem, which reads those two fields on the UI thread. It either hands the code to
 * ErrorTratament or adds one table row per statement entry.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Financial;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtratoActivity extends Activity {

	/**
	 * Kept so the anonymous task and the error helpers can reach the activity, since inside the
	 * task this refers to the task object.
	 */
	Activity activity = this;
	String html;
	WebView webView;
	ProgressDialog pd;
	/**
	 * 0 means success; any other value is one of the CodigosInconsistencia constants assigned by
	 * the background task.
	 */
	int codigoInconsistencia = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, so this call has to stay
			// ahead of it.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_extrato);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
			}

			TextView tituloView = (TextView) this.findViewById(R.id.tituloView);
			tituloView.setText("Extrato de pagamentos");

			// Starts hidden; DisplayLoading, run from onPreExecute, turns it on and onPostExecute
			// turns it off again.
			setProgressBarIndeterminateVisibility(false);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					DisplayLoading();
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						Financial financial = new Financial(activity);

						String retorno = financial.obterExtrato("");

						// Caso esteja com sessão inválida
						if (retorno.equals("INVALID_SESSION")) {
							codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
						} else {
							JSONObject json = new JSONObject(retorno);

							// Only an isOk response carries data; an empty result string means
							// there are no payments and uses the code that closes the screen.
							if (json.getBoolean("isOk")) {
								html = json.getString("result");
								if (!html.isEmpty()) {
									// Descriptografar a resposta
									Seguranca criptografia = new Seguranca();
									// The stored session value is decrypted first because both the
									// IV and the key are derived from its plain text. SHA256 is
									// given 32 as its length argument, and that pair then decrypts
									// result into the JSON that mostrarMensagem parses.
									String key = criptografia.Decrypt(((Faap) activity.getApplication()).getReq());
									String iv = Utils.getChars(key);
									String aesKey = Seguranca.SHA256(key, 32); // 256
																				// bit
									html = criptografia.Decrypt(html, aesKey, iv);

									codigoInconsistencia = 0;
								} else {
									codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
								}
							} else {
								// Session expiry can be reported in either errorMessage or result;
								// both map to SESSAO_INVALIDA, and any other failure maps to
								// NOT_OK.
								if (json.has("errorMessage")
										&& json.getString("errorMessage").equals("INVALID_SESSION")) {
									codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
								} else if (json.has("result") && json.getString("result").equals("INVALID_SESSION")) {
									codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
								} else {
									codigoInconsistencia = CodigosInconsistencia.NOT_OK;
								}
							}
						}
					} catch (IOException e) {
						// IOException is caught before the general Exception so network failures
						// get their own code; JSON or decryption failures become NOT_OK.
						codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
					} catch (Exception e) {
						codigoInconsistencia = CodigosInconsistencia.NOT_OK;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					setProgressBarIndeterminateVisibility(false);
					// pd is set here, since onPreExecute runs DisplayLoading on this same thread
					// before the worker starts.
					pd.dismiss();

					mostrarMensagem();
				}
			}.execute();
		} catch (Exception e) {
			ErrorTratament.appCloseMessageBox(activity);
			return;
		}
	}

	private void DisplayLoading() {
		pd = ProgressDialog.show(this, "", "Carregando...", true);
		setProgressBarIndeterminateVisibility(true);
	}

	private void mostrarMensagem() {
		try {
			// These four codes go to tratarInconsitencia, any other non-zero code is only alerted,
			// and only 0 goes on to draw the table.
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
					|| codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
					|| codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA 
					|| codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
				return;
			}

			if (codigoInconsistencia != 0) {
				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
				return;
			}
			
			TableLayout table = (TableLayout) this.findViewById(R.id.tableExtrato);

			JSONObject json = new JSONObject(html);
			JSONArray datas = json.getJSONArray("data");

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject objData = datas.getJSONObject(i);

				// Dates arrive as "/Date(<millis>)/". For example, "/Date(1500000000000)/" is
				// stripped to 1500000000000, read as epoch milliseconds and printed as dd/MM/yyyy
				// in the device's default time zone.
				String data = objData.getString("DataVencimento").replace("/Date(", "").replace(")/", "");
				long dataLong = Long.parseLong(data);

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dataLong);

				data = sdf.format(calendar.getTime());

				// Valor is parsed as a float and printed with two decimals and an "R$ " prefix.
				// Separators follow the default locale, so 1234.5 becomes R$ 1,234.50 under an
				// English locale.
				DecimalFormat formatoMonetario = new DecimalFormat("'R$ '###,##0.00");
				String valor = formatoMonetario.format(Float.parseFloat(objData.getString("Valor")));

				TableRow tableRow = new TableRow(this);
				tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT));

				TextView dadosView1 = new TextView(this);
				dadosView1.setText(data);
				dadosView1.setBackgroundResource(R.drawable.cell_shape);
				dadosView1.setPadding(10, 10, 10, 10);
				dadosView1.setGravity(Gravity.CENTER);

				TextView dadosView2 = new TextView(this);
				dadosView2.setText(objData.getString("Situacao"));
				dadosView2.setBackgroundResource(R.drawable.cell_shape);
				dadosView2.setPadding(10, 10, 10, 10);
				dadosView2.setGravity(Gravity.CENTER);

				// Monetário
				TextView dadosView3 = new TextView(this);
				dadosView3.setText(valor);
				dadosView3.setGravity(Gravity.CENTER);
				dadosView3.setBackgroundResource(R.drawable.cell_shape);
				dadosView3.setPadding(10, 10, 10, 10);

				tableRow.addView(dadosView1);
				tableRow.addView(dadosView2);
				tableRow.addView(dadosView3);

				// Inserting at i + 1 keeps child 0 of the table first and places the rows in array
				// order.
				table.addView(tableRow, i + 1);
			}
		} catch (Exception e) {
			// A missing field or an unparsable number in any entry stops the loop, keeps the rows
			// already added and passes the activity to activityCloseMessageBox.
			ErrorTratament.activityCloseMessageBox(activity);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		case R.id.menuHome:
			Utils.returnTo(this, "HOME");
			return true;
		case R.id.menuSair:
			Utils.sair(this, "HOME");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relays the first matching extra, checked in the order HOME, AUTHENTICATION, SERVICES,
		// CLOSE, to Utils.returnTo; a result with none of them is ignored.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.hasExtra("HOME"))
				Utils.returnTo(this, "HOME");
			else if (data.hasExtra("AUTHENTICATION"))
				Utils.returnTo(this, "AUTHENTICATION");
			else if (data.hasExtra("SERVICES"))
				Utils.returnTo(this, "SERVICES");
			else if (data.hasExtra("CLOSE"))
				Utils.returnTo(this, "CLOSE");
		}
	}
}
