package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.bancoDados.RepositorioMensagemScript;

public class DetalheMensagemActivity extends Activity {

	Activity activity = this;
	
	WebView webView;
	
	/**
	 * Kept as fields because the click listener and ExcluirMsg read them after onCreate has
	 * returned.
	 */
	String codigo, msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.legacy_activity_detalhe_mensagem);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) actionBar.setHomeButtonEnabled(true);
		
		TextView textView = (TextView) findViewById(R.id.tituloView);
		textView.setText("Mensagem");
		
		Intent intent = getIntent();
			
		if (intent != null) {
			TextView tipoMsgView = (TextView) findViewById(R.id.txtTipoMsg);
			TextView codigoMsgView = (TextView) findViewById(R.id.textViewCodigoMsg);
			TextView dataEnvioView = (TextView) findViewById(R.id.txtDataEnvioMsg);
			TextView msgView = (TextView) findViewById(R.id.txtMsg);
			
			codigo = intent.getStringExtra("codigo");
			msg = intent.getStringExtra("mensagem");
			
			codigoMsgView.setText(codigo);
			tipoMsgView.setText(intent.getStringExtra("tipo"));
			dataEnvioView.setText(intent.getStringExtra("data"));
			msgView.setText(msg);
			
			// The button appears only when the text contains a link, and otherwise keeps the
			// visibility the layout gives it.
			if (msg.contains("http://") || msg.contains("https://")) {
				Button button = (Button) findViewById(R.id.btnIrSite);
				button.setVisibility(Button.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() { 
				    @Override
				    public void onClick(View v) { 
				    	try {
				    		
				    		// The link runs from the first "http" up to the next space, tab or line
				    		// break, or to the end of the text. For example, "http" at 10 with no later
				    		// space in a 40-character message gives substring(10, 40).
				    		int inicio = msg.indexOf("http");
				    		// Turning every whitespace character into a space keeps the length
				    		// unchanged, so the index found in the copy is valid in msg itself.
				    		int fim = msg.replaceAll("\\s", " ").indexOf(" ", inicio);
				    		// link at the end of the message
				    		if (fim == -1) fim = msg.length();
				    		String site = msg.substring(inicio, fim);
				    		
				    		Intent intent = new Intent(activity, GenericWebView.class);
							
							intent.putExtra("url", site);
							
							// Opens the link over this screen with request code 1.
							startActivityForResult(intent, 1);
							
				    	} catch (Exception ex) {
				    		// A failure to extract or open the link is only logged, and the screen
				    		// stays as it is.
				    		Log.e("erro", ex.getMessage());
				    	}
				    }
				});
			}
			
		} else {
			// Without an intent there is no message to show, so the error handler is called
			// instead of filling the views.
			ErrorTratament.tratarInconsitencia(this, 6);
		}
		
		setProgressBarIndeterminateVisibility(false);
		
		} catch (Exception ex) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	/**
	 * Deletes the stored message whose code came in the intent, then closes the repository before
	 * navigating away with the MESSAGE target.
	 */
	public void ExcluirMsg(View view) {
		RepositorioMensagemScript db = new RepositorioMensagemScript(this);
		db.deletar(codigo);
		db.fechar();
		Utils.returnTo(DetalheMensagemActivity.this, "MESSAGE");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and Sair navigate through Utils with the HOME target, while the home button only
		// finishes this screen.
		switch (item.getItemId()) {
		case R.id.menuHome:
			Utils.returnTo(DetalheMensagemActivity.this, "HOME");
			return true;
		case R.id.menuSair:
			Utils.sair(DetalheMensagemActivity.this, "HOME");
			return true;
		case android.R.id.home:
			DetalheMensagemActivity.this.finish();
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
