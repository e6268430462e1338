/*
 * Shows an event taken from the "json" intent extra and lets the user confirm attendance at it.
 * onCreate fills the title, subtitle and date from its "evento" object and, for any tipoUsuario
 * other than "aluno", shows a masked document field whose mode follows a radio group.
 * confirmarPresenca picks the user value and starts registrarPresenca. Its AsyncTask shows the
 * dialog held in pd, builds fmt and aux, encrypts three values and stores the server reply in
 * jsonRetorno or a failure code in codigoInconsistencia. verificarResultadoPresenca then reads
 * those fields on the UI thread and dismisses pd, so it relies on DisplayLoading having run first.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.MaskEditUtil;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Event;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Activity que exibe a confirmação da presença em um evento.
 */
public class ConfirmarPresencaActivity extends Activity {
	
	/**
	 * Kept so the AsyncTask and the helper calls can reach this activity as a Context.
	 */
	Activity activity;
	/**
	 * Set by DisplayLoading in onPreExecute and dismissed in verificarResultadoPresenca; if that
	 * method ran without it, pd.dismiss would throw and the catch would close the screen.
	 */
	ProgressDialog pd;
	
	EditText editTextDoc;
	/**
	 * The same watcher instance is attached and detached whenever the radio selection changes, so
	 * it is held in a field.
	 */
	TextWatcher textWatcher;
	private int eventoId;
	/**
	 * Starts as the intent extra and is overwritten with the chosen radio button's text, so that
	 * text is also what gets encrypted and sent as the user type.
	 */
	private String tipoUsuario;
	
	/**
	 * fmt and aux are shared between steps of the background task: aux is derived from fmt before
	 * fmt is replaced by its hash.
	 */
	String fmt;
	String aux;
	
	
	String jsonRetorno = "";
	
	/**
	 * Zero means the background call succeeded; any other value selects the error branch in
	 * verificarResultadoPresenca.
	 */
	int codigoInconsistencia = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any failure while reading the intent lands in the catch and closes the screen through
		// ErrorTratament, for example a missing extra, malformed json or an absent key.
		try{
		
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_detalhe_evento);
		
		activity = this;
		
		final ActionBar actionBar = getActionBar();
		View statusBarSpacer = findViewById(R.id.statusBarSpacer);
		if (statusBarSpacer != null) {
			ViewCompat.setOnApplyWindowInsetsListener(statusBarSpacer, (v, insets) -> {
				Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.height = statusBarInsets.top;
				v.setLayoutParams(lp);
				return insets;
			});
		}
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
		
		
		
		TextView tituloView = (TextView)findViewById(R.id.tituloView);
		tituloView.setText("Confirme sua presença no evento");
		
