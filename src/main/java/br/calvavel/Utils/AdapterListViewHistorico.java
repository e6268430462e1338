/*
 * Renders an academic record as a list with two kinds of row: header rows, marked by "header" in
 * element 0, and course rows filled from a String array of at least twelve elements. getView
 * inflates a new layout for every row and returns directly from whichever branch runs. The final
 * return is reached only after an exception has been swallowed.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.calvavel.development.R;

import java.util.ArrayList;

public class AdapterListViewHistorico extends BaseAdapter {

    /**
     * Element 0 selects the row kind. Course rows read indices 1 to 11 in this order: code, name,
     * abbreviation, status (4), attendance (5), year, semester, grade, series, institution and
     * hours.
     */
    private ArrayList<String[]> itens;
    private LayoutInflater mInflater;
    Context context;
    View view;

    public AdapterListViewHistorico(Context context, ArrayList<String[]> itens) {
        this.itens = itens;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public String[] getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        try {

            view = convertView;

            String[] itemHistorico = itens.get(position);

            // Header rows use a fixed layout and read nothing else from the array, so a header
            // entry can be as short as one element.
            if (itemHistorico[0].equals("header")) {

                convertView = mInflater.inflate(R.layout.component_listview_historico_grad_header, null);

                return convertView;
            }
            else {

                convertView = mInflater.inflate(R.layout.component_listview_historico_grad, null);

                String codigoDisciplina = itemHistorico[1];
                String nomeDisciplina = itemHistorico[2];
                String abrevDisciplina = itemHistorico[3];
                String presenca = itemHistorico[5];
                // Status is taken from index 4 and attendance from index 5, the reverse of the
                // order in which the variables are declared.
                String status = itemHistorico[4];
                String ano = itemHistorico[6];
                String semestre = itemHistorico[7];
                String nota = itemHistorico[8];
                String serie = itemHistorico[9];
                String instituicao = itemHistorico[10];
                String cargaHoraria = itemHistorico[11];

                TextView txtHistoricoDisciplinaAbrev = (TextView) convertView.findViewById(R.id.txtHistoricoDisciplinaAbrev);
                txtHistoricoDisciplinaAbrev.setText(abrevDisciplina);

                // A semester of "0" shows only the year in the period field. Any other value is
                // joined as year + "/" + semester, so year "X" with semester "2" gives "X/2".
                if (semestre.equals("0")) {
                    TextView txtHistoricoPeriodo = (TextView) convertView.findViewById(R.id.txtHistoricoPeriodo);
                    txtHistoricoPeriodo.setText(ano);
                } else {
                    TextView txtHistoricoPeriodo = (TextView) convertView.findViewById(R.id.txtHistoricoPeriodo);
                    txtHistoricoPeriodo.setText(ano + "/" + semestre);
                }

                TextView txtHistoricoPresenca = (TextView) convertView.findViewById(R.id.txtHistoricoPresenca);
                txtHistoricoPresenca.setText(presenca);

                TextView txtHistoricoNota = (TextView) convertView.findViewById(R.id.txtHistoricoNota);
                txtHistoricoNota.setText(nota);

                TextView txtHistoricoStatus = (TextView) convertView.findViewById(R.id.txtHistoricoStatus);
                txtHistoricoStatus.setText(status);

                TextView txtHistoricoCodDisciplina = (TextView) convertView.findViewById(R.id.txtHistoricoCodigoDisciplina);
                txtHistoricoCodDisciplina.setText(codigoDisciplina);

                TextView txtHistoricoNomeDisciplina = (TextView) convertView.findViewById(R.id.txtHistoricoNomeDisciplina);
                txtHistoricoNomeDisciplina.setText(nomeDisciplina);

                // Year and semester are also written to their own views, separately from the
                // combined period above.
                TextView txtHistoricoAno = (TextView) convertView.findViewById(R.id.txtHistoricoAno);
                txtHistoricoAno.setText(ano);

                TextView txtHistoricoSemestre = (TextView) convertView.findViewById(R.id.txtHistoricoSemestre);
                txtHistoricoSemestre.setText(semestre);

                TextView txtHistoricoSerie = (TextView) convertView.findViewById(R.id.txtHistoricoSerie);
                txtHistoricoSerie.setText(serie);

                TextView txtHistoricoInstituicao = (TextView) convertView.findViewById(R.id.txtHistoricoInstituicao);
                txtHistoricoInstituicao.setText(instituicao);

                TextView txtHistoricoCargaHoraria = (TextView) convertView.findViewById(R.id.txtHistoricoCargaHoraria);
                txtHistoricoCargaHoraria.setText(cargaHoraria);

                return convertView;

            }

        }
        catch (Exception e){

        }

        return convertView;

    }


}
