package br.calvavel.development;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import br.calvavel.ServidorLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: Robolectric plays the device and opens the app from its launcher entry, a
 * local server plays the services server; prints what the screen shows.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void iniciar() throws Exception {
        try (ServidorLocal servidor = new ServidorLocal()) {
            servidor.responder("{\"\":true,\"badgeNoticias\":\"0\",\"badgeAluno\":\"0\"}");
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> tela = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            FaapWebActivity activity = (FaapWebActivity) Robolectric.buildActivity(tela, launcher).setup().get();
            // The connection check runs on its own thread and shows its answer in a dialog.
            ServidorLocal.esperar(() -> shadowOf(activity.mWebview).getLastLoadedUrl() != null && ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("Screen: " + tela.getSimpleName());
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage());
            System.out.println("Web view: " + shadowOf(activity.mWebview).getLastLoadedUrl()
                    + " (" + shadowOf(activity.mWebview).getWebViewClient().getClass().getSimpleName() + ")");
            System.out.println("Services asked: " + servidor.pedidos.size());
        }
    }
}
