/*
 * Checks that Seguranca's Encrypt and Decrypt round-trip a text, both with the default key and
 * with a key and vector derived from a text, and that SHA256 is cut to the asked length.
 */
package br.calvavel.development;

import static org.junit.Assert.*;

import br.calvavel.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegurancaTest {

    @Test
    public void idaEVolta() throws Exception {
        Seguranca seg = new Seguranca();
        String texto = "Olá|123|" + "x".repeat(40);
        String cifrado = seg.Encrypt(texto);
        assertNotEquals(texto, cifrado);
        assertEquals(texto, seg.Decrypt(cifrado));
        // Key and vector as the screens derive them from a text c.
        String c = "abc123";
        assertEquals(texto, seg.Decrypt(seg.Encrypt(texto, Seguranca.SHA256(c, c.length()), Utils.getChars(c)),
                Seguranca.SHA256(c, c.length()), Utils.getChars(c)));
    }

    @Test
    public void sha256CortadoNoTamanho() throws Exception {
        // "ba7816bf" is the start of the standard SHA-256 digest of "abc"; asking for more than 64
        // characters returns all 64 hex digits.
        assertEquals("ba7816bf", Seguranca.SHA256("abc", 8));
        assertEquals(64, Seguranca.SHA256("abc", 100).length());
    }
}
