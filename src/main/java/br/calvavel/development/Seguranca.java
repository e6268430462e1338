package br.calvavel.development;

import android.util.Base64;

import br.calvavel.Utils.Constants;
import br.calvavel.Utils.Utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 encryption to Base64 text. The key is the first 32 bytes of the key text and the
 * vector the first 16 bytes of the vector text, both padded with zeros when shorter. Without a key,
 * the app's own word (Constants.INITIAL_WORD) serves as key and vector.
 */
public class Seguranca {

	private static final String ALGORITMO = "AES/CBC/PKCS5Padding";

	public String Encrypt(String texto) throws Exception {
		String palavra = Utils.convertToString(Constants.INITIAL_WORD);
		return Encrypt(texto, palavra, palavra);
	}

	public String Decrypt(String texto) throws Exception {
		String palavra = Utils.convertToString(Constants.INITIAL_WORD);
		return Decrypt(texto, palavra, palavra);
	}

	public String Encrypt(String texto, String chave, String vetor) throws Exception {
		Cipher cipher = cifra(Cipher.ENCRYPT_MODE, chave, vetor);
		return Base64.encodeToString(cipher.doFinal(texto.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String Decrypt(String texto, String chave, String vetor) throws Exception {
		Cipher cipher = cifra(Cipher.DECRYPT_MODE, chave, vetor);
		return new String(cipher.doFinal(Base64.decode(texto, Base64.DEFAULT)), "UTF-8");
	}

	private Cipher cifra(int modo, String chave, String vetor) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITMO);
		cipher.init(modo, new SecretKeySpec(Arrays.copyOf(chave.getBytes("UTF-8"), 32), "AES"),
				new IvParameterSpec(Arrays.copyOf(vetor.getBytes("UTF-8"), 16)));
		return cipher;
	}

	/** Hexadecimal SHA-256 of the text, cut to the given length. */
	public static String SHA256(String texto, int tamanho) throws Exception {
		String hex = Utils.convertToHex(MessageDigest.getInstance("SHA-256").digest(texto.getBytes("UTF-8")));
		return hex.substring(0, Math.min(tamanho, hex.length()));
	}
}
