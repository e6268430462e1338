/*
 * Renders library loan rows from String arrays: item[0] is the code, item[1] the title, item[2]
 * and item[3] the loan and return dates, item[4] the days left, item[5] an overdue flag, item[6] a
 * message colour flag and item[7] an optional message. Overdue rows compute their delay from the
 * dd/MM/yyyy return date instead of using item[4].
 */
package br.calvavel.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.calvavel.development.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterListViewRenovacao extends BaseAdapter {
	
   private LayoutInflater mInflater;
   private ArrayList<String[]> itens;
   
   public AdapterListViewRenovacao(Context context, ArrayList<String[]> itens) {
      this.itens = itens;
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
   public View getView(int position, View convertView, ViewGroup parent) {
	   View view=convertView;
	   try {
	       //Esse get nos retorna o registro (linha), do model, na posição que o android está tentando exibir na tela
	       String[] item = itens.get(position);
	      
	       //Infla a view do registro, ou seja, monta o form do model na View
	       view = mInflater.inflate(R.layout.component_listview_item_renovacao, null);
	       
	       //Add o label do registro selecionado ao controle de Label existente do model e adiciona ao form
	       ((TextView) view.findViewById(R.id.txtTituloAcervoRenovacao)).setText(item[1]);
	       ((TextView) view.findViewById(R.id.textViewCodigoRenovacao)).setText(item[0]);
	       ((TextView) view.findViewById(R.id.txtDataEmprestimo)).setText("Data de Empréstimo: " + item[2]);
	       ((TextView) view.findViewById(R.id.txtDataDevolucao)).setText("Data de Devolução: " + item[3]);
	       
	       if(item[5].equals("true"))
	       {
	    	   // Formatting today and parsing it back drops the time of day, so the difference is
	    	   // a whole number of days. For example, a return date of day 10 and a today of day
	    	   // 13 in the same month give 3, shown in red as "Dias em atraso: 3 dias".
	    	   SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	    	   
	    	   Date dt = formatter.parse(item[3]);
	    	   Date date = formatter.parse(formatter.format(new Date()));
	    	   long diff = date.getTime() - dt.getTime();
	    	   long days = diff / (1000 * 60 * 60 * 24);
	    	   
	    	   // A zero difference means the item is due today, so it keeps the normal colour and
	    	   // reads "Dias restantes: 0 dia".
	    	   if(String.valueOf(days).equals("0"))
	    		   ((TextView) view.findViewById(R.id.txtDiasRestantes)).setText("Dias restantes: " + String.valueOf(days)  + " dia");
	    	   else
	    	   {
	    		   ((TextView) view.findViewById(R.id.txtDiasRestantes)).setTextColor(Color.RED);
	    		   ((TextView) view.findViewById(R.id.txtDiasRestantes)).setText("Dias em atraso: " + String.valueOf(days)  + ((String.valueOf(days).equals("1") ? " dia" : " dias")));
	    	   }
	       }
	       else
	    	   ((TextView) view.findViewById(R.id.txtDiasRestantes)).setText("Dias restantes: " + item[4] + ((item[4].equals("1") || item[4].equals("0")) ? " dia" : " dias"));
	      
	       TextView txtMensagem = (TextView) view.findViewById(R.id.txtMensagemEmprestimo);
	       
	       // The message line is hidden when the server sent the text "null" or nothing at all.
	       if(item[7].equals("null") || item[7].isEmpty())
	       {
	    	   txtMensagem.setVisibility(View.GONE);
	       }
	       else
	       {
	    	   txtMensagem.setVisibility(View.VISIBLE);
	    	   txtMensagem.setText(item[7]);
	       
		       // item[6] equal to "true" colours the message green; any other value colours it
		       // red.
		       if(item[6].equals("true"))
		       {
		    	   txtMensagem.setTextColor(Color.parseColor("#2C6700"));
		       }
		       else
		       {
		    	   txtMensagem.setTextColor(Color.parseColor("#FF0000"));
		       }
	       }
	       }
	       catch(Exception e){
	       }
	       // Any exception, such as an unparsable date or a short array, is swallowed. A row that
	       // has already been inflated is returned partly filled.
	       return view;
   } 
}
