/*
 * Fetches the request types from Incident.pesquisarTiposRequerimentos in a background task, then
 * fills the list with one row per type or reports the failure. The raw reply is kept in retorno
 * and the outcome in codigoInconsistencia. Both are written in doInBackground and read by
 * loadListView from onPostExecute on the main thread. A row tap starts the next screen with
 * request code 1, and onActivityResult forwards that screen's navigation extra.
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

import br.calvavel.Utils.AdapterListViewMenu;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Incident;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the request types returned by the service. Choosing one opens RequerimentosPorTipoActivity with that type's
 * key.
 */
public class RequerimentosActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Reference to the activity for the anonymous task, where this means the task itself.
	 */
	Activity activity = this;
	
	private ListView listView;
	private AdapterListViewMenu adapterListView;

	/**
	 * Raw server reply. It is parsed once in doInBackground to classify it and again in
	 * loadListView to build the rows.
	 */
	String retorno;
	int codigoInconsistencia;
	String idRequerimento;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_requerimentos);
			
			ActionBar actionBar = getActionBar();
			if (actionBar != null) actionBar.setHomeButtonEnabled(true);
			
			TextView textView = (TextView) findViewById(R.id.tituloView);
			textView.setText("Selecione o tipo de requerimento");

			setProgressBarIndeterminateVisibility(false);
			// Only starts the task; the list is filled later, in onPostExecute.
			pesquisarRequerimentos();
			
		} catch (Exception ex) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	private void pesquisarRequerimentos() {
		AsyncTask<Void, Void, Void> taskTimeline = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {setProgressBarIndeterminateVisibility(true);}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Incident requerimentos = new Incident(activity);
					
					retorno = requerimentos.pesquisarTiposRequerimentos();
					
					// The bare INVALID_SESSION string is not JSON, so it is checked before
					// parsing; otherwise it would end up as NOT_OK.
					if (retorno.equals("INVALID_SESSION")) {
						
						codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
					
					} else {
						
						JSONObject jsonObject = new JSONObject(retorno);
						
						if (jsonObject.getBoolean("isOK")){
							
							codigoInconsistencia = 0;
						
						} else {
							//invalid session
							if (jsonObject.has("errorMessage") && jsonObject.getString("errorMessage").equals("INVALID_SESSION")) {
								
								codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
							
							} else {
								
								codigoInconsistencia = CodigosInconsistencia.NOT_OK;
							}
						}
					}
				} catch (IOException ex) {
					
					// IOException means the server could not be reached. Any other exception, such
					// as malformed JSON, a missing isOK or a null reply, becomes NOT_OK.
					codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
				
				} catch (Exception ex) {
					
					codigoInconsistencia = CodigosInconsistencia.NOT_OK;

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {setProgressBarIndeterminateVisibility(false);loadListView();}
		};

		taskTimeline.execute();
	}
	
	private void loadListView () {
		// Code 0 means retorno holds a JSON object with isOK true, so parsing it again here is
		// expected to succeed.
		if (codigoInconsistencia == 0) {
			try {
				JSONObject jsonObjectMain = new JSONObject(retorno);
				
				JSONArray jsonArray = jsonObjectMain.getJSONArray("list");
				
			    ArrayList<String[]> itens  = new ArrayList<String[]>();
			    
			    // An entry such as {"key":"7","value":"X"} becomes the row {"7","X"}. A missing
			    // key throws JSONException and closes the screen through activityCloseMessageBox,
			    // and an empty list yields an empty ListView.
			    for (int i = 0; i < jsonArray.length(); i++) {
		    		
			        JSONObject jsonObject = jsonArray.getJSONObject(i);
			        
			    	String codigo = jsonObject.getString("key");
			    	String descricao = jsonObject.getString("value");
			    	
			    	String[] linha = {codigo, descricao};
			    	
			    	itens.add(linha);
			    	
			    }
			    
				listView = (ListView)findViewById(R.id.listaRequerimentos);
				// The click listener is attached only after a successful load, so rows are
				// clickable only then.
				listView.setOnItemClickListener(this);
				adapterListView = new AdapterListViewMenu(this, "ListView", itens);
				listView.setAdapter(adapterListView);
	
			} catch (Exception e) {
				ErrorTratament.activityCloseMessageBox(this);
			}
		} else {
			// These four codes go to tratarInconsitencia, and any other nonzero code goes to
			// alertarInconsistencia, the same split PreferenciasActivity uses.
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO ||
				codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR ||
				codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA ||
				codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
			ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
		} else {
			ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
		}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View container, int position, long id) {
		try {
			TextView textViewCodigo = (TextView)container.findViewById(R.id.textViewCodigoMenu);
			
			String idRequerimento = textViewCodigo.getText().toString();
			Intent intent = new Intent(RequerimentosActivity.this, RequerimentosPorTipoActivity.class); 
			intent.putExtra("typeId", idRequerimento);
			// Request code 1 is the value onActivityResult matches before forwarding navigation.
			startActivityForResult(intent, 1);
		} catch (Exception ex) {
			ErrorTratament.activityCloseMessageBox(this);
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
		case R.id.menuHome:
			Utils.returnTo(RequerimentosActivity.this, "HOME");
			return true;
		case R.id.menuSair:
			Utils.sair(RequerimentosActivity.this, "HOME");
			return true;
		case android.R.id.home:
			RequerimentosActivity.this.finish();
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on RESULT_OK for request code 1. Extras are checked in the order HOME,
		// AUTHENTICATION, SERVICES, CLOSE and the first one present goes to Utils.returnTo, so a
		// reply with none of them leaves this screen open.
		if (requestCode == 1) {
		     if(resultCode == Activity.RESULT_OK) {
		         if (data.hasExtra("HOME")) {
		        	 Utils.returnTo(RequerimentosActivity.this, "HOME");
		         } else if (data.hasExtra("AUTHENTICATION")) {
		        	 Utils.returnTo(RequerimentosActivity.this, "AUTHENTICATION");
		         } else if (data.hasExtra("SERVICES")) {
		        	 Utils.returnTo(RequerimentosActivity.this, "SERVICES");
		         } else if (data.hasExtra("CLOSE")) {
		        	 Utils.returnTo(RequerimentosActivity.this, "CLOSE");
		         }
		     }
		}
	}
}
