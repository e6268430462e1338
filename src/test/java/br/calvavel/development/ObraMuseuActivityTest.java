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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ObraMuseuActivityTest {

    static ObraMuseuActivity abrir(String obra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObraMuseuActivity.class).putExtra("json", "{\"result\":" + obra + "}");
        return Robolectric.buildActivity(ObraMuseuActivity.class, intent).setup().get();
    }

    static String texto(ObraMuseuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int fundo(ObraMuseuActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void obraMostraTextosImagemEAudios() throws Exception {
        File imagem = File.createTempFile("obra", ".png");
        imagem.deleteOnExit();
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", imagem);
        for (String audio : new String[]{"http://localhost/pt.mp3", "http://localhost/en.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ObraMuseuActivity activity = abrir("{\"Titulo\":\"Abaporu\",\"TituloIngles\":\"The man who eats\",\"Texto\":\"Óleo sobre tela\",\"TextoIngles\":\"Oil on canvas\","
                + "\"Anexos\":[{\"Idioma\":\"\",\"Tipo\":\"imagem\",\"Descricao\":\"" + imagem.toURI() + "\"},"
                + "{\"Idioma\":\"pt\",\"Tipo\":\"audio\",\"Descricao\":\"http://localhost/pt.mp3\"},"
                + "{\"Idioma\":\"\",\"Tipo\":\"audio\",\"Descricao\":\"http://localhost/en.mp3\"}]}");

        assertEquals("Abaporu", texto(activity, R.id.tituloView));
        assertEquals("Óleo sobre tela", texto(activity, R.id.txtTextoPortugues));
        assertEquals("Oil on canvas", texto(activity, R.id.txtTextoIngles));
        for (int id : new int[]{R.id.imgMuseu, R.id.linearPlayerMuseuPt, R.id.linearPlayerMuseuEn, R.id.separadorIdioma, R.id.txtPortugues, R.id.txtIngles})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        BitmapDrawable foto = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgMuseu)).getDrawable();
        int largura = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(largura, foto.getBitmap().getWidth());
        assertEquals(largura / 2, foto.getBitmap().getHeight());

        // One language plays at a time; the button shows pause while its audio plays.
        activity.findViewById(R.id.btnExecPlayerPt).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, fundo(activity, R.id.btnExecPlayerPt));
        activity.findViewById(R.id.btnExecPlayerEn).performClick();
        assertTrue(activity.mediaPlayerIngles.isPlaying());
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, fundo(activity, R.id.btnExecPlayerPt));
        assertEquals(R.drawable.pause, fundo(activity, R.id.btnExecPlayerEn));
        activity.findViewById(R.id.btnExecPlayerEn).performClick();
        assertFalse(activity.mediaPlayerIngles.isPlaying());
    }

    @Test
    public void sensorDeProximidadeTrocaAltoFalante() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensores = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximidade = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximidade).setMaximumRange(5);
        shadowOf(sensores).addSensor(proximidade);
        ObraMuseuActivity activity = abrir("{\"Titulo\":\"Abaporu\",\"TituloIngles\":\"\",\"Texto\":\"Óleo sobre tela\",\"TextoIngles\":\"\",\"Anexos\":null}");
        assertEquals(View.GONE, activity.findViewById(R.id.txtIngles).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.separadorIdioma).getVisibility());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{0}).build());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        shadowOf(sensores).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximidade, new float[]{5}).build());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }
}
