/*
 * Renders class timetables with a row layout chosen by the level string given to the constructor:
 * "grad", "pós" or "mba", or "colégio". Each item is a String array. In some layouts, element 0
 * equal to "0" marks the first row of a section and reveals a header inside that row. For the
 * levels other than "grad", element 1 equal to "header" switches to a separate header layout. A
 * new row is inflated on every call. A level string matching none of these inflates nothing, and
 * the recycled view is returned unchanged.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import br.calvavel.development.R;

import java.util.ArrayList;

public class AdapterListViewHorario extends BaseAdapter {

    private ArrayList<String[]> itens;
    private LayoutInflater mInflater;
    Context context;
    View view;
    /**
     * Compared with equals, so the level must match exactly, including case and accents.
     */
    String tipo;

    public AdapterListViewHorario(Context context, String tipoNivel, ArrayList<String[]> itens) {
        this.itens = itens;
        this.tipo = tipoNivel;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    public int getCount() {
        return itens.size();
    }


    public String[] getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {

        try {

            view = convertView;

            final String[] itemHorario = itens.get(position);

            // Grad rows read index 2 for the session, 3 for the discipline, 4 and 5 for the start
            // and end times, 6 for the teacher, 7 for the room and 8 for the class. Index 1 is not
            // read.
            if (tipo.equals("grad")) {

                convertView = mInflater.inflate(R.layout.component_listview_horario_grad, null);

                // Only a row whose element 0 is "0" shows the session header, using the text from
                // index 2. Other rows leave the header row as the layout defines it.
                if (itemHorario[0].equals("0")) {

                    TableRow rowHeader = (TableRow) convertView.findViewById(R.id.rowHeaderHorarioGrad);
                    rowHeader.setVisibility(View.VISIBLE);

                    TextView txtSession = (TextView) convertView.findViewById(R.id.txtSessionHorarioGrad);
                    txtSession.setText(itemHorario[2]);
                }

                TextView txtDisciplinaHorario = (TextView) convertView.findViewById(R.id.txtDisciplinaHorarioGrad);
                txtDisciplinaHorario.setText("Disciplina: " + itemHorario[3] + " Turma: " + itemHorario[8]);

                TextView txtDiaSemanaHorario = (TextView) convertView.findViewById(R.id.txtDiaSemanaHorarioGrad);
                // With indices 4, 5 and 7 set to "A", "B" and "C", this shows "Horário: A às B
                // Sala: C".
                txtDiaSemanaHorario.setText("Horário: " + itemHorario[4] + " às " + itemHorario[5] + " Sala: " + itemHorario[7]);

                TextView txtDocenteHorario = (TextView) convertView.findViewById(R.id.txtDocenteHorarioGrad);
                txtDocenteHorario.setText("Docente: " + itemHorario[6]);

            }
            else if(tipo.equals("pós") || tipo.equals("mba")){

                // Pós and MBA header rows show the discipline from index 3 and show the session
                // from index 2 only when element 0 is "0". Detail rows write indices 2, 3 and 4
                // into the weekday, teacher and time views.
                if (itemHorario[1].equals("header")){

                    convertView = mInflater.inflate(R.layout.component_listview_horario_pos_header, null);

                    if (itemHorario[0].equals("0")){

                        TableRow rowHeader = (TableRow)convertView.findViewById(R.id.rowHeaderHorarioPos);
                        rowHeader.setVisibility(View.VISIBLE);

                        TextView txtSession = (TextView) convertView.findViewById(R.id.txtSessionHorarioPos);
                        txtSession.setText(itemHorario[2]);
                    }

                    TextView txtDisciplinaHorario = (TextView) convertView.findViewById(R.id.txtDisciplinaHorarioPos);
                    txtDisciplinaHorario.setText(itemHorario[3]);

                }
                else{

                    convertView = mInflater.inflate(R.layout.component_listview_horario_pos, null);

                    TextView txtDiaSemanaHorario = (TextView) convertView.findViewById(R.id.txtDiaSemanaHorarioPos);
                    txtDiaSemanaHorario.setText(itemHorario[2]);

                    TextView txtDocenteHorario = (TextView) convertView.findViewById(R.id.txtDocenteHorarioPos);
                    txtDocenteHorario.setText(itemHorario[3]);

                    TextView txtHorario = (TextView) convertView.findViewById(R.id.txtHorarioPos);
                    txtHorario.setText(itemHorario[4]);

                }

            }
            else if (tipo.equals("colégio")){

                // Colégio header rows show only the session text from index 2 and do not check
                // element 0.
                if (itemHorario[1].equals("header")){

                    convertView = mInflater.inflate(R.layout.component_listview_horario_col_header, null);

                    TextView txtSession = (TextView) convertView.findViewById(R.id.txtSessionHorarioColegio);
                    txtSession.setText(itemHorario[2]);

                }
                else{

                    convertView = mInflater.inflate(R.layout.component_listview_horario_col, null);

                    // On detail rows, element 0 equal to "0" reveals the table's column header
                    // above the first entry.
                    if (itemHorario[0].equals("0")){

                        TableRow rowHeader = (TableRow)convertView.findViewById(R.id.headerTableColegio);
                        rowHeader.setVisibility(View.VISIBLE);

                    }


                    TextView txtDisciplinaHorario = (TextView) convertView.findViewById(R.id.txtDisciplinaHorarioColegio);
                    txtDisciplinaHorario.setText(itemHorario[2]);

                    TextView txtHorario = (TextView) convertView.findViewById(R.id.txtHorarioColegio);
                    // The two time fields are joined with " - ", so "A" and "B" show as "A - B".
                    txtHorario.setText(itemHorario[3] + " - " + itemHorario[4]);

                }

            }

        }
        catch (Exception e){

        }

        return convertView;

    }

}
