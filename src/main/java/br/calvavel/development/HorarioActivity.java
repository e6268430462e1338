/*
 * Shows a class timetable whose row layout depends on the lowercased tipo extra. onCreate fills a
 * month spinner and preselects the current month. For grad or colégio it collapses the spinner row
 * to zero height. Each month selection starts a background request for index + 1, which leaves a
 * code in codigoInconsistencia and decrypted JSON in html. mostrarMensagem then routes errors to
 * ErrorTratament, or flattens the JSON into String-array rows in one of three shapes chosen by
 * tipo, and passes them with tipo to AdapterListViewHorario.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewHorario;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Student;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorarioActivity extends Activity implements AdapterView.OnItemSelectedListener {

	Activity activity = this;
	String html;
	WebView webView;
	ProgressDialog pd;
	/**
	 * Zero-based month, taken from Calendar.MONTH or from the spinner position; the request sends
	 * index + 1.
	 */
	int index;
	/**
	 * Lowercased tipo extra; it decides the spinner visibility, the code for an empty result and
	 * the shape of each row.
	 */
	String tipo;
	int codigoInconsistencia = 0;

	private AdapterListViewHorario adapterListView;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_horario);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
			}

			TextView tituloView = (TextView) this.findViewById(R.id.tituloView);
			tituloView.setText("Horário de aulas");

			Spinner spinner = (Spinner) findViewById(R.id.spinnerMes);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.months_array,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);

			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0, matching the spinner position; for example, March is 2
			// and is requested as "3".
			index = cal.get(Calendar.MONTH);

			// onItemSelected reads tipo, which is assigned below in this same method.
			spinner.setSelection(index);

			Intent intent = getIntent();
			if (intent != null) {
				// getStringExtra returns null when there is no tipo extra, and toLowerCase would
				// then throw into the catch that closes the screen, so the screen needs that
				// extra.
				tipo = intent.getStringExtra("tipo").toLowerCase();

				if (tipo.equals("grad") || tipo.equals("colégio")) {
					LinearLayout layout = (LinearLayout) this.findViewById(R.id.linearLayoutSpinnerMes);
					// Zero height hides the month picker for these two types; the other types keep
					// it and get extra top and bottom margin instead.
					layout.getLayoutParams().height = 0;
				} else {
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) spinner.getLayoutParams();
					p.setMargins(0, 20, 0, 10);
					spinner.setLayoutParams(p);
				}
			}
			setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(activity);
		}
	}

	private void DisplayLoading() {
		pd = ProgressDialog.show(this, "", "Carregando...", true);
		setProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try {
			// Every selection starts a new task, and each task overwrites html and
			// codigoInconsistencia.
			index = position;
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					DisplayLoading();
				}

				@Override
				protected Void doInBackground(Void... params) {

					try {
						Student student = new Student(activity);

						String retorno = student.GradeHorario(String.valueOf(index + 1));

						// Caso esteja com sessão inválida
						if (retorno.equals("INVALID_SESSION")) {
							codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
						} else {
							JSONObject json = new JSONObject(retorno);

							if (json.getBoolean("isOk")) {
								html = json.getString("result");
								if (!html.isEmpty()) {
									// Descriptografar a resposta
									Seguranca criptografia = new Seguranca();
									String key = criptografia.Decrypt(((Faap) activity.getApplication()).getReq());
									String iv = Utils.getChars(key);
									String aesKey = Seguranca.SHA256(key, 32); // 256
																				// bit
									html = criptografia.Decrypt(html, aesKey, iv);

									codigoInconsistencia = 0;
								} else {
									// With the month picker hidden for grad and colégio, an empty
									// result uses the code that closes the screen. Other types get
									// SEM_REGISTROS, which mostrarMensagem only alerts.
									if (tipo.equals("grad") || tipo.equals("colégio")) {
										codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
									} else {
										codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS;
									}
								}
							} else {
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
						codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
					} catch (Exception e) {
						codigoInconsistencia = CodigosInconsistencia.NOT_OK;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					setProgressBarIndeterminateVisibility(false);
					// pd was created by DisplayLoading in this task's onPreExecute.
					pd.dismiss();

					mostrarMensagem();
				}
			}.execute();
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(activity);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void mostrarMensagem() {
		if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
				|| codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
				|| 
				codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
						|| codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
			ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			return;
		}

		// Any other non-zero code returns without touching the list; only SEM_REGISTROS shows an
		// alert.
		if (codigoInconsistencia != 0) {
			if(codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS) {
				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
			}
			return;
		}

		try {
			JSONObject json = new JSONObject(html);
			JSONArray datas = json.getJSONArray("data");

			String dia = "";
			String[] linha;
			ArrayList<String[]> lista = new ArrayList<String[]>();

			// Lista de PósGraduação e MBA
			if (tipo.equals("pós") || tipo.equals("mba")) {
				// Each day opens with a 4-field header [j, "header", Data, NomeDisciplina of its
				// first class], followed by a 5-field detalhe row per class. A day with 2 classes
				// gives 3 entries, and a day without classes adds nothing.
				for (int i = 0; i < datas.length(); i++) {
					JSONObject objData = datas.getJSONObject(i);
					dia = objData.getString("Data");

					JSONArray horarios = objData.getJSONArray("Horarios");

					for (int j = 0; j < horarios.length(); j++) {
						JSONObject horario = horarios.getJSONObject(j);
						if (j == 0) {
							linha = new String[4];
							linha[0] = String.valueOf(j);
							linha[1] = "header";
							linha[2] = dia;
							linha[3] = horario.getString("NomeDisciplina");

							lista.add(linha);
						}

						linha = new String[5];
						linha[0] = String.valueOf(j);
						linha[1] = "detalhe";
						linha[2] = horario.getString("DiaSemana");
						linha[3] = horario.getString("NomeDocente");
						linha[4] = horario.getString("Horario");
						lista.add(linha);
					}
				}
			} else if (tipo.equals("grad")) {
				// Graduation rows are flat 9-field arrays with an empty second field and no day
				// headers; DiaSemana is read from each class entry.
				for (int i = 0; i < datas.length(); i++) {
					JSONObject objData = datas.getJSONObject(i);
					dia = objData.getString("DiaSemana");

					JSONArray horarios = objData.getJSONArray("Horarios");

					for (int j = 0; j < horarios.length(); j++) {
						linha = new String[9];

						JSONObject horario = horarios.getJSONObject(j);

						linha[0] = String.valueOf(j);
						linha[1] = "";
						linha[2] = horario.getString("DiaSemana");
						linha[3] = horario.getString("NomeDisciplina");
						linha[4] = horario.getString("InicioAula");
						linha[5] = horario.getString("FinalAula");
						linha[6] = horario.getString("NomeDocente");
						linha[7] = horario.getString("Sala");
						linha[8] = horario.getString("Turma");
						lista.add(linha);
					} 
				}
			} else if (tipo.equals("colégio")) {
				// Same header-then-detail pattern as pós and mba, but the header has 3 fields and
				// each detail row carries NomeDisciplina, InicioAula and FimAula.
				for (int i = 0; i < datas.length(); i++) {
					JSONObject objData = datas.getJSONObject(i);
					dia = objData.getString("DiaSemana");

					JSONArray horarios = objData.getJSONArray("Horarios");

					for (int j = 0; j < horarios.length(); j++) {
						JSONObject horario = horarios.getJSONObject(j);

						if (j == 0) {
							linha = new String[3];
							linha[0] = String.valueOf(j);
							linha[1] = "header";
							linha[2] = dia;
							lista.add(linha);
						}

						linha = new String[5];
						linha[0] = String.valueOf(j);
						linha[1] = "detalhe";
						linha[2] = horario.getString("NomeDisciplina");
						linha[3] = horario.getString("InicioAula");
						linha[4] = horario.getString("FimAula");

						lista.add(linha);

					}
				}
			}

			// Any tipo outside the three branches leaves lista empty, so the adapter receives no
			// rows.
			listView = (ListView) this.findViewById(R.id.listaHorario);
			adapterListView = new AdapterListViewHorario(this, tipo, lista);

			listView.setAdapter(adapterListView);
		} catch (Exception e) {
			// Parse failures are only logged, and the previous adapter, if any, stays on the list.
			Log.e("erro", e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the main menu; home finishes the screen, menuHome and menuSair go through
		// Utils, and other items go to the superclass.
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
}
