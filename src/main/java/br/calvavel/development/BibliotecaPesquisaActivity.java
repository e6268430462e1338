package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Library;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BibliotecaPesquisaActivity extends Activity{

	private static final int REQUEST_CODE = 1234;
	ProgressDialog pd;
	AsyncTask<Void, Void, Void> task;
	Activity activity = this;
	String jsonResultado;
	int tipoPesquisa = 0;
	int codigoInconsistencia;
	String texto;
	boolean running = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			 super.onCreate(savedInstanceState);
			 // Requisita barra de progresso na ActionBar.
			 requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		     setContentView(R.layout.legacy_activity_bib_pesquisa);
		     
		     ActionBar actionBar = getActionBar();
		     
		     if(actionBar != null)
		     {
		    	 actionBar.setHomeButtonEnabled(true);
		     }
		    
		     TextView tituloView = (TextView)findViewById(R.id.tituloView);
		     tituloView.setText("Pesquisa");
		     
		     Button btnTitulo = (Button)findViewById(R.id.buttonTitulo);
		     btnTitulo.setBackgroundResource(R.drawable.component_button_selector_blue);
		     btnTitulo.setTextAppearance(this, R.style.FonteTitulo);
		     
	         ImageButton btnVoz = (ImageButton)findViewById(R.id.btnFalarPesquisa);
	         // Esconde o botão de voz quando não há reconhecimento de fala disponível.
	         PackageManager pm = getPackageManager();
		     List<ResolveInfo> activities = pm.queryIntentActivities(
		                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		     if (activities.size() == 0)
		     {
		    	 btnVoz.setVisibility(View.INVISIBLE);
		    	 btnVoz.getLayoutParams().width = 0;
		     }
			 setProgressBarIndeterminateVisibility (false);
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	private void DisplayLoading () {
		  pd = ProgressDialog.show(this, "" , "Carregando...", true);
		  setProgressBarIndeterminateVisibility (true);
		  
		}

	public void changeOptionSearch(View view)
	{	
		Button btnAssunto = (Button) findViewById(R.id.buttonAssunto);
        Button btnAutor = (Button) findViewById(R.id.buttonAutor);
        Button btnLivre = (Button) findViewById(R.id.buttonLivre);
        Button btnTitulo = (Button) findViewById(R.id.buttonTitulo);
		
        //Resetando a cor de todos os botões.
        btnAssunto.setBackgroundResource(R.drawable.component_button_selector);
        btnAssunto.setTextAppearance(this, R.style.FonteDefault);
        
        btnAutor.setBackgroundResource(R.drawable.component_button_selector);
        btnAutor.setTextAppearance(this, R.style.FonteDefault);
        
        btnLivre.setBackgroundResource(R.drawable.component_button_selector);
        btnLivre.setTextAppearance(this, R.style.FonteDefault);
        
        btnTitulo.setBackgroundResource(R.drawable.component_button_selector);
        btnTitulo.setTextAppearance(this, R.style.FonteDefault);
        
        //Mudando a cor apenas do botão selecionado.
        Button btnSelecionado = (Button)view;
        btnSelecionado.setBackgroundResource(R.drawable.component_button_selector_blue);
        btnSelecionado.setTextAppearance(this, R.style.FonteTitulo);
        
        //Pegando o tipo de pesquisa selecionado
        String tipo = btnSelecionado.getText().toString().toLowerCase();
        
        if(tipo.equals("título"))
        {
        	tipoPesquisa = 0;
        }
        else if(tipo.equals("assunto"))
        {
        	tipoPesquisa = 1;
        }
        else if(tipo.equals("autor"))
        {
        	tipoPesquisa = 2;
        }
        else if(tipo.equals("livre"))
        {
        	tipoPesquisa = 3;
        }
	}
	
	public void pesquisarVoz(View v)
	{
		 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Falar agora");
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
	        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	 
	        startActivityForResult(intent, REQUEST_CODE);
	}
	public void pesquisar(View view)
	{
		try {
			final EditText edtPesquisar = (EditText) findViewById(R.id.editPesquisar);
			
			texto = edtPesquisar.getText().toString();
			
			if(texto.isEmpty())
			{
				edtPesquisar.setError("Por favor, informe o que deseja pesquisar.");
				edtPesquisar.requestFocus();
				return;
			}
			
			edtPesquisar.setError(null);
			
			task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					DisplayLoading();
				}

				@Override
				protected Void doInBackground(Void... arg0) {

					try {
						Library objBiblioteca = new Library(activity);
						String jsonSocios = objBiblioteca.Pesquisar(texto, tipoPesquisa);
						
						if(jsonSocios.equals("INVALID_SESSION"))
						{
							codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
						}
						else
						{
							JSONObject jsonObjSocios = new JSONObject(jsonSocios);
							String flagRetorno = jsonObjSocios.getString("result");
							//definindo código de inconsistencia da pesquisa
							
							if(flagRetorno.equals(""))
							{
								//Armazenando o retorno da pesquisa
								jsonResultado = jsonObjSocios.toString();
								JSONArray listFollow = jsonObjSocios.getJSONArray("list");
								
								if(listFollow.length()==0)
								{
		    						codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS;
								}
								else
								{
									codigoInconsistencia = 0;
								}						
							}
							else
							{
								if((jsonObjSocios.has("errorMessage") && 
                            			   jsonObjSocios.getString("errorMessage").equals("INVALID_SESSION")) ||
                            			   (jsonObjSocios.has("result") && 
                            			   jsonObjSocios.getString("result").equals("INVALID_SESSION")))
								{
									codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
								}
								else
								{
									codigoInconsistencia = CodigosInconsistencia.NOT_OK;
								}
							}
						}
					}
					catch(IOException iOEx)
					{
						codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
					}
					catch (Exception e) 
					{
						codigoInconsistencia = CodigosInconsistencia.NOT_OK;
					}
					
					return null;
				}
				
				 @Override
				 protected void onPostExecute(Void result) { 
					 iniciarAtividade();
				 }
				
			};
			
			task.execute();
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	private void mostrarMensagem()
	{
		if(codigoInconsistencia==CodigosInconsistencia.SEM_CONEXAO ||
				codigoInconsistencia==CodigosInconsistencia.SEM_REGISTROS_FECHAR ||
				codigoInconsistencia==CodigosInconsistencia.SESSAO_INVALIDA ||
				codigoInconsistencia==CodigosInconsistencia.NOT_OK)
		 {
			ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
		 }
		else if(codigoInconsistencia!=0)
		{	
			ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
		}
	}
	
	private void iniciarAtividade()
	{
		pd.dismiss();
		setProgressBarIndeterminateVisibility (false);
		if(codigoInconsistencia!=0)
		{
			mostrarMensagem();
		}
		else
		{
			Intent i = new Intent(this, BibliotecaResultadoPesquisaActivity.class); 
    	    i.putExtra("json", jsonResultado);
    	    startActivityForResult(i,1);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		  getMenuInflater().inflate(R.menu.main, menu);
		  return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		switch(id)
		{
			 case android.R.id.home:
				BibliotecaPesquisaActivity.this.finish();
				return true;
				
		     case R.id.menuHome:
		    	  Utils.returnTo(this, "HOME");  
		          return true;
		          
		     case R.id.menuSair:
		         Utils.sair(this, "HOME");
		         return true;

			      default:
			          return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		try {
			if (requestCode == 1)
	        {
				if (resultCode == Activity.RESULT_OK)
				{
					if(data.hasExtra("HOME"))
					{
						Utils.returnTo(this, "HOME");
					}
					else if(data.hasExtra("AUTHENTICATION"))
					{
						Utils.returnTo(this, "AUTHENTICATION");
					}
					else if(data.hasExtra("SERVICES"))
					{
						Utils.returnTo(this, "SERVICES");
					}
					else if(data.hasExtra("CLOSE"))
					{
						Utils.returnTo(this, "CLOSE");
					}
				}
	        }
			else
			{
				if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) 
				{
					ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					
					if(!matches.get(0).isEmpty())
					{
						String strSpeech2Text = (matches.get(0));
						EditText edtPesquisar = (EditText)findViewById(R.id.editPesquisar);
						edtPesquisar.setText(strSpeech2Text);
					}
				}
				//Tratamento de erros para as mensagens de erros mostradas na activity detalhes.
				else if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR)
				{
					codigoInconsistencia = CodigosInconsistencia.ERRO_RECONHECIMENTO_VOZ;
					mostrarMensagem();
				}
				else if(resultCode == RecognizerIntent.RESULT_CLIENT_ERROR)
				{
					codigoInconsistencia = CodigosInconsistencia.ERRO_RECONHECIMENTO_VOZ;
					mostrarMensagem();
				}
				else if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR)
				{
					codigoInconsistencia = CodigosInconsistencia.ERRO_RECONHECIMENTO_VOZ;
					mostrarMensagem();
				}
				else if(resultCode == RecognizerIntent.RESULT_NO_MATCH)
				{
					codigoInconsistencia = CodigosInconsistencia.ERRO_RECONHECIMENTO_VOZ;
					mostrarMensagem();
				}
				else if(resultCode == RecognizerIntent.RESULT_SERVER_ERROR)
				{
					codigoInconsistencia = CodigosInconsistencia.ERRO_RECONHECIMENTO_VOZ;
					mostrarMensagem();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
    }
}
