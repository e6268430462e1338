/*
 * Loads the online services menu from the server, shows it as a list and opens the screen for the
 * chosen item; it also reads an event QR code and opens the attendance screen for that event.
 * onCreate starts ConstruirMenu, whose background task fills lista, stores incoming messages
 * through receberMensagens and sets codigoInconsistencia, after which mostrarMenu shows the list
 * or reports the code on the UI thread. Item 12 starts the reader under RC_BARCODE_CAPTURE_EVENT,
 * and onActivityResult hands a valid code to consultarEvento. That method keeps seg, fmt and aux
 * in fields so verificarResultadoEvento can decrypt the reply with the same key and vector used to
 * encrypt the request.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.calvavel.Utils.AdapterListViewMenu;
import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.bancoDados.Mensagem;
import br.calvavel.bancoDados.RepositorioMensagemScript;
import br.calvavel.services.Authentication;
import br.calvavel.services.Event;
import br.calvavel.services.Notification;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicosOnlineActivity extends Activity implements AdapterView.OnItemClickListener {
	
	//Chave de resposta para o leitor de qrcode do evento.
	public static final int RC_BARCODE_CAPTURE_EVENT = 9002;
	/**
	 * Created in consultarEvento and used again in verificarResultadoEvento, so the reply is
	 * decrypted by the instance that encrypted the request.
	 */
	Seguranca seg;
	private ListView listView;
	private AdapterListViewMenu adapterListView;
	/**
	 * Shared between the menu task, which clears and refills it on each successful reply, and the
	 * adapter built in mostrarMenu; each entry holds two strings, the second taken from Nome.
	 */
	final ArrayList<String[]> lista = new ArrayList<String[]>();
	/**
	 * Created by DisplayLoading in the event task's onPreExecute and dismissed in
	 * verificarResultadoEvento.
	 */
	ProgressDialog pd;
	String jsonRetorno;
	/**
	 * Key text derived in the event task and read again when decrypting the reply.
	 */
	String fmt;
	/**
	 * Vector text built from fmt by Utils.getPairs before fmt is replaced by its hash.
	 */
	String aux;
	/**
	 * Written by the background tasks and read on the UI thread afterwards; the menu task and the
	 * event task share it, so each sets it on every path before its follow-up reads it.
	 */
	int codigoInconsistencia;
	/**
	 * Kept so the anonymous tasks and dialog listeners can reach the activity, since this inside
	 * them refers to the inner object.
	 */
	Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
            // Requisita barra de progresso na ActionBar.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            // Comes after requestWindowFeature because Android rejects window features requested
            // once content is set.
            setContentView(R.layout.legacy_activity_servicos_online);
            ActionBar actionBar = getActionBar();
            
            if(actionBar != null)
            {
            	actionBar.setHomeButtonEnabled(true);
            }
            
            TextView tituloView = (TextView)findViewById(R.id.tituloView);
            tituloView.setText("Servi\u00e7os online");
            // Hidden at start; ConstruirMenu shows it again in its onPreExecute.
            setProgressBarIndeterminateVisibility (false);
            ConstruirMenu();
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
        
        
	}
	
	/**
	 * Runs from onCreate and again whenever a request-1 result asks for a rebuild, so each run
	 * reloads the menu and fetches new messages.
	 */
	private void ConstruirMenu() {
		
		new AsyncTask<Void, Void, Void>() {
			
            @Override
            protected void onPreExecute() {
                
                 setProgressBarIndeterminateVisibility (true);
            }
 
            @Override
            protected Void doInBackground(Void... params) {
            	
            	try {
            		
					Authentication autenticacao = new Authentication(activity);
					String jsonRetornoMenu = autenticacao.ObterMenu();
					
					// The bare INVALID_SESSION text is checked before parsing, because new
					// JSONObject would throw on it and end as NOT_OK instead of SESSAO_INVALIDA.
					if(jsonRetornoMenu.equals("INVALID_SESSION"))
					{
						codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
					}
					else
					{
						JSONObject jsonObjMenu = new JSONObject(jsonRetornoMenu);
						
						boolean flagRetorno = jsonObjMenu.getBoolean("");
						
						if(flagRetorno)
						{
							codigoInconsistencia = 0;
							JSONArray listMenu = jsonObjMenu.getJSONArray("menus");
							
							// Cleared first so a rebuild replaces the entries instead of appending
							// a second copy.
							lista.clear();
							
							for(int i=0;i<listMenu.length();i++)
							{
								JSONObject menu = listMenu.getJSONObject(i);
								String []arrayMenu = new String[2];
								
								arrayMenu[0] = menu.getString("");
								arrayMenu[1] = menu.getString("Nome");
								
								lista.add(arrayMenu);
							}
							// Messages are fetched only after a successful menu reply, still on
							// the background thread; failures inside it are handled there and
							// leave codigoInconsistencia at 0.
							receberMensagens();
						}
						else
						{
							if(jsonObjMenu.has("errorMessage") && 
                        			   jsonObjMenu.getString("errorMessage").equals("INVALID_SESSION"))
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
					// Network failures get their own code; any other failure, including malformed
					// JSON, becomes NOT_OK below.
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
            	// Runs on the UI thread, so mostrarMenu may touch views.
            	mostrarMenu();
         	    setProgressBarIndeterminateVisibility (false);
            }       
        }.execute();  
	}
	
	
	/**
	 * Each message's fields are encrypted with the one-argument Encrypt, which uses
	 * Constants.INITIAL_WORD as key and vector, and the row is saved before the server is told the
	 * message was received.
	 */
	private void receberMensagens()
	{
		try 
		{
			Notification objNotification = new Notification(this);
			String jsonRetorno = objNotification.BuscarMensagensServidor();
			JSONObject objJson = new JSONObject(jsonRetorno);
			boolean flagRetorno = objJson.getBoolean("");
			
			if(flagRetorno)
			{
				//Obtem a lista de mensagens do objeto JSON.
				JSONArray listaDeMensagens = objJson.getJSONArray("list");
				
				if(listaDeMensagens.length() > 0)
				{
					//Instanciando o acesso aos objetos do banco de dados.
					RepositorioMensagemScript repositorioMensagemScript = new RepositorioMensagemScript(this);
					//Instanciando a classe de segurança.
					Seguranca seguranca = new Seguranca();						
					//Percorre a lista de mensagens e insere cada uma em uma linha na tabela mensagem.
					for(int i=0;i<listaDeMensagens.length();i++)
					{
						JSONObject mensagem = listaDeMensagens.getJSONObject(i);
											
						String id = mensagem.getString(""); 
						String descricao = mensagem.getString("Corpo");
						String data = mensagem.getString("DataFormatada");
						String tipo = mensagem.getString("ServiceName");
												
						Mensagem mensagemDB = new Mensagem();
						
						mensagemDB.message_id = seguranca.Encrypt(id);
						mensagemDB.descricao = seguranca.Encrypt(descricao);
						mensagemDB.data = seguranca.Encrypt(data);
						mensagemDB.tipo = seguranca.Encrypt(tipo);
						
						repositorioMensagemScript.salvar(mensagemDB);
							
						// Marked as received only after its row is saved; an exception here ends
						// the loop, so later messages in the list are neither saved nor marked.
						String jsonResultado = objNotification.MarcarMensagemRecebida(id);
						JSONObject json = new JSONObject(jsonResultado);
						// The value is ignored; reading it only makes a reply without a boolean
						// flag throw and stop the loop.
						json.getBoolean("");
					}
				}
			}
		} 
		catch (Exception e) 
		{
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	private void mostrarMenu()
	{
		try {
			// These four codes get tratarInconsitencia, any other nonzero code gets
			// alertarInconsistencia, and only 0 builds the list.
			if(codigoInconsistencia==CodigosInconsistencia.SEM_CONEXAO ||
					codigoInconsistencia==CodigosInconsistencia.SEM_REGISTROS_FECHAR ||
					codigoInconsistencia==CodigosInconsistencia.SESSAO_INVALIDA ||
					codigoInconsistencia==CodigosInconsistencia.NOT_OK)
			 {
				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			 }
			 else if(codigoInconsistencia != 0)
			 {	
				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
			 }
			 else
			 {
				 listView = (ListView)findViewById(R.id.listaServicosOnline);
				 listView.setOnItemClickListener(this);
			     adapterListView = new AdapterListViewMenu(ServicosOnlineActivity.this,"Menu",lista);
			     
			     listView.setAdapter(adapterListView);
			 }
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 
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
				 // The home button closes this screen instead of jumping to the home screen as
				 // menuHome does.
				 ServicosOnlineActivity.this.finish();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		try {
			TextView textViewCodigoItemMenu = (TextView)view.findViewById(R.id.textViewCodigoMenu);
			Intent i = null;
			
			// The code is read from the row's textViewCodigoMenu view, not from position; text
			// that is not a number throws and reaches activityCloseMessageBox, and numbers with no
			// case, such as 2 or 9, do nothing.
			int codigoMenuSelecionado = Integer.parseInt(textViewCodigoItemMenu.getText().toString());
			
			switch(codigoMenuSelecionado)
			{
				case 1:
					i = new Intent(this, NotasActivity.class); 
					startActivityForResult(i,1);
					break;
				case 3:
					i = new Intent(this, ExtratoActivity.class); 
					startActivityForResult(i,1);
					break;
				case 4:
					i = new Intent(this, RequerimentosActivity.class); 
					startActivityForResult(i,1);
					break;
				case 5:
					// The user type kept by the application object is passed on so HorarioActivity
					// knows which timetable to load.
					String agenteUser = ((Faap)getApplicationContext()).getTipo();
					i = new Intent(this, HorarioActivity.class); 
					i.putExtra("tipo", agenteUser);
					startActivityForResult(i,1);
					break;
				case 7:
					i = new Intent(this, BibliotecaActivity.class); 
					startActivityForResult(i,1);
					break;
				case 8:
					i = new Intent(this, MensagensActivity.class); 
					startActivityForResult(i,1);
					break;
				case 10:
					i = new Intent(this, PreferenciasActivity.class); 
					startActivityForResult(i,1);
					break;
				case 11:
					i = new Intent(this, HistoricoActivity.class); 
					startActivityForResult(i,1);
					break;
				//Abre o leitor de QR Code do evento.
				case 12:
					i = new Intent(this, QrCodeActivity.class);
					// A separate request code lets onActivityResult route the scan result away
					// from the request-1 handling.
					startActivityForResult(i,RC_BARCODE_CAPTURE_EVENT);
					break;
				case 13:
					i = new Intent(this, CarteiraActivity.class); 
					startActivityForResult(i,1);
					break;
				default:
					break;
			}    
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		 // For request 1, an OK result acts on the first extra found in the order HOME,
		 // AUTHENTICATION, CLOSE, MESSAGES; MESSAGES and a cancelled result rebuild the menu.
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
				else if(data.hasExtra("CLOSE"))
				{
					Utils.returnTo(this, "CLOSE");
				}
				else if (data.hasExtra("MESSAGES")) 
				{
					ConstruirMenu();
				}
			 }
			 else if(resultCode == RESULT_CANCELED)
			 {
				 ConstruirMenu();
			 }
	     }
	
	
		if (requestCode == RC_BARCODE_CAPTURE_EVENT)
		{
            if (resultCode == Activity.RESULT_OK) 
            {
            	// An OK result carrying APP_PERMISSION means the reader lacked camera access, so
            	// the dialog offers to open the app's settings.
            	if (data.hasExtra("APP_PERMISSION")) 
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                	builder.setMessage("Para ler o QRCode é necessário permitir o acesso à câmera.")
                	       .setPositiveButton("", new DialogInterface.OnClickListener() {
                	           public void onClick(DialogInterface dialog, int id) {
                	               
                	        	   // Opens this package's application details screen, where the
                	        	   // user can grant the camera permission.
                	        	   Intent intent = new Intent();
                	        	   intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);     
                	        	   Uri uri = Uri.fromParts("package",getPackageName(), null);
                	        	   intent.setData(uri);
                	        	   startActivity(intent);
                	           }
                	       })
                	       .setNegativeButton("Cancelar", null)
                	       .create()
                	       .show();
                }
            	
            }
            else if(resultCode == CommonStatusCodes.SUCCESS)
            {
            	
            	if (data != null)
            	{
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    String conteudoLeituraQrCodeEvent = barcode.displayValue;
                    
                    
                    if (requestCode == RC_BARCODE_CAPTURE_EVENT) {
                    	
                    	String prefixoCodigoBarras = "faap_eventos_";
                    	                       	
                    	if(conteudoLeituraQrCodeEvent.startsWith(prefixoCodigoBarras))
                    	{
                    		// For example, faap_eventos_42 gives 42 and goes on, while
                    		// faap_eventos_4a fails parseInt and shows the invalid message;
                    		// replace removes every occurrence of the prefix, not only the leading
                    		// one.
                    		String codigoEvento = conteudoLeituraQrCodeEvent.replace(prefixoCodigoBarras, "");
                    		
                    		try
                    		{
                    			// Parsed only to check the text is an integer; the string itself,
                    			// not the number, is sent on.
                    			Integer.parseInt(codigoEvento);
                    		}catch(Exception e)
                    		{
                    			
                    			Utils.showMessageBox(this, "", "QR Code inválido.");
                    			return;
                    		}
                    		
                    		consultarEvento(codigoEvento);
                    	}
                    	else
                    	{
                    		Utils.showMessageBox(this, "", "QR Code inválido.");
                    		return;
                    	}
                    }
            	}
            }
            else
            {
            	Toast.makeText(this, "Desculpe, não foi possível ler o QRCode.", Toast.LENGTH_LONG).show();
            }
	    }	
	 }
	
	//Serviço de conferência de presença.
	public void consultarEvento(String codigoEvento)
	{
		try {
			// Stored in a field so verificarResultadoEvento can decrypt with the same object.
			seg = new Seguranca();
			
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
				   @Override
				    protected void onPreExecute() {
					   
					    setProgressBarIndeterminateVisibility (true);
				        DisplayLoading();
				   }
				 
				   @Override
				    protected Void doInBackground(Void... params) {
				    	
				    	try {
				    		
				    		//Gera a chave e o vetor a partir da data atual.
     						SimpleDateFormat formatcamera = 
     			        			new SimpleDateFormat(Utils.convertToString(new byte[]{}));
     			            
     						Date dt = new java.util.Date();
     						String dateFormated = formatcamera.format(dt);
   						
     						fmt = dateFormated+"."+activity.getApplicationContext().getPackageName().toUpperCase()+"."+Utils.convertToString(new byte[]{});
     						// The joined text is hex-encoded before aux is built from it and
     						// before it is hashed.
     						fmt = Utils.convertToHex(fmt);
     							 
     						aux = Utils.getPairs(fmt);
     						// The formatted date is sent alongside the encrypted code as a
     						// separate argument of obterInfo.
     						String auxData = Utils.sendData(dateFormated);
     						// The length cap is fmt's own length, so the digest is cut only when
     						// fmt is shorter than 64 hex characters; Seguranca then uses the first
     						// 32 bytes as the AES key.
     						fmt = Seguranca.SHA256(fmt, fmt.length());
     						
     						String codigoEventoEnc = seg.Encrypt(codigoEvento, fmt, aux);
				    		
				    		Event event = new Event(activity);
							jsonRetorno = event.obterInfo(codigoEventoEnc,auxData);
							// Set to 0 whenever the call returns, even if the reply reports
							// failure; the reply's own flag is checked in
							// verificarResultadoEvento.
							codigoInconsistencia = 0;
								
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

				    	// Runs on the UI thread, where the dialog is dismissed and the reply is
				    	// handled.
				    	verificarResultadoEvento();
				    }       
				};
				
			task.execute();	
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	public void verificarResultadoEvento()
	{
		try {
			 //Encerrando a mensagem de pesquisa.
			 pd.dismiss();
			 setProgressBarIndeterminateVisibility (false);
			 if(codigoInconsistencia == 0)
			 {			
				 JSONObject jsonObjResult = new JSONObject(jsonRetorno);
				 boolean flagRetorno = jsonObjResult.getBoolean("");
				 
				 if(flagRetorno)
				 {
					 // The result field holds the encrypted event JSON; an empty string means no
					 // event matched the code.
					 String jsonEventoEnc = jsonObjResult.getString("result");
					 
					 if(!jsonEventoEnc.isEmpty())
					 {
						 // Decrypts with the fmt and aux left by the most recent consultarEvento
						 // task.
						 String jsonEvento = seg.Decrypt(jsonEventoEnc,fmt,aux);
						 Intent i = new Intent(this, ConfirmarPresencaActivity.class);
						 i.putExtra("json", jsonEvento);
						 i.putExtra("tipoUsuario", "aluno");
						 // Uses request code 1, so this screen's result goes through the same
						 // navigation handling as the menu items.
						 startActivityForResult(i,1);
					 }
					 else
					 {
						 Utils.showMessageBox(this, "", "Evento não localizado.");
					 }
				 }
				 else
				 {
					 Utils.showMessageBox(this, "", "Não foi possível efetuar a operação."); 
				 }				
			 }
			 else if(codigoInconsistencia==CodigosInconsistencia.SEM_CONEXAO ||
					 codigoInconsistencia==CodigosInconsistencia.SEM_REGISTROS_FECHAR ||
						codigoInconsistencia==CodigosInconsistencia.SESSAO_INVALIDA)
			 {
				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			 }
			 else
			 {
				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
			 }
		} catch (Exception e) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	/**
	 * Shows an indeterminate dialog and keeps it in pd for verificarResultadoEvento to dismiss.
	 */
	public void DisplayLoading () {
		  pd = ProgressDialog.show(this, "" , "Carregando...", true);
	}
}
