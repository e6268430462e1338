/*
 * Feeds a list of strings to an Android list view, one row per string. getCount, getItem and
 * getItemId all index the same list, and the position is also used as the row id. getView writes
 * the string at that position into the row's textViewLista text view.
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

public class AdapterListView extends BaseAdapter {

    private ArrayList<String> itens;
    private LayoutInflater mInflater;
    private String tipoLista;

    public AdapterListView(Context context,String tipo, ArrayList<String> itens) {
        this.itens = itens;
        this.tipoLista = tipo;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public String getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        String item = itens.get(position);

        // A new row is inflated only when the type is exactly "ListView". For any other type, the
        // recycled convertView supplied by the list is reused as it is, so it must already contain
        // textViewLista.
        if (tipoLista.equals("ListView"))
            convertView = mInflater.inflate(R.layout.component_listview_item, null);

        TextView txtNomeDisciplina = (TextView)convertView.findViewById(R.id.textViewLista);
        txtNomeDisciplina.setText(item);

        return convertView;

    }

}
