package br.calvavel.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Dialogs for the codes of Constants.CodigosInconsistencia. */
public class ErrorTratament {

	static String mensagem(int codigo) {
		switch (codigo) {
		case Constants.CodigosInconsistencia.SESSAO_INVALIDA:
			return "Sua sessão expirou. Por favor, faça o login novamente.";
		case Constants.CodigosInconsistencia.SEM_REGISTROS:
		case Constants.CodigosInconsistencia.SEM_REGISTROS_FECHAR:
			return "Nenhuma informação encontrada.";
		case Constants.CodigosInconsistencia.SEM_CONEXAO:
			return "Não foi possível estabelecer conexão com a internet, por favor verifique sua disponibilidade de rede e tente novamente.";
		case Constants.CodigosInconsistencia.ERRO_RECONHECIMENTO_VOZ:
			return "Não foi possível reconhecer a voz.";
		default:
			return "Não foi possível efetuar a operação.";
		}
	}

	/**
	 * Shows the code's message and acts on OK: an invalid session returns to the login
	 * (AUTHENTICATION), no records closes the screen.
	 */
	public static void tratarInconsitencia(final Activity activity, final int codigo) {
		new AlertDialog.Builder(activity).setTitle("Atenção").setMessage(mensagem(codigo)).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (codigo == Constants.CodigosInconsistencia.SESSAO_INVALIDA)
							Utils.returnTo(activity, "AUTHENTICATION");
						else if (codigo == Constants.CodigosInconsistencia.SEM_REGISTROS_FECHAR)
							activity.finish();
					}
				}).show();
	}

	/** Shows the code's message; the screen stays. */
	public static void alertarInconsistencia(Activity activity, int codigo) {
		Utils.showMessageBox(activity, "Atenção", mensagem(codigo));
	}

	/** An unexpected error: OK closes the screen. */
	public static void activityCloseMessageBox(Activity activity) {
		Utils.showMessageBoxAndClose(activity, "Erro", "Ocorreu um erro inesperado.");
	}

	/** An unexpected error: OK closes the app. */
	public static void appCloseMessageBox(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Erro").setMessage("Ocorreu um erro inesperado.").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finishAffinity();
					}
				}).show();
	}
}
