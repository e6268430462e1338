/*
 * Tests the museum piece screen, built from a json extra wrapped as {"result": ...}. It covers
 * titles and texts in two languages, an image downloaded from a local HTTP server, two audio
 * players, and the proximity sensor that switches the audio mode. The first test holds back the
 * image response until it has seen the screen open without media, then checks image sizing, player
 * switching and release on destroy. The second test checks that near and far readings change the
 * audio mode and the speaker.
 */
package br.calvavel.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.calvavel.ServidorLocal;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ObraMuseuActivityTest {

    static ActivityController<ObraMuseuActivity> abrir(String obra) {
        // The piece is wrapped under the result field before it is passed as the json extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObraMuseuActivity.class).putExtra("json", "{\"result\":" + obra + "}");
        return Robolectric.buildActivity(ObraMuseuActivity.class, intent).setup();
    }

    static String texto(ObraMuseuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int fundo(ObraMuseuActivity activity, int id) {
        // The resource id the background drawable was created from, which tells the play and pause
        // icons apart.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void obraMostraTextosImagemEAudios() throws Exception {
        // The image and the audios come over the network (the image once let through, the audios
        // after a second); the screen opens without waiting for them.
        CompletableFuture<Void> liberar = new CompletableFuture<>();
        // Port 0 takes a free port on the loopback address, which is read back for the image URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", t -> {
            liberar.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
            t.sendResponseHeaders(200, 0);
            // A 4x2 image, which the screen scales to the display width while keeping the 2:1
            // ratio, as asserted below.
            ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", t.getResponseBody());
            t.close();
        });
        http.start();
        for (String audio : new String[]{"http://localhost/pt.mp3", "http://localhost/en.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(150000, 1000));
        // Three attachments: the image and two audios, one of them tagged pt.
        ActivityController<ObraMuseuActivity> tela = abrir("{\"Titulo\":\"Abaporu\",\"TituloIngles\":\"The man who eats\",\"Texto\":\"Óleo sobre tela\",\"TextoIngles\":\"Oil on canvas\","
                + "\"Anexos\":[{\"Idioma\":\"\",\"Tipo\":\"imagem\",\"Descricao\":\"http://localhost:" + http.getAddress().getPort() + "/obra.png\"},"
                + "{\"Idioma\":\"pt\",\"Tipo\":\"audio\",\"Descricao\":\"http://localhost/pt.mp3\"},"
                + "{\"Idioma\":\"\",\"Tipo\":\"audio\",\"Descricao\":\"http://localhost/en.mp3\"}]}");
        ObraMuseuActivity activity = tela.get();
        // No media view is visible before the image is released and the players are prepared.
        for (int id : new int[]{R.id.imgMuseu, R.id.linearPlayerMuseuPt, R.id.linearPlayerMuseuEn})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        liberar.complete(null);
        // Advancing the main looper by one second lets the 1000 ms preparation delay expire.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ServidorLocal.esperar(() -> activity.findViewById(R.id.imgMuseu).getVisibility() == View.VISIBLE);
        http.stop(0);

        assertEquals("Abaporu", texto(activity, R.id.tituloView));
        assertEquals("Óleo sobre tela", texto(activity, R.id.txtTextoPortugues));
        assertEquals("Oil on canvas", texto(activity, R.id.txtTextoIngles));
        for (int id : new int[]{R.id.imgMuseu, R.id.linearPlayerMuseuPt, R.id.linearPlayerMuseuEn, R.id.separadorIdioma, R.id.txtPortugues, R.id.txtIngles})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        BitmapDrawable foto = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgMuseu)).getDrawable();
        int largura = activity.getResources().getDisplayMetrics().widthPixels;
        // A display W pixels wide gives a W by W/2 bitmap.
        assertEquals(largura, foto.getBitmap().getWidth());
        assertEquals(largura / 2, foto.getBitmap().getHeight());

        // One language plays at a time; the button shows pause while its audio plays.
        activity.findViewById(R.id.btnExecPlayerPt).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, fundo(activity, R.id.btnExecPlayerPt));
        // Pressing the other language's button stops the first player and resets its icon to play.
        activity.findViewById(R.id.btnExecPlayerEn).performClick();
        assertTrue(activity.mediaPlayerIngles.isPlaying());
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, fundo(activity, R.id.btnExecPlayerPt));
        assertEquals(R.drawable.pause, fundo(activity, R.id.btnExecPlayerEn));
        activity.findViewById(R.id.btnExecPlayerEn).performClick();
        assertFalse(activity.mediaPlayerIngles.isPlaying());
        // The seek bars span the whole audio, in seconds.
        for (int id : new int[]{R.id.seekBarPortuguesePlayer, R.id.seekBarEnglishPlayer})
            assertEquals(150, ((SeekBar) activity.findViewById(id)).getMax());

        // Leaving the screen releases both players; their seek bar updates stop with them (a released
        // player throws, as on a device).
        MediaPlayer[] players = {activity.mediaPlayer, activity.mediaPlayerIngles};
        for (MediaPlayer p : players)
            shadowOf(p).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tela.pause().stop().destroy();
        // Two seconds of looper time let any scheduled seek bar updates run after destroy.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (MediaPlayer p : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    @Test
    public void sensorDeProximidadeTrocaAltoFalante() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximidade = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 counts as near and a reading of 5 as far.
        shadowOf(proximidade).setMaximumRange(5);
        shadowOf(sensores).addSensor(proximidade);
        // With no English text, the English label and the separator stay hidden; Anexos is null,
        // so no media is set up.
        ObraMuseuActivity activity = abrir("{\"Titulo\":\"Abaporu\",\"TituloIngles\":\"\",\"Texto\":\"Óleo sobre tela\",\"TextoIngles\":\"\",\"Anexos\":null}").get();
        assertEquals(View.GONE, activity.findViewById(R.id.txtIngles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.separadorIdioma).getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A near reading selects communication mode with the speaker off.
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{0}).build());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        // A far reading restores normal mode with the speaker on.
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{5}).build());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }
}
