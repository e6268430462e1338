/*
 * Starts the messaging service with two intents, as if two messages had arrived. A data-only
 * message posts no notification. A message with a notification title and body posts one whose tap
 * intent targets FaapWebActivity.
 */
package br.calvavel.development.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import br.calvavel.development.FaapWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaapMessasingServiceTest {

    @Test
    public void mensagemComNotificacaoAbreTelaInicial() {
        Application app = RuntimeEnvironment.getApplication();
        // On newer SDKs posting needs POST_NOTIFICATIONS; without the grant there would be no
        // notification to read.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        receber(new Intent().putExtra("from", "x").putExtra("id", "7"));
        // A message carrying only data ("id" 7) leaves the notification list empty.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        receber(new Intent().putExtra("from", "x").putExtra("notification.title", "Aviso").putExtra("notification.body", "Prova amanhã"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Aviso", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Prova amanhã", n.extras.getString(Notification.EXTRA_TEXT));
        // The PendingIntent's saved intent shows which screen a tap opens.
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FaapWebActivity.class.getName(), abre.getComponent().getClassName());
    }

    static void receber(Intent intent) {
        // Creates the service and delivers the intent through startCommand with flags 0 and start
        // id 1, the way a started service receives it.
        Robolectric.buildService(FaapMessasingService.class, intent).create().startCommand(0, 1);
    }
}
