/*
 * Holds app-wide constants: some string values are stored as byte arrays and converted to String
 * where they are used, along with a preference key and numeric inconsistency codes grouped in an
 * inner class.
 */
package br.calvavel.Utils;

import android.content.Context;
import android.content.Intent;

public final class Constants {
	
	 /**
	  * Kept as bytes rather than a String literal, so every use has to go through a conversion
	  * such as Utils.convertToString.
	  */
	 public static final byte[] URL_SERVICES = new byte[]{104,116,116,112,115,58,47,47,109,46,115,101,99,114,101,116,97,114,105,97,97,
	    		108,117,110,111,115,46,102,97,97,112,46,98,114};

     // Google project id
    public static final byte[] SENDER_ID = new byte[]{48,48,48,48,48,48,48,48,48,48,48,48,48};

    public static final byte[] DISPLAY_MESSAGE_ACTION = new byte[]{98,114,46,102,97,97,112,46,100,101,118,101,108,111,112,109,101,110,116,46,
    		68,73,83,80,76,65,89,95,77,69,83,83,65,71,69};
 
    public static final byte[] INITIAL_WORD = new byte[]{35,70,64,64,112,65,112,112}; 
    
    /**Private Preference Key**/
    public static final String PREF_NEWS_NOTIFICATION_NAME = "FaapRegisteredNewsNotifications";
    
    /**
     * Notifies UI to display a message.
     *
     * @param context - application's context.
     * @param message - message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // The action string is rebuilt from its bytes on each call, and the message travels in the
        // "message" extra to any receiver registered for that action.
        Intent intent = new Intent(Utils.convertToString(DISPLAY_MESSAGE_ACTION));
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
    
    /**--------------------------------------CÓDIGOS DE INCONSISTENCIA------------------------------- **/
    public class CodigosInconsistencia{
    	/**
    	 * Small distinct integers that callers can compare to pick how to react to a failed
    	 * request.
    	 */
    	public static final int SESSAO_INVALIDA = 1;
    	public static final int SEM_REGISTROS = 2;
    	public static final int NOT_OK = 3;
    	public static final int SEM_CONEXAO = 4;
    	public static final int ERRO_RECONHECIMENTO_VOZ = 5;
    	public static final int SEM_REGISTROS_FECHAR = 6;
    	public static final int EXIBIR_MENSAGEM_ERRO = 7;
    }

}
