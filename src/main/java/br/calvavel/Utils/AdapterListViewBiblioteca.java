/*
 * Shows library search results as rows, where each result is a String array. getView inflates a
 * fresh row on every call and fills the code, title, type and image-URL views from indices 0, 1, 2
 * and 4. It then sets the thumbnail either from the URL through the adapter's ImageLoader or from
 * a drawable chosen by Utils.imagemAcervoBiblioteca using the item type.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.calvavel.development.R;

import java.util.ArrayList;

public class AdapterListViewBiblioteca extends BaseAdapter {

    /**
     * Each entry needs at least five elements, and index 3 is not read here.
     */
    private ArrayList<String[]> itens;
    private LayoutInflater mInflater;
    Context context;
    /**
     * A single loader is created per adapter and is shared by every row this adapter builds.
     */
    public ImageLoader imageLoader;
    View view;
    private ImageView imageView;

    public AdapterListViewBiblioteca(Context context, ArrayList<String[]> itens) {
        this.itens = itens;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader();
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

            final String[] itemPesquisa = itens.get(position);

            convertView = mInflater.inflate(R.layout.component_listview_item_pesquisa, null);
            TextView textViewCodigoItem = (TextView)convertView.findViewById(R.id.textViewCodigoAcervo);
            textViewCodigoItem.setText(itemPesquisa[0]);

            TextView textViewTitulo = (TextView)convertView.findViewById(R.id.textViewTituloPesquisa);
            textViewTitulo.setText(itemPesquisa[1]);

            TextView textViewTipo = (TextView)convertView.findViewById(R.id.textViewTipoItem);
            textViewTipo.setText(itemPesquisa[2]);

            TextView textViewUrl = (TextView)convertView.findViewById(R.id.textViewImagemUrl);
            textViewUrl.setText(itemPesquisa[4]);

            imageView = (ImageView)convertView.findViewById(R.id.list_image);

            // A missing URL arrives as the text "null". In that case the type is uppercased before
            // the lookup, so the drawable chosen does not depend on the case of index 2.
            if (!itemPesquisa[4].toString().equals("null")){

                imageLoader.DisplayImage(itemPesquisa[4], imageView);

            }
            else{
                imageView.setImageResource(Utils.imagemAcervoBiblioteca(itemPesquisa[2].toUpperCase()));
            }
        }
        catch (Exception e){

        }

        return convertView;

    }

}
