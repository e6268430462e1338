package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import br.calvavel.ServidorLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FaapWebActivityTest {

    ServidorLocal servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = new ServidorLocal();
    }

    @After
    public void parar() {
        servidor.close();
    }

    @Test
    public void inicioRegistraDispositivoParaNoticias() {
        servidor.responder("{\"\":true,\"badgeNoticias\":\"2\"}");
        FaapWebActivity activity = Robolectric.buildActivity(FaapWebActivity.class).setup().get();
        ServidorLocal.esperar(() -> activity.jsComplemento.length() > 0);
        assertEquals(1, servidor.pedidos.size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Falha de conexão.", shadowOf(dialog).getTitle());
    }
}
