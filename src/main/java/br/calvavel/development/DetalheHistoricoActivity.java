/*
 * Copies string extras from the intent into labels, one extra per label, and turns the progress
 * spinner off at once since nothing is fetched. Only the workload row depends on the data. Its
 * caption and value are made visible, and the value filled, just when the CargaHoraria extra is
 * non-empty. Any exception along the way, such as a missing view, is passed to
 * ErrorTratament.activityCloseMessageBox.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;

/**
 * Detail screen for one course of the history. Everything it shows comes from the extras HistoricoActivity
 * put in the intent, and nothing is loaded here.
 */
public class DetalheHistoricoActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Must precede setContentView. The spinner it enables is hidden right after, because
            // this screen runs no request.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.legacy_activity_detalhe_historico);
            this.setProgressBarIndeterminateVisibility(false);
            
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setHomeButtonEnabled(true);
            }
            
            TextView tituloView = (TextView) findViewById(R.id.tituloView);
            // This default title is kept when there is no intent. With one, the Periodo extra is
            // appended after a space.
            tituloView.setText("Hist\u00f3rico Disciplina");
            Intent intent = this.getIntent();
            if (intent != null) {
                // A missing Periodo extra is appended as the text null, because Java string
                // concatenation turns a null reference into that text.
                tituloView.setText("Hist\u00f3rico Disciplina " + intent.getStringExtra("Periodo"));
                
                TextView txtDetHistCodDisciplina = (TextView) findViewById(R.id.txtDetHistCodDisciplina);
                txtDetHistCodDisciplina.setText(intent.getStringExtra("CodDisciplina"));
                
                TextView txtDetHistDisciplina = (TextView) findViewById(R.id.txtDetHistDisciplina);
                txtDetHistDisciplina.setText(intent.getStringExtra("Disciplina"));
                
                TextView txtDetHistNota = (TextView) findViewById(R.id.txtDetHistNota);
                txtDetHistNota.setText(intent.getStringExtra("Nota"));
                
                TextView txtDetHistPresenca = (TextView) findViewById(R.id.txtDetHistPresenca);
                txtDetHistPresenca.setText(intent.getStringExtra("Presenca"));
                
                TextView txtDetHistAno = (TextView) findViewById(R.id.txtDetHistAno);
                txtDetHistAno.setText(intent.getStringExtra("Ano"));
                
                TextView txtDetHistSemestre = (TextView) findViewById(R.id.txtDetHistSemestre);
                txtDetHistSemestre.setText(intent.getStringExtra("Semestre"));
                
                TextView txtDetHistStatus = (TextView) findViewById(R.id.txtDetHistStatus);
                txtDetHistStatus.setText(intent.getStringExtra("Status"));
                
                TextView txtDetHistInstituicao = (TextView) findViewById(R.id.txtDetHistInstituicao);
                txtDetHistInstituicao.setText(intent.getStringExtra("Instituicao"));
                
                String cargaHoraria = intent.getStringExtra("CargaHoraria");
                // An absent CargaHoraria extra comes back null, so isEmpty throws and the catch
                // below handles it. An empty value leaves both workload views as the layout
                // defines them.
                if (!cargaHoraria.isEmpty()) {
                    TextView txtDetHistTextoCargaHoraria = (TextView) findViewById(R.id.txtDetHistTextoCargaHoraria);
                    txtDetHistTextoCargaHoraria.setVisibility(View.VISIBLE);
                    TextView txtDetHistCargaHoraria = (TextView) findViewById(R.id.txtDetHistCargaHoraria);
                    txtDetHistCargaHoraria.setVisibility(View.VISIBLE);
                    txtDetHistCargaHoraria.setText(intent.getStringExtra("CargaHoraria"));
                }
                
            }
        } catch (Exception e) {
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
            // The home button only finishes this screen, while Home and Sair navigate through
            // Utils with the HOME target.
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
                return super.onOptionsItemSelected(item);
        }
    }
}
