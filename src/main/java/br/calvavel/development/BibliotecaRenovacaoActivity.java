/*
 * Lists the user's current library loans, lets the user tick items and renew them in one batch or
 * renew a single item, and reports the renewal results per item. Each network call runs in an
 * AsyncTask. Its onPreExecute opens the progress dialog. Its doInBackground calls Library and
 * stores the raw response in retorno and a status in codigoInconsistencia. Its onPostExecute
 * closes the dialog and hands off to a UI method that reads those same fields. Selected item codes
 * build up in codigos as comma-prefixed entries, and the batch renewal clears that string once the
 * results are shown.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewRenovacao;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Library;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BibliotecaRenovacaoActivity extends Activity implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private AdapterListViewRenovacao adapterListView;
	/**
	 * Created by DisplayLoading in each task's onPreExecute and dismissed in that task's
	 * onPostExecute, so every dismiss relies on a show earlier in the same task.
	 */
	ProgressDialog pd;
	/**
	 * Lets the anonymous AsyncTask and dialog classes reach the activity, because inside them this
	 * points at the inner object.
	 */
	Activity activity = this;
	String codigoAcervo;
	/**
	 * Raw response text from the latest Library call. It is written on the background thread and
	 * parsed later on the UI thread, so each load method must run only after its own task has
	 * finished.
	 */
	String retorno;
	/**
	 * After a single renewal this holds either the new due date on success or the server's result
	 * text on refusal; mostrarMensagem uses devolucaoRealizada to tell which.
	 */
	String novaDataDevolucao;
	/**
	 * Status of the latest call, where 0 means success and other values come from
	 * CodigosInconsistencia; every background task overwrites it before the UI step reads it.
	 */
	int codigoInconsistencia = 0;
	boolean devolucaoRealizada = true;
	/**
	 * Selected item codes, each prefixed by a comma; for example, ticking 12 and then 34 gives
	 * ",12,34", and an empty string means nothing is selected.
	 */
	String codigos = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{ 
			super.onCreate(savedInstanceState);
			// Must come before setContentView, since Android rejects window feature requests once
			// content has been set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
			setContentView(R.layout.legacy_activity_bib_renovacao);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) actionBar.setHomeButtonEnabled(true);
			TextView textView = (TextView)findViewById(R.id.tituloView);
			textView.setText("Renovação");
			// Starts the load asynchronously; the list is filled later in onPostExecute, so
			// onCreate returns before any data arrives.
			carregarEmprestimos();
			setProgressBarIndeterminateVisibility(false);
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void carregarEmprestimos()
	{
		try
		{
			AsyncTask<Void,Void,Void> execute = new AsyncTask<Void,Void,Void>()
			{
				@Override
	            protected void onPreExecute()
	            {
	            	DisplayLoading();
	            }

				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						Library library = new Library(activity);
						retorno = library.PesquisarEmprestimos();
						// The plain text INVALID_SESSION is checked before parsing because it is
						// not JSON and would otherwise fall into the generic NOT_OK catch.
						if(retorno.equals("INVALID_SESSION")) codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
						else
						{
							JSONObject obj = new JSONObject(retorno);
							if(obj.getBoolean("isOk")) codigoInconsistencia = 0;
							else
							{
								// A JSON reply with isOk false still counts as an expired session
								// when its errorMessage says so; any other failure becomes NOT_OK.
								if(obj.has("errorMessage") && obj.getString("errorMessage").equals("INVALID_SESSION")) codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
								else codigoInconsistencia = CodigosInconsistencia.NOT_OK;
							}
						}
					}
					catch(IOException ex)
					{
						// Network failures map to SEM_CONEXAO. This catch must stay ahead of the
						// generic Exception catch because IOException is a subclass of it.
						codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
					}
					catch(Exception ex)
					{
						codigoInconsistencia = CodigosInconsistencia.NOT_OK;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					setProgressBarIndeterminateVisibility(false);
					pd.dismiss();
					// Runs on the UI thread after doInBackground has finished, so retorno and
					// codigoInconsistencia are already set when the list is built.
					loadListView(); 
				}
				
			};
			execute.execute();
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	//preenche a lista da tela de renovação de documentos
	private void loadListView()
	{
		try
		{
			// These four codes go to tratarInconsitencia, any other nonzero code goes to
			// alertarInconsistencia, and only 0 reaches the JSON parsing.
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
					|| codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
					|| codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
					|| codigoInconsistencia == CodigosInconsistencia.NOT_OK) ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			else
			{
				if(codigoInconsistencia != 0) ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
				else
				{
					JSONObject obj = new JSONObject(retorno);
					JSONArray list = obj.getJSONArray("list");
					if(list.length() > 0)
					{
						ArrayList<String[]> rows = new ArrayList<String[]>();
						for(int i = 0; i < list.length(); i++)
						{
							JSONObject row = list.getJSONObject(i);
							// Each row becomes eight strings in a fixed order: code, description,
							// loan date, due date, days left, overdue flag, renewal flag and
							// renewal note. AdapterListViewRenovacao receives them in that order.
							String col[] = new String[8];
							col[0] = row.getString("Codigo");
							col[1] = row.getString("Descricao");
							col[2] = row.getString("DataEmprestimoString");
							col[3] = row.getString("DataDevolucaoString");
							col[4] = row.getString("QuantidadeDiasRestantes");
							col[5] = row.getString("EmAtraso");
							col[6] = row.getString("RenovacaoRealizada");
							col[7] = row.getString("ObservacaoRenovacao");
							rows.add(col);
						}
				        listView = (ListView)findViewById(R.id.listaRenovacao);
				        listView.setOnItemClickListener(this);
				        adapterListView = new AdapterListViewRenovacao(activity, rows);
				        listView.setAdapter(adapterListView);
					}
					else
					{
						// An empty list shows a notice whose OK button closes the screen.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    				builder.setMessage("Você não possui itens para renovar.").setTitle("Aviso importante");
	    				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    				{
	    					public void onClick(DialogInterface dialog, int id)
	    					{
	    						finish();
	    					}
	    				}).show();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	//define a mensagem de alerta dependendo do código de retorno
	private void mostrarMensagem(String titulo, String mensagem)
	{
		try
		{
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
					|| codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
					|| codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
					|| codigoInconsistencia == CodigosInconsistencia.NOT_OK) ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			else
			{
				if(codigoInconsistencia != 0) ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
				else
				{
					// On success the message is the given prefix followed by the date and a
					// period; on refusal the server's result text replaces the whole message.
					if(devolucaoRealizada) Utils.showMessageBox(this, titulo, mensagem + novaDataDevolucao + ".");
					else Utils.showMessageBox(this, titulo, novaDataDevolucao);
				}
			}
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	//define e exibe o widget carregando  
	private void DisplayLoading()
	{
        // Indeterminate dialog with an empty title, kept in pd so the matching onPostExecute can
        // dismiss it.
        pd = ProgressDialog.show(this, "", "Carregando...", true);
        setProgressBarIndeterminateVisibility(true);
	}

	//inclui os códigos dos materiais selecionados em uma string separado por (,) que será utilizado para renovar os materiais 
	public void SelecionarMaterial(View v)
	{
		try
		{
			// The checkbox already reflects the click here, so checked means add the code and
			// unchecked means remove it.
			boolean isChecked = ((CheckBox)v).isChecked();
			// Finds the code by walking the row layout: in the checkbox's grandparent, the second
			// child holds a RelativeLayout whose first child is the code TextView. Changing the
			// row layout breaks these casts and lands in the catch.
			LinearLayout ll = (LinearLayout) ((LinearLayout)v.getParent().getParent()).getChildAt(1);
			RelativeLayout rl = (RelativeLayout)ll.getChildAt(0);
			TextView tv = (TextView)rl.getChildAt(0);
			String codigo = tv.getText().toString();
			// Removal matches a comma, the quoted code, and then a comma or the end of the string.
			// So with ",1,12", removing 12 gives ",1", and removing 1 gives ",12" without touching
			// 12. Pattern.quote stops characters in a code from acting as regex syntax.
			if (isChecked)codigos = codigos + "," + codigo;
			else codigos = codigos.replaceFirst("," + Pattern.quote(codigo) + "(?=,|$)", "");
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	//verifica se existe algum itém selecionado, se existir o botão será exibido
	private void habilitarDesabilitarBotao()
	{	
		if(codigos.isEmpty()) ((LinearLayout)findViewById(R.id.linearBtnRenovar)).setVisibility(View.GONE);
		else ((LinearLayout)findViewById(R.id.linearBtnRenovar)).setVisibility(View.VISIBLE);
	}
	
	//identifica o clique em algum item do listview, marca ou desmarca a caixa de seleção do item e atualiza os códigos selecionados
	public void SelecionaViewMaterial(View v)
	{
		try
		{
			// Here v sits beside the checkbox container: its parent's first child wraps the
			// checkbox, and its second child wraps the code TextView.
			LinearLayout ll = (LinearLayout)v.getParent();
			LinearLayout ll1 = (LinearLayout)ll.getChildAt(0);
			CheckBox chk = (CheckBox) ll1.getChildAt(0);
			boolean isCheked = chk.isChecked();
			LinearLayout ll5 = (LinearLayout)ll.getChildAt(1);
			RelativeLayout rl = (RelativeLayout)ll5.getChildAt(0);
			TextView tvCodigo = (TextView)rl.getChildAt(0);
			String codigo = tvCodigo.getText().toString();
			// Toggles the checkbox by hand and updates codigos the same way SelecionarMaterial
			// does, so both paths keep the selection string in step with the checkboxes.
			if (isCheked)
			{
				chk.setChecked(false);
				codigos = codigos.replaceFirst("," + Pattern.quote(codigo) + "(?=,|$)", "");
			}
			else
			{
				chk.setChecked(true);
				codigos = codigos + "," + codigo;
			}
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
		
	}
	
	//renova os matérias selectionados através da tela de renovação de materiais
	public void renovarMateriais(View v)
	{
		try
		{
			// With nothing selected, a message is shown and no request is made.
			if(codigos.isEmpty())
			{
				Utils.showMessageBox(this, "Atenção", "Selecione os materiais que deseja renovar.");
			}
			else
			{
				AsyncTask<Void,Void,Void> execute = new AsyncTask<Void,Void,Void>()
				{
					@Override
		            protected void onPreExecute()
		            {
		            	DisplayLoading();
		            }
	
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							Library library = new Library(activity);
							// Sends the whole comma-prefixed selection string, for example
							// ",12,34", in one call.
							retorno = library.renovarMateriais(codigos);
							if(retorno.equals("INVALID_SESSION")) codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
							else
							{
								JSONObject obj = new JSONObject(retorno);
								if(obj.getBoolean("isOk")) codigoInconsistencia = 0;
								else
								{
									if(obj.has("errorMessage") && obj.getString("errorMessage").equals("INVALID_SESSION")) codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
									else codigoInconsistencia = CodigosInconsistencia.NOT_OK;
								}
							}
						}
						catch(IOException ex)
						{
							codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
						}
						catch(Exception ex)
						{
							codigoInconsistencia = CodigosInconsistencia.NOT_OK;
						}
						return null;
					}
	
					@Override
					protected void onPostExecute(Void result)
					{
						setProgressBarIndeterminateVisibility(false);
						pd.dismiss();
						loadListViewRenovados();
					}
					
				};
				execute.execute();
			}
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	private void loadListViewRenovados()
	{
		try
		{
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
					|| codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
					|| codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
					|| codigoInconsistencia == CodigosInconsistencia.NOT_OK) ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			else
			{
				if(codigoInconsistencia != 0) ErrorTratament.alertarInconsistencia(this, codigoInconsistencia);
				else
				{
					JSONObject obj = new JSONObject(retorno);
					JSONArray list = obj.getJSONArray("list");
					if(list.length() > 0)
					{
						int naoRenovados = 0, renovados = 0;
						ArrayList<String[]> rows = new ArrayList<String[]>();
						for(int i = 0; i < list.length(); i++)
						{
							JSONObject row = list.getJSONObject(i);
							// Only rows with a renewal note count as processed. The text "null" is
							// excluded because JSONObject.getString turns a JSON null into that
							// string.
							if(!row.getString("ObservacaoRenovacao").isEmpty() && !row.getString("ObservacaoRenovacao").equals("null"))
							{
								naoRenovados++;
								// Counts the processed rows whose renewal succeeded. For example,
								// 3 noted rows with 2 successes give naoRenovados 3 and renovados
								// 2, which selects the partial-success message.
								if(row.getBoolean("RenovacaoRealizada")) renovados++;
							}
							String col[] = new String[8];
							col[0] = row.getString("Codigo");
							col[1] = row.getString("Descricao");
							col[2] = row.getString("DataEmprestimoString");
							col[3] = row.getString("DataDevolucaoString");
							col[4] = row.getString("QuantidadeDiasRestantes");
							col[5] = row.getString("EmAtraso");
							col[6] = row.getString("RenovacaoRealizada");
							col[7] = row.getString("ObservacaoRenovacao");
							rows.add(col);
						}
						listView = (ListView)findViewById(R.id.listaRenovacao);
				        listView.setOnItemClickListener(this);
				        adapterListView = new AdapterListViewRenovacao(activity, rows);
				        listView.setAdapter(adapterListView);
				        // Clears the selection once the list has been rebuilt with the results.
				        codigos = "";
				        if(naoRenovados > 0)
				        {
				        	// Equal counts mean every processed item was renewed. A renovados
				        	// above 0 but below naoRenovados means some failed, and 0 means none
				        	// succeeded. With no noted rows, no message is shown.
				        	if(naoRenovados == renovados) Utils.showMessageBox(this, "Atenção", "Renovação realizada com sucesso.");
				        	else if(renovados > 0) Utils.showMessageBox(this, "Atenção", "Nem todas as renovações foram realizadas com sucesso. Verifique as mensagens abaixo de cada item selecionado.");
				        	else Utils.showMessageBox(this, "Atenção", "A renovação não foi realizada. Verifique as mensagens abaixo de cada item selecionado."); 
				        }
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    				builder.setMessage("Você não possui itens para renovar.").setTitle("Aviso importante");
	    				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    				{
	    					public void onClick(DialogInterface dialog, int id)
	    					{
	    						finish();
	    					}
	    				}).show();
					}
				}
			}
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	//renova um material através do botão renovar
	public void renovar(View v)
	{
		try
		{
			// Takes the code from the button's grandparent, whose first child is a RelativeLayout
			// holding the code TextView as its first child.
			RelativeLayout rl = (RelativeLayout) ((LinearLayout)v.getParent().getParent()).getChildAt(0);
			TextView tv = (TextView)rl.getChildAt(0);
			codigoAcervo = tv.getText().toString();
			AsyncTask<Void,Void,String> execute = new AsyncTask<Void,Void,String>()
			{
				@Override
	            protected void onPreExecute()
	            {
					DisplayLoading();
	            }
				
				@Override
				protected String doInBackground(Void... params)
				{
					try
					{
						Library library = new Library(activity);
						retorno = library.renovarMaterial(codigoAcervo);
						if(retorno.equals("INVALID_SESSION")) codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
						else
						{
							// Reset to 0 before parsing, so a refusal reported in result is shown
							// as a message rather than as an error code.
							codigoInconsistencia = 0;
							JSONObject obj = new JSONObject(retorno);
							// A result of OK carries the new due date in DataDevolucaoPrevista;
							// any other result text except INVALID_SESSION is kept as the refusal
							// message.
							if(obj.getString("result").equals("OK"))
							{
								devolucaoRealizada = true;
								novaDataDevolucao = obj.getString("DataDevolucaoPrevista");
							}
							else
							{
								if(obj.has("result") && obj.getString("result").equals("INVALID_SESSION")) codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
								else
								{
									devolucaoRealizada = false;
									novaDataDevolucao = obj.getString("result");
								}
							}
						}
					}
					catch(IOException ex)
					{
						codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
					}
					catch(Exception ex)
					{
						codigoInconsistencia = CodigosInconsistencia.NOT_OK;
					}
					return novaDataDevolucao;
				}
	
				@Override
	            protected void onPostExecute(String result)
	            {
	            	setProgressBarIndeterminateVisibility(false);
	            	pd.dismiss();
	            	// Shows the outcome first and then reloads the loans so the list shows the new
	            	// due date; the reload opens its own progress dialog.
	            	mostrarMensagem("Atenção","A renovação foi realizada. Nova data de renovação: ");
	            	carregarEmprestimos();
	            }
				
			};
			execute.execute();
		}
		catch(Exception ex)
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//Botão Home retorna a tela principal do aplicativo.
	@Override
	public boolean onOptionsItemSelected(MenuItem itemMenu)
	{
		// The action bar's home button closes this screen, while the menu's home and exit items
		// both pass "HOME" to Utils.
		switch(itemMenu.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			case R.id.menuHome:
				Utils.returnTo(this, "HOME");
				return true;
			case R.id.menuSair:
				Utils.sair(this, "HOME");
				return true;
			default:
				return super.onOptionsItemSelected(itemMenu);
		}
	}
	/**
	 * Handles results from screens started with request code 1: the first matching extra, checked
	 * in the order HOME, AUTHENTICATION, SERVICES and CLOSE, is passed on to Utils.returnTo.
	 */
	protected void onActivityResult(int codRequisicao, int codResultado, Intent it)
	{
		if(codRequisicao == 1 && codResultado == Activity.RESULT_OK)
		{
			if(it.hasExtra("HOME")) Utils.returnTo(this,"HOME");
			else if(it.hasExtra("AUTHENTICATION")) Utils.returnTo(this,"AUTHENTICATION");
			else if(it.hasExtra("SERVICES")) Utils.returnTo(this,"SERVICES");
			else if(it.hasExtra("CLOSE")) Utils.returnTo(this,"CLOSE");
		}
	}
}
