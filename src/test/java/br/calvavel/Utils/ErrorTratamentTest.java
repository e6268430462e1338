/*
 * Drives ErrorTratament and Utils.sair on real Robolectric activities. For each inconsistency code
 * it checks which message appears, and whether pressing OK finishes the screen and with which
 * result. A second test fills the application's session values and cookie store, then checks that
 * leaving clears all of them and returns the given flag as a true extra.
 */
package br.calvavel.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.net.HttpCookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorTratamentTest {

	/**
	 * Builds a fresh activity through its full lifecycle, so each case starts from a screen that
	 * is not finishing.
	 */
	static Activity tela() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Presses OK on the latest dialog and idles the main looper before reading the message, so the
	 * click's follow-up, such as finishing the activity, has already happened when the caller
	 * checks it.
	 */
	static String ok() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void dialogosPorCodigo() {
		Activity a = tela();
		ErrorTratament.tratarInconsitencia(a, 1);
		assertEquals("Sua sessão expirou. Por favor, faça o login novamente.", ok());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing() && shadowOf(a).getResultIntent().getBooleanExtra("AUTHENTICATION", false));

		a = tela();
		ErrorTratament.tratarInconsitencia(a, 6);
		assertEquals("Nenhuma informação encontrada.", ok());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

		// Codes 4 and 3 share one activity, which is still open after both alerts; only the close
		// message box is expected to finish it.
		a = tela();
		ErrorTratament.tratarInconsitencia(a, 4);
		assertTrue(ok().startsWith("Não foi possível estabelecer conexão"));
		ErrorTratament.alertarInconsistencia(a, 3);
		assertEquals("Não foi possível efetuar a operação.", ok());
		assertFalse(a.isFinishing());
		ErrorTratament.activityCloseMessageBox(a);
		assertEquals("Ocorreu um erro inesperado.", ok());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sairEncerraSessao() {
		Activity a = tela();
		Faap faap = (Faap) a.getApplication();
		faap.msCookieManager.getCookieStore().add(null, new HttpCookie("sessao", "abc"));
		faap.setTipo("1");
		faap.setReq("r");
		faap.setAluno("a");
		Utils.sair(a, "HOME");
		assertTrue(faap.msCookieManager.getCookieStore().getCookies().isEmpty());
		assertArrayEquals(new String[3], new String[]{faap.getTipo(), faap.getReq(), faap.getAluno()});
		assertTrue(a.isFinishing() && shadowOf(a).getResultIntent().getBooleanExtra("HOME", false));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
