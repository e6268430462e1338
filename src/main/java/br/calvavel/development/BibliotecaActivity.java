package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListView;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;

import java.util.ArrayList;

/**
 * Library menu. Row position selects the screen, so the order of itens must match the branches in
 * onItemClick.
 */
public class BibliotecaActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private AdapterListView adapterListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.legacy_activity_bib);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
			}

			TextView titulo = (TextView) findViewById(R.id.tituloView);
			titulo.setText("Biblioteca");

			ArrayList<String> itens = new ArrayList<String>();
			// Position 0 opens BibliotecaPesquisaActivity and position 1 opens BibliotecaRenovacaoActivity.
			itens.add("Pesquisa");
			itens.add("Renovação");

			listView = (ListView) findViewById(R.id.listaBiblioteca);
			listView.setOnItemClickListener(this);
			adapterListView = new AdapterListView(this, "ListView", itens);
			listView.setAdapter(adapterListView);

			setProgressBarIndeterminateVisibility(false);
		} catch (Exception erro) {
			ErrorTratament.activityCloseMessageBox(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			try {
				startActivityForResult(new Intent(this, BibliotecaPesquisaActivity.class), 1);
			} catch (Exception erro) {
				ErrorTratament.activityCloseMessageBox(this);
			}
		} else if (position == 1) {
			try {
				startActivityForResult(new Intent(this, BibliotecaRenovacaoActivity.class), 1);
			} catch (Exception erro) {
				ErrorTratament.activityCloseMessageBox(this);
			}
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
			Utils.sair(this, "HOME");
			return true;
		case android.R.id.home:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike MensagensActivity, this has no MESSAGE case. HOME takes precedence when several flags are
		// set.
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
