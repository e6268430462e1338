package br.calvavel.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import br.calvavel.development.R;
import br.calvavel.development.Seguranca;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Setting, off by default: a port number. When set, the services address (Constants.URL_SERVICES)
	 * is taken as http://localhost at that port, so a run or a test talks to a server on this machine.
	 */
	public static final String SERVICOS_LOCAIS = "servicos.local";

	/** Turns the character codes of the array into text. */
	public static String convertToString(byte[] codigos) {
		StringBuilder texto = new StringBuilder();
		for (byte codigo : codigos)
			texto.append((char) codigo);
		return texto.toString();
	}

	/** The request address: the host's text followed by the method's. */
	public static String mergeArrays(byte[] host, byte[] metodo) {
		String endereco = convertToString(host);
		String porta = System.getProperty(SERVICOS_LOCAIS);
		if (porta != null && endereco.equals(convertToString(Constants.URL_SERVICES)))
			endereco = "http://localhost:" + porta;
		return endereco + convertToString(metodo);
	}

	/** Hexadecimal of the text's UTF-8 bytes. */
	public static String convertToHex(String texto) {
		return convertToHex(texto.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Hexadecimal of the bytes, two lower-case digits each. */
	public static String convertToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** All the bytes of the stream, which is closed after. */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = in.read(buffer)) != -1)
				out.write(buffer, 0, lidos);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** The first character of each pair of the text. */
	public static String getPairs(String texto) {
		StringBuilder pares = new StringBuilder();
		for (int i = 0; i < texto.length(); i += 2)
			pares.append(texto.charAt(i));
		return pares.toString();
	}

	/** The characters of the text in reverse order. */
	public static String getChars(String texto) {
		return new StringBuilder(texto).reverse().toString();
	}

	/** The text encrypted with the app's own key, as sent beside encrypted values. */
	public static String sendData(String texto) throws Exception {
		return new Seguranca().Encrypt(texto);
	}

	/** Ends the screen with RESULT_OK and the key as an extra, which every onActivityResult reads. */
	public static void returnTo(Activity activity, String chave) {
		Intent intent = new Intent();
		intent.putExtra(chave, true);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/** Ends the session (cookies and the student's values), then returns with the key. */
	public static void sair(Activity activity, String chave) {
		Faap faap = (Faap) activity.getApplication();
		faap.msCookieManager.getCookieStore().removeAll();
		faap.setTipo(null);
		faap.setReq(null);
		faap.setAluno(null);
		returnTo(activity, chave);
	}

	public static void logout(Activity activity, String chave) {
		sair(activity, chave);
	}

	public static void showMessageBox(Activity activity, String titulo, String texto) {
		new AlertDialog.Builder(activity).setTitle(titulo).setMessage(texto).setPositiveButton("OK", null).show();
	}

	/** Shows the message; OK finishes the screen. */
	public static void showMessageBoxAndClose(final Activity activity, String titulo, String texto) {
		new AlertDialog.Builder(activity).setTitle(titulo).setMessage(texto).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	/** Writes the text to a file of that name in the cache directory (read by CacheUtils). */
	public static void RegistrarCache(Context context, String nome, String texto) throws Exception {
		FileOutputStream saida = new FileOutputStream(new File(context.getCacheDir(), nome));
		try {
			saida.write(texto.getBytes("UTF-8"));
		} finally {
			saida.close();
		}
	}

	public static boolean deviceRegistrado(Context context, String regId) {
		return context.getSharedPreferences(Constants.PREF_NEWS_NOTIFICATION_NAME, Context.MODE_PRIVATE)
				.getBoolean(regId, false);
	}

	public static void registerInNewsTopic(Context context, String regId, boolean registrado) {
		context.getSharedPreferences(Constants.PREF_NEWS_NOTIFICATION_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(regId, registrado).apply();
	}

	/** The channel FaapMessasingService posts to. */
	public static void createNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel canal = new NotificationChannel("", "Notificações", NotificationManager.IMPORTANCE_DEFAULT);
			context.getSystemService(NotificationManager.class).createNotificationChannel(canal);
		}
	}

	/** The drawable shown for a library item of this (upper-case) type without a cover. */
	public static int imagemAcervoBiblioteca(String tipo) {
		if (tipo.equals("LIVRO"))
			return R.drawable.livro;
		if (tipo.equals("PERIÓDICO"))
			return R.drawable.periodico;
		return R.drawable.acervo;
	}

	/** The file name of imagemAcervoBiblioteca's drawable, for file:///android_res/drawable/. */
	public static String nomeImagemAcervoBiblioteca(String tipo) {
		if (tipo.equals("LIVRO"))
			return "livro.png";
		if (tipo.equals("PERIÓDICO"))
			return "periodico.png";
		return "acervo.png";
	}
}