		Intent itConfirmar = getIntent();
		if (itConfirmar != null) {
			
			tipoUsuario = itConfirmar.getStringExtra("tipoUsuario");
			
			TextView txtTituloEvento = (TextView)findViewById(R.id.txtTituloEvento);
			TextView txtSubTituloEvento = (TextView)findViewById(R.id.txtSubTituloEvento);
			TextView txtDataEvento = (TextView)findViewById(R.id.txtDataEvento);
			
			String jsonConfirmar = itConfirmar.getStringExtra("json");
			JSONObject json = new JSONObject(jsonConfirmar);
			
			JSONObject jsonConfirmacao = json.getJSONObject("evento");	   
			
			eventoId  = jsonConfirmacao.getInt("");
									 	 
			txtTituloEvento.setText(jsonConfirmacao.getString("Titulo"));	
			
			txtSubTituloEvento.setText(jsonConfirmacao.getString("SubTitulo"));
			
			// The subtitle view is hidden both for an empty value and for the literal text "null",
			// which getString yields for a JSON null.
			if(jsonConfirmacao.getString("SubTitulo").isEmpty() || jsonConfirmacao.getString("SubTitulo").equals("null")) 
				txtSubTituloEvento.setVisibility(View.GONE);	
			
			txtDataEvento.setText(jsonConfirmacao.getString("DataInicial"));	
			
			// Students are identified from the application object later, so the document entry
			// block is hidden for them.
			if(tipoUsuario.equals("aluno")){
				
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutDocEvento); 
				linearLayout.setVisibility(View.GONE);
			}
			else {
				RadioGroup radioGroupDoc = (RadioGroup)findViewById(R.id.radioGroupDocPresencaEvento);
				editTextDoc = (EditText)findViewById(R.id.editDocPresencaEvento);
		        // The mask formats typed digits into three groups of three and a final pair.
		        textWatcher = MaskEditUtil.mask(editTextDoc, "###.###.###-##");
		        editTextDoc.addTextChangedListener(textWatcher);
		        
		        radioGroupDoc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					 
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioSelected = (RadioButton) group.findViewById(checkedId);
						tipoUsuario = radioSelected.getText().toString();
						
						 // The watcher is detached before clearing so the clearing does not pass
						 // through the mask, and it is reattached only for the one type matched
						 // below.
						 editTextDoc.removeTextChangedListener(textWatcher);
						 editTextDoc.setText("");
						 
						 // Only the type matching this comparison gets the mask and a numeric
						 // keyboard; every other selection gets free text with no mask.
						 if (tipoUsuario.toUpperCase().equals("")) {
						     editTextDoc.addTextChangedListener(textWatcher);
						     editTextDoc.setInputType(InputType.TYPE_CLASS_NUMBER);
						 }
						 else {
						     editTextDoc.setInputType(InputType.TYPE_CLASS_TEXT);
						 }
						 
					}
				});
			}
		 
		}
		}
		catch(Exception ex){
			
			ErrorTratament.activityCloseMessageBox(this);
		}
		
	}
	
	public void fechar(View view) {

		finish();
	}
	

	public void confirmarPresenca(View view){
		
		// Non-students must fill in the document field; for students the value comes from the Faap
		// application object instead.
		if (!tipoUsuario.equals("aluno") && editTextDoc.getText().toString().isEmpty()){
			Utils.showMessageBox(this,"", "Por favor informe o seu documento.");
		}
		else {
			
			String usuario = (tipoUsuario.equals("aluno")) ? ((Faap)getApplication()).getAluno() : editTextDoc.getText().toString();
			
			registrarPresenca(usuario);
		}
		
	}	
	
	/**
	 * Registra a confirmacao de presenca no evento
	 * 
	 * @param usuario String contendo o usuario, contendo o RA do Aluno ou o documento do Avulso  
	 */
	private void registrarPresenca(final String usuario) {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				setProgressBarIndeterminateVisibility(true);

				DisplayLoading();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Reset first so a failure code from an earlier attempt does not carry over to
				// this one.
				codigoInconsistencia = 0;
				try {

					Seguranca seguranca = new Seguranca();

					//cria uma data
				 	SimpleDateFormat DateFor = new SimpleDateFormat(Utils.convertToString(new byte[]{}));
					            
				    Date stamp = new java.util.Date();
				    String dateHex = DateFor.format(stamp);
				    
				    // The formatted timestamp, the package name in upper case and a fixed suffix
				    // are joined with dots, then passed through convertToHex to form fmt.
				    String stringAux = dateHex + "." + activity.getApplicationContext().getPackageName().toUpperCase() + "." + Utils.convertToString(new byte[]{}); 
			    	
				    stringAux = Utils.convertToHex(stringAux);
				    
				    fmt = stringAux;
				    
				    aux = Utils.getPairs(fmt);

				    
				    // The formatted timestamp is also passed through Utils.sendData and sent
				    // alongside the encrypted values.
				    String sendData = Utils.sendData(dateHex);
					 
				    // Order matters: aux was taken from fmt above, and only then is fmt replaced
				    // by Seguranca.SHA256 of itself, so the Encrypt calls below receive the hashed
				    // value.
				    fmt = Seguranca.SHA256(fmt,fmt.length());
				    
				
					
					String usuarioCrypto = seguranca.Encrypt(usuario, fmt, aux);

					String tipoUsuarioCrypto = seguranca.Encrypt(tipoUsuario, fmt, aux);
					
					String eventoCrypto = seguranca.Encrypt(String.valueOf(eventoId), fmt, aux);
					
					Event enventos = new Event(activity);

					jsonRetorno = enventos.registrarPresenca(usuarioCrypto, tipoUsuarioCrypto, eventoCrypto,sendData);

				} catch (IOException e) {
					codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
				}
				catch (Exception e) {
					codigoInconsistencia = CodigosInconsistencia.NOT_OK;
				} 
				return null;
			}

			@Override
			protected void onPostExecute(Void unused) {

				
				// Runs on the UI thread after doInBackground returns, so the shared fields it
				// reads are already set.
				verificarResultadoPresenca();				

			}
		}.execute();
	}	
	
	private void verificarResultadoPresenca() {
		
		try{
			
		pd.dismiss();

		setProgressBarIndeterminateVisibility(false);
	
		if (codigoInconsistencia != 0) {

			// Three codes go to tratarInconsitencia and every other nonzero code goes to
			// alertarInconsistencia.
			switch (codigoInconsistencia) {

			case CodigosInconsistencia.SESSAO_INVALIDA:

				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
				break;

			case CodigosInconsistencia.SEM_CONEXAO:

				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
				break;

			case CodigosInconsistencia.SEM_REGISTROS_FECHAR:

				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);

				break;

			default:

				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
  
				break;
			}
		} else {

			JSONObject result = new JSONObject(jsonRetorno);

			// A false status shows a generic failure message; a true one leads on to the "result"
			// string.
			boolean status = result.getBoolean("");

			if (status) {
				String jsonResultado = result.getString("result");
			
				// An empty result means no registration was found, which gets its own message
				// instead of a JSON parse.
				if (!jsonResultado.isEmpty()) {
					 
					JSONObject jsonCadastros = new JSONObject(jsonResultado);
 
					boolean sucess = jsonCadastros.getBoolean("Sucesso");
																				
					String mensagem = jsonCadastros.getString("Mensagem");

					// On success the message is shown and the screen closes; on failure the
					// message is shown and the user stays on the screen to try again.
					if (sucess) {
						
						Utils.showMessageBoxAndClose(this, "", mensagem);
					}
					else {

						Utils.showMessageBox(this, "", mensagem);
					}
				}
				else {
										
					Utils.showMessageBox(this, "", "A sua inscrição não foi localizada." );
				}
	 			
			} else {
				
				Utils.showMessageBox(this, "", "Não foi possível efetuar a operação." );
			}
							
		}
		}
		catch(Exception ex){
			
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	
	public void DisplayLoading() {
		pd = ProgressDialog.show(this,"", "Carregando...", true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_autenticacao, menu);
		
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button just finishes this screen, while menuHome goes to the home screen
		// through Utils.returnTo.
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

}
