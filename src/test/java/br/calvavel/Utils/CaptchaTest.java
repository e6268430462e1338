/*
 * Checks Captcha's colour picker, its width and height bounds and its case-sensitive answer check.
 * An anonymous subclass returns a null image, so no bitmap is drawn.
 */
package br.calvavel.Utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CaptchaTest {

	@Test
	public void coresDistintasLimitesEResposta() {
		// The used-colour set is static, so it is cleared first and the nine draws start from an
		// empty record.
		Captcha.usedColors.clear();
		Set<Integer> cores = new HashSet<>();
		for (int i = 0; i < 9; i++)
			cores.add(Captcha.color());
		assertEquals(9, cores.size());
		assertFalse(cores.contains(Color.WHITE));

		Captcha c = new Captcha() {
			{ answer = "Ab3"; }
			protected Bitmap image() { return null; }
		};
		// Width 0 and height 10000 are expected to fall back to 300 and 100, while 9999 and 1 are
		// kept as given.
		c.setWidth(0);
		c.setHeight(10000);
		assertEquals(300, c.getWidth());
		assertEquals(100, c.getHeight());
		c.setWidth(9999);
		c.setHeight(1);
		assertEquals(9999, c.getWidth());
		assertEquals(1, c.getHeight());
		assertTrue(c.checkAnswer("Ab3"));
		assertFalse(c.checkAnswer("ab3"));
	}
}
