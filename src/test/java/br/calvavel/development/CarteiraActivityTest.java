/*
 * Opens CarteiraActivity with an encrypted request value in the application and a local server
 * that replies with the card data. The photo and QR code are blank PNGs told apart by their
 * widths. The first test checks the card fields and images, that the QR code is fetched again when
 * the countdown runs out, and that a reply arriving after the screen is destroyed starts no new
 * countdown. The second test checks that a refused reply closes the loading dialog.
 */
package br.calvavel.development;

import static br.calvavel.development.NotasActivityTest.C;
import static br.calvavel.development.NotasActivityTest.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import br.calvavel.ServidorLocal;
import br.calvavel.Utils.Faap;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CarteiraActivityTest {

    /**
     * Encodes a blank PNG of the given width and height 2 as Base64 without line breaks, so each
     * image's width shows which reply it came from.
     */
    static String png(int largura) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        Bitmap.createBitmap(largura, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, saida);
        return Base64.encodeToString(saida.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns the width of the image view's bitmap, or 0 while the view holds no drawable.
     */
    static int largura(View imagem) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) imagem).getDrawable();
        return d == null ? 0 : d.getBitmap().getWidth();
    }

    // Animation frames are paused (they would move the clock on by themselves, past the
    // countdown), so the screen's frames run only as the test moves the clock.
    static void esperar(BooleanSupplier condicao) {
        ServidorLocal.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condicao.getAsBoolean();
        });
    }

    @Test
    public void carteiraComFotoEQrCodeRenovadoAoFimDaContagem() throws Exception {
        ((Faap) RuntimeEnvironment.getApplication()).setReq(new Seguranca().Encrypt(C));
        ShadowChoreographer.setPaused(true);
        try (ServidorLocal servidor = new ServidorLocal()) {
            servidor.responder(NotasActivityTest.resposta(new JSONObject().put("Matricula", "123").put("Nome", "Ana").put("Curso", "Direito")
                    .put("Validade", "12/2025").put("Foto", png(3)).put("QrCode", png(5)).toString(), C.length()));
            ActivityController<CarteiraActivity> tela = Robolectric.buildActivity(CarteiraActivity.class).setup();
            View v = tela.get().getWindow().getDecorView();
            esperar(() -> v.findViewById(R.id.linearCarteira).getVisibility() == View.VISIBLE);
            assertEquals("Ana|123|Direito|12/2025|", textos(v, R.id.txtCarteiraNome, R.id.txtCarteiraMatricula, R.id.txtCarteiraCurso,
                    R.id.txtCarteiraValidade));
            assertEquals(3, largura(v.findViewById(R.id.imageViewAluno)));
            assertEquals(5, largura(v.findViewById(R.id.imageViewQrCodeCarteira)));

            // After 58 seconds the countdown has not ended, so no second request has gone out;
            // three more seconds pass its end, and the refresh brings the 7-wide code.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
            assertEquals(1, servidor.pedidos.size());
            servidor.responder(NotasActivityTest.resposta("{QrCode:'" + png(7) + "'}", C.length()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            esperar(() -> largura(v.findViewById(R.id.imageViewQrCodeCarteira)) == 7);
            assertEquals(2, servidor.pedidos.size());

            // Leaving while the next refresh is on its way: its reply starts no countdown.
            List<Runnable> tarefas = new ArrayList<>();
            // Background tasks are collected instead of run, so the next refresh can be held back
            // until after the screen is destroyed.
            ShadowPausedAsyncTask.overrideExecutor(tarefas::add);
            servidor.responder(NotasActivityTest.resposta("{QrCode:'" + png(9) + "'}", C.length()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            tela.destroy();
            // The held refresh runs after the screen is destroyed; another 61 seconds then bring
            // no fourth request and queue no further task.
            tarefas.remove(0).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(3, servidor.pedidos.size());
            assertTrue(tarefas.isEmpty());
        }
    }

    @Test
    public void recusaFechaOCarregando() throws Exception {
        try (ServidorLocal servidor = new ServidorLocal().responder("{\"isOk\":false}")) {
            Robolectric.buildActivity(CarteiraActivity.class).setup();
            // Two dialogs are expected: the loading one, which must have been dismissed, and a
            // second one for the refusal.
            ServidorLocal.esperar(() -> ShadowDialog.getShownDialogs().size() == 2);
            assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        }
    }
}
