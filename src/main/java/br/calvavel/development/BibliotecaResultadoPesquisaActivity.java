/*
 * Shows library search results that arrive as JSON in the Intent extra "json", and opens a detail
 * screen when a result is tapped. onCreate parses the "list" array into five-string rows for
 * AdapterListViewBiblioteca and puts the row count in the title. onItemClick reads the code, type
 * and image URL back from the tapped row's views and starts DetalheAcervoActivity with request
 * code 1. onActivityResult then forwards that screen's result by extra key. Any exception while
 * building the list or opening a result ends in ErrorTratament.activityCloseMessageBox.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.calvavel.Utils.AdapterListViewBiblioteca;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BibliotecaResultadoPesquisaActivity extends Activity implements AdapterView.OnItemClickListener {

    private AdapterListViewBiblioteca adapterListView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.legacy_activity_bib_resultado_pesquisa);

            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.setHomeButtonEnabled(true);

            Intent intent = getIntent();

            if (intent != null) {
                String key = "json";
                String json = intent.getStringExtra(key);
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("list");
                TextView tituloView = (TextView) findViewById(R.id.tituloView);
                // For three results the title reads "Pesquisa - 3 registros encontrados".
                String titulo = "Pesquisa - " + array.length() + " registros encontrados";
                tituloView.setText(titulo);
                // Each row holds the code, title, work type, details URL and cover image URL, in
                // that order.
                String[] text = new String[5];
                ArrayList<String[]> list = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject dados = array.getJSONObject(i);
                    text[0] = dados.getString("CodigoAcervo");
                    text[1] = dados.getString("Titulo");
                    text[2] = dados.getString("TipoDeObra");
                    text[3] = dados.getString("UrlDetalhesAcervo");
                    text[4] = dados.getString("UrlImagemCapa");
                    list.add(text);
                    // A fresh array after each add keeps the rows separate; reusing one array
                    // would make every list entry point to the same last item.
                    text = new String[5];
                }

                listView = (ListView) findViewById(R.id.listaPesquisa);
                listView.setOnItemClickListener(this);
                adapterListView = new AdapterListViewBiblioteca(this, list);
                listView.setAdapter(adapterListView);
            }
            setProgressBarIndeterminateVisibility(false);
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Values are read from the row's own TextViews by id rather than from the list data,
            // so they depend on the adapter filling these views.
            TextView codigoAcervo = (TextView) view.findViewById(R.id.textViewCodigoAcervo);
            TextView tipo = (TextView) view.findViewById(R.id.textViewTipoItem);
            TextView Url = (TextView) view.findViewById(R.id.textViewImagemUrl);

            Intent intent = new Intent(this, DetalheAcervoActivity.class);
            intent.putExtra("codigoAcervo", codigoAcervo.getText().toString());
            intent.putExtra("tipo", tipo.getText().toString());
            intent.putExtra("imgUrl", Url.getText().toString());
            // Request code 1 is the one that onActivityResult checks.
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuHome:
                Utils.returnTo(this, "HOME");
                return true;
            case R.id.menuSair:
                Utils.sair(this, "HOME");
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if the request code is same as what is passed  here it is 1
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("HOME")) {
                    Utils.returnTo(this, "HOME");
                } else if (data.hasExtra("AUTHENTICATION")) {
                    Utils.returnTo(this, "AUTHENTICATION");
                } else if (data.hasExtra("SERVICES")) {
                    Utils.returnTo(this, "SERVICES");
                } else if (data.hasExtra("CLOSE")) {
                    Utils.returnTo(this, "CLOSE");
                }
            }
        }
    }
}
