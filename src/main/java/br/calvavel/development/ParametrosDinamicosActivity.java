/*
 * Shows one page of a paged parameter choice and records the answer in the shared
 * ParametrosRequerimento state. The page reads its position from the Intent and takes its flow
 * item from shared state. It fills its list from parameters already held there or, when the flow
 * item names a search parameter, from a server query on a background task. A single-choice page
 * writes the tapped code into the shared JSON parameter string at once; a multi-choice page adds
 * one entry per selected item when the Next menu item is chosen. proximaActivity then opens the
 * next step, and results from it are passed up through onActivityResult.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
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

/**
 * One page of a paged parameter flow. Each page starts the next one with pagina and indice both
 * one higher, and the last page (pagina == numeroPaginas) opens AnexosActivity instead.
 */
public class ParametrosDinamicosActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Page number compared with numeroPaginas; onItemClick reads the flow item at pagina - 1 while
	 * montarTela uses indice, so both name the same item only when pagina equals indice + 1.
	 */
	int pagina;
	int numeroPaginas;
	/**
	 * Written on the background task and read by loadList once the task ends.
	 */
	int codigoInconsistencia;
	int indice;
	String codigoMenu;
	/**
	 * Stays null when the Intent has no such extra, and is then sent to the search as null.
	 */
	String parametroBusca;
	FluxoItem fluxo;
	AdapterListViewParam adapterListViewParamNew;
	Activity activity = this;
	ListView listView;
	/**
	 * The selection captured in definirParametro, which onResume can put back into shared state.
	 */
	List<String> arraySelecionados;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_parametros_dinamicos);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
			}

			setProgressBarIndeterminateVisibility(false);

			Intent intent = getIntent();
			if (intent != null) {
				// Missing extras default to 0; with pagina and numeroPaginas both 0, the first
				// choice already counts as the last page and opens AnexosActivity.
				pagina = intent.getIntExtra("pagina", 0);
				numeroPaginas = intent.getIntExtra("numeroPaginas", 0);
				indice = intent.getIntExtra("indice", 0);
				codigoMenu = intent.getStringExtra("codigoMenu");
				if (intent.hasExtra("parametroBusca"))
					parametroBusca = intent.getStringExtra("parametroBusca");

				montarTela();
			}
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void montarTela() {
		try {
			// A null flow item leaves the screen with only its layout, no title and no list.
			FluxoItem fluxoItem = ParametrosRequerimento.getItemFluxo(indice);

			if (fluxoItem != null) {
				this.fluxo = fluxoItem;

				TextView txtTitulo = (TextView) findViewById(R.id.tituloView);
				txtTitulo.setText(fluxoItem.getTextoApresentacao());

				listView = (ListView) findViewById(R.id.listaParametros);
				listView.setOnItemClickListener(this);

				// The search parameter is compared with the text "null": when it matches, the page
				// uses the list held for indice, and any other value starts a server query.
				if (fluxoItem.getParametroSelecaoPesquisa().equals("null")) {
					List<ParameterItem> parameterList = ParametrosRequerimento.getItemList(indice);
					if (parameterList.size() == 0) {
						// An empty local list passes code 6 to tratarInconsitencia and stops
						// before any adapter is set.
						ErrorTratament.tratarInconsitencia(activity, 6);
						return;
					}

					// getLastNonConfigurationInstance returns what
					// onRetainNonConfigurationInstance gave before a configuration change such as
					// a rotation, so the earlier adapter and its state are reused instead of
					// rebuilt.
					Object savedInstance = getLastNonConfigurationInstance();
					if (savedInstance != null)
						adapterListViewParamNew = (AdapterListViewParam) savedInstance;
					else
						adapterListViewParamNew = new AdapterListViewParam(this, fluxoItem.isEscolhaMultipla(), parameterList);

					listView.setAdapter(adapterListViewParamNew);

				} else
					buscarParametros();
			}
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns null if no adapter has been built yet, in which case the next instance builds a
		// new one.
		return adapterListViewParamNew;
	}

	private void buscarParametros() {
		try {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					setProgressBarIndeterminateVisibility(true);
				}

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Incident servico = new Incident(activity);
						// Sends the menu code, the mapping id as text, the name of the search
						// parameter and the value chosen on the previous page.
						String json = servico.pesquisarDadosParametroEspecifico(codigoMenu, String.valueOf(fluxo.getMapeamentoId()), fluxo.getParametroSelecaoPesquisa(),
								parametroBusca);

						// Codes set here: 1 invalid session, 2 an empty list or inner list, 3 a
						// refused reply, one without parameters, a parse failure or an empty
						// "fluxo" array, 4 I/O failure.
						if (json.equals("INVALID_SESSION")) {
							codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
						} else {
							// Reset to 0 so only a failing branch below changes it; later branches
							// can overwrite earlier ones, so the last code set wins.
							codigoInconsistencia = 0;

							JSONObject jsonObject = new JSONObject(json);

							if (jsonObject.getBoolean("isOK")) {
								if (jsonObject.getString("mustSetParameters").equals("true")) {
									JSONArray listParam = jsonObject.getJSONArray("list");
									if (listParam.length() > 0) {
										List<List<ParameterItem>> listAux = new ArrayList<List<ParameterItem>>();

										for (int i = 0; i < listParam.length(); i++) {
											JSONArray arrayParam = listParam.getJSONArray(i);
											List<ParameterItem> listInterna = new ArrayList<ParameterItem>();
											// An empty inner array is skipped but sets
											// SEM_REGISTROS. A reply of [[a], [], [b]] stores two
											// lists, so positions in listAux no longer match the
											// reply. The code then stays SEM_REGISTROS unless the
											// fluxo check overwrites it, and loadList sends it to
											// alertarInconsistencia.
											if (arrayParam.length() > 0) {
												for (int j = 0; j < arrayParam.length(); j++) {
													JSONObject objParametro = arrayParam.getJSONObject(j);
													String keyParametro = objParametro.getString("key");
													String valueParametro = objParametro.getString("value");

													ParameterItem item = new ParameterItem();
													item.setKey(keyParametro);
													item.setValue(valueParametro);

													listInterna.add(item);
												}

												listAux.add(listInterna);
											} else
												codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS;
										}

										// Replaces the shared list of lists even when some inner
										// arrays were skipped.
										ParametrosRequerimento.listAux = listAux;
									} else
										codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS;

									// "fluxo" is read even when "list" was empty; a missing key
									// throws and the catch sets NOT_OK.
									JSONArray listFluxo = jsonObject.getJSONArray("fluxo");
									if (listFluxo.length() > 0) {
										List<FluxoItem> fluxoAux = new ArrayList<FluxoItem>();
										JSONArray periodBlock = new JSONArray();

										for (int i = 0; i < listFluxo.length(); i++) {
											JSONObject item = listFluxo.getJSONObject(i);

											boolean escolhaMultipla = item.getBoolean("EscolhaMultipla");
											int mapeamentoId = item.getInt("MapeamentoId");
											// This local pagina shadows the field, so the reply's
											// page number goes only into the new flow item.
											int pagina = item.getInt("Pagina");
											String parametroSelecaoPersistencia = item.getString("ParametroSelecaoPersistencia");
											String parametroSelecaoPesquisa = item.getString("ParametroSelecaoPesquisa");
											String procedureBuscarDados = item.getString("ProcedureBuscarDados");
											String procedurePersistirDados = item.getString("ProcedurePersistirDados");
											String textoApresentacao = item.getString("TextoApresentacao");

											FluxoItem fluxoItem = new FluxoItem();
											fluxoItem.setEscolhaMultipla(escolhaMultipla);
											fluxoItem.setMapeamentoId(mapeamentoId);
											fluxoItem.setPagina(pagina);
											fluxoItem.setParametroSelecaoPersistencia(parametroSelecaoPersistencia);
											fluxoItem.setParametroSelecaoPesquisa(parametroSelecaoPesquisa);
											fluxoItem.setProcedureBuscarDados(procedureBuscarDados);
											fluxoItem.setProcedurePersistirDados(procedurePersistirDados);
											fluxoItem.setTextoApresentacao(textoApresentacao);

											fluxoAux.add(fluxoItem);

											JSONObject jsonAux = new JSONObject();
											jsonAux.put("mapId", mapeamentoId);
											jsonAux.put("parameterValue", null);
											jsonAux.put("parameterReference", parametroSelecaoPersistencia);

											periodBlock.put(jsonAux);
										}

										// Replaces the shared flow list that later pages read
										// through getItemFluxo.
										ParametrosRequerimento.fluxoAux = fluxoAux;
									} else
										codigoInconsistencia = CodigosInconsistencia.NOT_OK;
								} else
									codigoInconsistencia = CodigosInconsistencia.NOT_OK;
							} else if (jsonObject.has("errorMessage")) {
								if (jsonObject.getString("errorMessage").equals("INVALID_SESSION"))
									codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
								else
									codigoInconsistencia = CodigosInconsistencia.NOT_OK;
							} else
								codigoInconsistencia = CodigosInconsistencia.NOT_OK;
						}
					} catch (IOException ex) {
						// Caught before Exception so I/O failures become SEM_CONEXAO rather than
						// NOT_OK.
						codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
					} catch (Exception ex) {
						codigoInconsistencia = CodigosInconsistencia.NOT_OK;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					setProgressBarIndeterminateVisibility(false);
					// Runs on the UI thread after doInBackground has set codigoInconsistencia.
					loadList();
				}

			}.execute();
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void loadList() {
		if (codigoInconsistencia == 0) {
			Object savedInstance = getLastNonConfigurationInstance();
			if (savedInstance != null)
				adapterListViewParamNew = (AdapterListViewParam) savedInstance;
			else
				adapterListViewParamNew = new AdapterListViewParam(this, fluxo.isEscolhaMultipla(), ParametrosRequerimento.getItemListAux(0));

			listView.setAdapter(adapterListViewParamNew);
		} else if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
				|| codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
				|| codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
				|| codigoInconsistencia == CodigosInconsistencia.NOT_OK)
			ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
		else
			ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
	}

	/**
	 * A tap on a row's layout is passed on to its checkbox through performClick, so the checkbox's
	 * own click handling runs.
	 */
	public void clickItemLayout(View view) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkSelecionarParam);
		checkBox.performClick();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			TextView txtCodigoParametro = (TextView) view.findViewById(R.id.textViewCodigoParam);
			String codigoParametro = txtCodigoParametro.getText().toString();

			// Taps act only on single-choice pages; multi-choice pages go on through the Next menu
			// item.
			if (!fluxo.isEscolhaMultipla()) {
				JSONArray curArray = new JSONArray(ParametrosRequerimento.getJsonParametros());
				FluxoItem fluxo = ParametrosRequerimento.getItemFluxo(pagina - 1);

				// Only the first entry whose parameterReference matches gets the tapped code. For
				// [{"parameterReference":"X","parameterValue":null}] and reference X,
				// parameterValue becomes the code. With no match the array is saved unchanged and
				// the flow still goes on.
				for (int k = 0; k < curArray.length(); k++) {
					JSONObject jsonEdit = curArray.getJSONObject(k);
					String value = jsonEdit.getString("parameterReference");
					if (value.equals(fluxo.getParametroSelecaoPersistencia())) {
						jsonEdit.put("parameterValue", codigoParametro);
						break;
					}
				}

				ParametrosRequerimento.setJsonParametros(curArray.toString());

				proximaActivity(codigoParametro);
			}
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void proximaActivity(String parametroEnvio) {
		try {
			// The last page opens AnexosActivity with only the menu code; request code 1 on both
			// paths is what onActivityResult checks.
			if (pagina == numeroPaginas) {
				Intent anexos = new Intent(this, AnexosActivity.class);
				anexos.putExtra("codigoMenu", codigoMenu);
				startActivityForResult(anexos, 1);
			} else {
				Intent parametrosDinamicos = new Intent(this, ParametrosDinamicosActivity.class);
				parametrosDinamicos.putExtra("pagina", pagina + 1);
				parametrosDinamicos.putExtra("numeroPaginas", numeroPaginas);
				parametrosDinamicos.putExtra("indice", (indice + 1));
				parametrosDinamicos.putExtra("codigoMenu", codigoMenu);
				// The text "null" is not empty, so pages that used a local list also pass their
				// value on. On multi-choice pages the value is the list's text, such as "[10,
				// 12]".
				if (!this.fluxo.getParametroSelecaoPesquisa().isEmpty())
					parametrosDinamicos.putExtra("parametroBusca", parametroEnvio);
				startActivityForResult(parametrosDinamicos, 1);
			}
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_proximo_param, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuProximo:
			// Records a multi-choice selection and moves on, or shows a hint on single-choice
			// pages.
			definirParametro();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the shared selection is non-null but empty while this page kept a copy of, say, three
		// items, the copy is put back.
		if (ParametrosRequerimento.itensSelecionados != null) {
			if (ParametrosRequerimento.itensSelecionados.size() == 0 && arraySelecionados != null) {
				if (arraySelecionados.size() > 0)
					ParametrosRequerimento.itensSelecionados = arraySelecionados;
			}
		}
	}

	private void definirParametro() {
		try {
			if (fluxo.isEscolhaMultipla()) {
				// This holds the same list object as the shared field, not a copy, so clearing
				// that list in place also empties it here.
				this.arraySelecionados = ParametrosRequerimento.itensSelecionados;
				if (arraySelecionados.size() > 0) {
					// A limit of 0 or less means no limit; with a limit of 2 and three items
					// selected, a message is shown and nothing is recorded.
					if (this.fluxo.getQtdeMaximaDisciplinas() > 0) {
						if (arraySelecionados.size() > this.fluxo.getQtdeMaximaDisciplinas()) {
							Utils.showMessageBox(this, this.fluxo.getTextoApresentacao(), "Selecione no máximo " + this.fluxo.getQtdeMaximaDisciplinas().toString() + " itens.");
							return;
						}
					}

					JSONArray curArray = new JSONArray(ParametrosRequerimento.getJsonParametros());

					// New entries are appended, and existing entries with the same reference are
					// left as they are, unlike the single-choice path in onItemClick.
					for (int j = 0; j < arraySelecionados.size(); j++) {
						JSONObject jsonAux = new JSONObject();
						jsonAux.put("mapId", fluxo.getMapeamentoId());
						jsonAux.put("parameterValue", arraySelecionados.get(j));
						jsonAux.put("parameterReference", fluxo.getParametroSelecaoPersistencia());
						curArray.put(jsonAux);
					}

					ParametrosRequerimento.setJsonParametros(curArray.toString());

					proximaActivity(arraySelecionados.toString());
				} else
					Utils.showMessageBox(this, this.fluxo.getTextoApresentacao(), "Para prosseguir, selecione um ou mais itens da lista.");
			} else
				Utils.showMessageBox(this, this.fluxo.getTextoApresentacao(), "Para prosseguir, selecione um item da lista.");
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 1 that come back RESULT_OK are forwarded, and only the
		// first extra found among HOME, AUTHENTICATION, SERVICES and CLOSE in that order; a
		// cancelled result leaves this page open.
		if (requestCode == 1)
			if (resultCode == RESULT_OK) {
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
