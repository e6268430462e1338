package br.calvavel.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.calvavel.bancoDados.RepositorioMensagemScript;
import br.calvavel.development.R;

import java.util.ArrayList;

/**
 * Row adapter for a menu list. Each item is a String array with the code at index 0 and the label
 * at index 1.
 */
public class AdapterListViewMenu extends BaseAdapter {
 
   private LayoutInflater mInflater;
   private ArrayList<String[]> itens;
   private String tipoLista;
   
   public AdapterListViewMenu(Context context, String tipoLista, ArrayList<String[]> itens) {
      this.itens = itens;
      this.tipoLista = tipoLista;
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
 
   /**
    * A new row is inflated on every call, so a count set on one row never carries over to another.
    */
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       //Esse get nos retorna o registro (linha), do model, na posição que o android está tentando exibir na tela
   	   String[] item = itens.get(position);
   	   
   	   //Infla a view do registro, ou seja, monta o form do model na Grid
       View vi = mInflater.inflate(R.layout.component_listview_item_menu, null);
       
       //Add o label do registro selecionado ao controle de Label existente do model e adiciona ao form/grid 
       ((TextView) vi.findViewById(R.id.textViewCodigoMenu)).setText(item[0]);
       ((TextView) vi.findViewById(R.id.textViewItemMenu)).setText(item[1]);
       
       /* Exibe o número de mensagens do aplicativo na grid */
       if(this.tipoLista.equals("Menu"))
       {
    	   // The counter applies only when tipoLista is exactly "Menu" and the label is
    	   // "mensagens" in any letter case.
    	   if(item[1].toLowerCase().equals("mensagens"))
    	   {
    		   // The message count is read again each time this row is drawn.
    		   int mensagensScript = new RepositorioMensagemScript(vi.getContext()).obterQtdeMensagens();
    		   
    		   // A zero or negative count leaves the counter as the layout defines it.
    		   if(mensagensScript > 0)
    		   {
    			   TextView item_counter = (TextView) vi.findViewById(R.id.item_counter);
    			   item_counter.setText(String.valueOf(mensagensScript));
    			   item_counter.setVisibility(View.VISIBLE);
    		   }
    	   }
       }
       
       return vi;
   } 
}
