/*
 * Shows the messages stored in the local repository as a list, opens a detail or grades screen for
 * a tapped row, and deletes a row's message. carregarMensagens reads the repository and either
 * fills the list or shows an empty-state dialog. onCreate, excluirMensagem and a child result
 * carrying MESSAGE all call it, so the list is re-read in full each time. Children are started
 * with request code 1, and onActivityResult passes their navigation flags further back.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewMensagem;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;
import br.calvavel.bancoDados.Mensagem;
import br.calvavel.bancoDados.RepositorioMensagemScript;

import java.util.List;

/**
 * Lists messages read from the local repository. Rows are opened through clickItem and deleted
 * through excluirMensagem.
 */
public class MensagensActivity extends Activity {

	ProgressDialog pd;
	private AdapterListViewMensagem adapterListView;
	private ListView listView;
	/**
	 * Kept so the anonymous dialog listener can reach the activity, because inside that listener
	 * this refers to the listener itself.
	 */
	Activity activity = this;
	String retorno;
	List<Mensagem> mensagens;
	int numeroInconsistencia = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, and this one is needed for
			// the progress indicator calls below.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_mensagens);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
			}

			TextView titulo = (TextView) findViewById(R.id.tituloView);
			titulo.setText("Mensagens");

			carregarMensagens();

			// carregarMensagens runs synchronously on the UI thread, so the indicator is hidden
			// once it returns.
			setProgressBarIndeterminateVisibility(false);
		} catch (Exception error) {
			// Any failure during setup, including a missing view, is handed to
			// activityCloseMessageBox.
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	public void clickItem(View v) {
		try {
			// The ids are looked up inside the row view v, so v must be the inflated row and not a
			// child of it.
			TextView txtTipo = (TextView) v.findViewById(R.id.txtTipoMensagem);
			// The type is upper-cased, so NOTAS and FALTAS match in any letter case.
			String tipo = txtTipo.getText().toString().toUpperCase();

			if (tipo.equals("NOTAS") || tipo.equals("FALTAS")) {
				Intent comunicados = new Intent(this, NotasActivity.class);
				// Both grade types open the same screen without extras. Request code 1 is the one
				// onActivityResult checks.
				startActivityForResult(comunicados, 1);
			} else {
				TextView txtCodigo = (TextView) v.findViewById(R.id.textViewCodigoMensagem);
				TextView txtData = (TextView) v.findViewById(R.id.txtDataEnvioMensagem);
				TextView txtMensagem = (TextView) v.findViewById(R.id.txtMensagem);

				Intent msgDetalhada = new Intent(this, DetalheMensagemActivity.class);
				// Row texts are passed as CharSequence extras.
				msgDetalhada.putExtra("codigo", txtCodigo.getText());
				msgDetalhada.putExtra("tipo", txtTipo.getText());
				msgDetalhada.putExtra("data", txtData.getText());
				msgDetalhada.putExtra("mensagem", txtMensagem.getText());

				startActivityForResult(msgDetalhada, 1);
			}
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	private void carregarMensagens() {
		try {
			RepositorioMensagemScript repositorio = new RepositorioMensagemScript(this);
			mensagens = repositorio.listarMensagens();
			// The repository is closed right after reading, and the returned list is used
			// afterwards.
			repositorio.fechar();

			// If listarMensagens returned null, this line would throw and the catch below would
			// handle it.
			if (mensagens.size() > 0) {
				listView = (ListView) findViewById(R.id.listaMensagem);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The list's own item listener does nothing.
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					}
				});
				// Each reload builds a new adapter from the fresh list and replaces the previous
				// one.
				adapterListView = new AdapterListViewMensagem(this, mensagens);
				listView.setAdapter(adapterListView);
			} else {
				// With no messages, OK calls returnTo with "MESSAGES". This also happens after the
				// last message is deleted, because deletion reloads the list.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Nenhuma informação encontrada.").setTitle("Atenção");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// activity is used here because this would refer to the click listener.
						Utils.returnTo(activity, "MESSAGES");
					}
				}).show();
			}
		} catch (Exception erro) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	public void excluirMensagem(View v) {
		try {
			// This relies on the button's parent being a RelativeLayout whose first child holds
			// the message code.
			RelativeLayout parent = (RelativeLayout) v.getParent();
			TextView txtCodigo = (TextView) parent.getChildAt(0);
			String codigo = txtCodigo.getText().toString();

			RepositorioMensagemScript repositorio = new RepositorioMensagemScript(this);

			// The code text read from the row is the key passed to deletar.
			repositorio.deletar(codigo);

			repositorio.fechar();

			// The list is re-read after the delete instead of removing the row from the current
			// adapter.
			carregarMensagens();
		} catch (Exception error) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuHome:
			Utils.returnTo(this, "HOME");
			return true;
		case R.id.menuSair:
			// Exit also passes HOME to Utils.sair.
			Utils.sair(this, "HOME");
			return true;
		case android.R.id.home:
			// The MESSAGES flag is returned to the caller along with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("MESSAGES", true);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first flag found wins, in this order. The key checked for reload is MESSAGE, which
		// is a different key from the MESSAGES flag this screen sets for its own caller.
		if (requestCode == 1)
			if (resultCode == RESULT_OK) {
				// RESULT_OK results are read through data directly, so a child that returns
				// RESULT_OK must attach an intent.
				if (data.hasExtra("HOME"))
					Utils.returnTo(this, "HOME");
				else if (data.hasExtra("AUTHENTICATION"))
					Utils.returnTo(this, "AUTHENTICATION");
				else if (data.hasExtra("CLOSE"))
					Utils.returnTo(this, "CLOSE");
				else if (data.hasExtra("MESSAGE"))
					carregarMensagens();
			}
	}
}
