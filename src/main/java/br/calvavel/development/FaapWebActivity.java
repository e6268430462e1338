/*
 * Hosts the app's main screen in a full-window WebView and connects that page to native features.
 * onCreate sets up the WebView, its insets and a local broadcast receiver. On a background thread
 * it checks the connection and then starts the version-expiry check, while the Firebase token
 * request decides whether device registration runs before the start page is loaded. A JavaScript
 * bridge lets the page open the QR scanner. onActivityResult turns a scanned code into a page
 * load, a museum artwork lookup or an event lookup. Each lookup's AsyncTask stores its key, pairs
 * and reply in shared fields, which the matching verificarResultado method reads back on the UI
 * thread.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.Constants;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.Utils.WakeLocker;
import br.calvavel.services.Authentication;
import br.calvavel.services.Event;
import br.calvavel.services.Museum;
import br.calvavel.services.Notification;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONObject;

/**
 * The activity that owns the WebView and, through the fields below, the state shared between its
 * background tasks and the UI-thread callbacks that handle their results.
 */
public class FaapWebActivity extends AppCompatActivity {
    public WebView mWebview;
    private ProgressDialog loadingDialog;
    /**
     * Filled from smartHome in onCreate; used as the start page, as the connectivity probe target
     * and as the replacement prefix for scanned artwork codes.
     */
    private String urlHome = null;
    private String urlAluno = null;
    /**
     * Set only by the background half of VerificarVersao and read afterwards by
     * EnviarAvisoExpiracao in onPostExecute, so it is read only after it has been written.
     */
    private boolean appExpirada = false;
    private String urlAlunoDomain = null;
    private String urlHomeDomain = null;
    private Intent browserIntent;
    private AppCompatActivity activity = this;
    /**
     * Raw reply from the last museum or event lookup, written on a background thread and parsed in
     * verificarResultado or verificarResultadoEvento.
     */
    String jsonRetorno = "";
    /**
     * Zero means success. Each lookup resets it to 0 before its request and sets it from the
     * exception type, and the result handlers branch on it.
     */
    int codigoInconsistencia = 0;
    /**
     * Created anew by each lookup; the same instance that encrypts the request must decrypt the
     * reply.
     */
    Seguranca security;
    /**
     * Starts as the hex key text and is then replaced by its SHA256 digest before encryption. The
     * result handler decrypts with this hashed value, so a second lookup started before the first
     * is handled overwrites it.
     */
    String sessionKey;
    /**
     * Derived from the unhashed hex key and passed to both Encrypt and Decrypt together with
     * sessionKey.
     */
    String pairs;
    /**
     * Firebase messaging token, set in the token callback before RegistrarDispositivoNoticias
     * sends it to the notification service.
     */
    String regId = "";

    /**
     * Collects JavaScript badge calls when the registration reply shows pending news or student
     * items.
     */
    public String jsComplemento = "";

    /**
     * Byte form of the home address, decoded with Utils.convertToString in onCreate and again when
     * a scanned code is checked against it.
     */
    public byte[] smartHome = {};

    private byte[] notasSmart = {};

    private byte[] alunosSmart = {};

    /**
     * Registered in onCreate for the action decoded from Constants.DISPLAY_MESSAGE_ACTION and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The wake lock is held only while onReceive runs, because it is released on the next
            // line.
            WakeLocker.acquire(getApplicationContext());

            WakeLocker.release();
        }
    };

    /**
     * Reads the isTab boolean resource; any failure, such as a missing resource, counts as not a
     * tablet.
     */
    private boolean isTablet() {
        try {
            return getResources().getBoolean(R.bool.isTab);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Stores the WebView's history in the same bundle so that CarregarWebView can restore it when
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebview.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebview.restoreState(savedInstanceState);
    }

    /**
     * Creates the WebView. JavaScript must be on for the injected onload script and the bridge to
     * work, and wide viewport with overview mode scales the page to the screen width.
     */
    private void SettingBrowserBehaivor() {
        mWebview = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.setHorizontalScrollBarEnabled(false);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.setWebChromeClient(new MyWebChromeClient(this));
    }

    /**
     * Replaces loadingDialog with a new indeterminate dialog. The result handlers dismiss
     * whichever dialog this field holds at that point.
     */
    public void DisplayLoading() {
        loadingDialog = ProgressDialog.show(this, "", "Carregando...", true);
    }

    /**
     * Hands the address to any app that handles ACTION_VIEW. EnviarAvisoExpiracao uses it to open
     * the store page.
     */
    public void OpenURLInBrowser(String url) {
        browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(browserIntent);
    }

    /**
     * Any exception thrown during setup goes to ErrorTratament.activityCloseMessageBox instead of
     * leaving a half-built screen.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            ActionBar actionbar = getActionBar();
            if (actionbar != null) {
                actionbar.hide();
            }

            Utils.createNotificationChannel(this);

            // Lifts StrictMode thread restrictions, so blocking calls made on the main thread are
            // not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // urlHome and urlHomeDomain come from the same bytes, and both are given to
            // MyWebViewClient.
            urlHome = Utils.convertToString(smartHome);
            urlAluno = Utils.convertToString(notasSmart);
            urlAlunoDomain = Utils.convertToString(alunosSmart);
            urlHomeDomain = Utils.convertToString(smartHome);
            super.onCreate(savedInstanceState);
            IntentFilter filtro = new IntentFilter(Utils.convertToString(Constants.DISPLAY_MESSAGE_ACTION));
            // From API 33 a runtime receiver must say whether other apps may reach it;
            // RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mHandleMessageReceiver, filtro, Context.RECEIVER_NOT_EXPORTED);
            else registerReceiver(mHandleMessageReceiver, filtro);
            SettingBrowserBehaivor();

            // The dialog has to exist before the next line, because MyWebViewClient receives this
            // instance and not the field.
            DisplayLoading();
            mWebview.setWebViewClient(new MyWebViewClient(this, loadingDialog, urlAluno, urlHome, urlAlunoDomain, urlHomeDomain));

            if(mWebview != null) {
                // Sets the WebView's top margin to the status bar height so the page starts below
                // it. Returning CONSUMED stops the insets from reaching child views. The
                // instanceof check skips the change when the layout params carry no margins.
                ViewCompat.setOnApplyWindowInsetsListener(mWebview, (view, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

                    if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        mlp.topMargin = insets.top;
                        view.setLayoutParams(mlp);
                    }

                    return WindowInsetsCompat.CONSUMED;
                });
            }

            // Passing false requests light status bar icons, which suit a dark bar.
            WindowInsetsControllerCompat windowInsetsControllerCompat =
                    ViewCompat.getWindowInsetsController(getWindow().getDecorView());
            if (windowInsetsControllerCompat != null) {
                windowInsetsControllerCompat.setAppearanceLightStatusBars(false);
            }

            // The probe blocks for up to 60 seconds per timeout, so it runs off the UI thread.
            // VerificarVersao is posted back to the UI thread because it starts an AsyncTask, and
            // only after the probe succeeds.
            new Thread(() -> {
                if (CheckIfInternetConnectionExists()){
                    runOnUiThread(this::VerificarVersao);
                }
            }).start();

            // The token callback decides how loading continues: with a non-empty token it
            // registers first and loads the page afterwards; on failure or an empty token it loads
            // straight away. Either way CarregarWebView runs exactly once.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                CarregarWebView(savedInstanceState);
                                return;
                            }

                            // Firebase registration token
                            String token = task.getResult();

                            if (token != null && !token.equals("")) {
                                regId = token;
                                RegistrarDispositivoNoticias(savedInstanceState);
                            } else {
                                CarregarWebView(savedInstanceState);
                            }
                        }
                    });
        } catch (Exception ex) {
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Shows the WebView and prepares the page bridge. A fresh start loads urlHome, while a
     * recreated activity restores the saved history instead.
     */
    private void CarregarWebView(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mWebview.loadUrl(urlHome);
        }

        // Until this runs the screen has no content view, because onCreate never sets one, so page
        // display waits for the token path to finish.
        setContentView(mWebview);

        if (savedInstanceState != null)
            mWebview.restoreState(savedInstanceState);

        // The bridge must be registered before the script below runs, because that script calls
        // onLoad on the bridge object.
        mWebview.addJavascriptInterface(new ObjectExtension(), "");
        // Wraps a window.onload handler in an immediately invoked function and runs it as a
        // javascript: URL, so the page tells native code when it has finished loading.
        String js =
                "javascript:(\n" +
                        "    function() { \n" +
                        "        window.onload = function() {\n" +
                        "            webviewScriptAPI.onLoad();\n" +
                        "        };\n" +
                        "    })()";

        mWebview.loadUrl(js);
    }

    /**
     * Sends the Firebase token to the notification service on a background thread and loads the
     * page in onPostExecute, whether or not registration succeeded.
     */
    private void RegistrarDispositivoNoticias(final Bundle savedInstanceState) {
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
            }


            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A blocking network call, which is why it sits in doInBackground.
                    String result = new Notification(activity).RegistrarServicoNotificacaoNoticias(regId, "ANDROID-FIREBASE");
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean status = json.getBoolean("");
                        if (status) {
                            // A badge count other than "0" appends a HabilitarBadge call naming
                            // the link to mark.
                            if (json.has("badgeNoticias") && !json.getString("badgeNoticias").equals("0")) {
                                jsComplemento += " HabilitarBadge(true,'linkNoticias'); ";
                            }
                            if (json.has("badgeAluno") && !json.getString("badgeAluno").equals("0"))
                                jsComplemento += " HabilitarBadge(true,'linkAluno'); ";

                            // Subscribes to the news topic only when Utils reports that this token
                            // is not yet registered, so repeat launches do not subscribe again.
                            if (!Utils.deviceRegistrado(activity, regId)) {
                                Utils.registerInNewsTopic(activity, regId, true);
                            }
                        } else {
                            json.has("Message");
                        }
                    } catch (Exception e) {
                    }
                    // Every path through this method leaves the code at 0, so parse and network
                    // errors here never block page loading.
                    codigoInconsistencia = 0;
                } catch (IOException ioe) {
                    codigoInconsistencia = 0;
                } catch (Exception e) {
                    codigoInconsistencia = 0;
                }
                return null;
            }

            // Runs on the UI thread after the background work, as CarregarWebView needs, because
            // it touches views.
            protected void onPostExecute(Void unused) {
                CarregarWebView(savedInstanceState);
            }
        }.execute();
    }

    /**
     * Asks the authentication service whether this installed version has expired and warns in
     * onPostExecute. Only called after the connectivity probe returns true.
     */
    private void VerificarVersao() {
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
            }


            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // versionName comes from the manifest. String.valueOf turns a null value into
                    // the text "null" rather than failing.
                    String versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    String result = new Authentication(activity).VerificarVersao(versionName, "ANDROID");
                    try {
                        JSONObject json = new JSONObject(result);
                        boolean status = json.getBoolean("");
                        if (status) {
                            Date dateAtual;
                            Date dateValidade;
                            String validade = json.getString("expirationDate");
                            // The value "-1" means no expiry date, and the date check is skipped.
                            if (!validade.equals("-1")) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                                // Formatting today and parsing it back drops the time of day, so
                                // the comparison works on calendar days only.
                                String dataAtual = dateFormat.format(new Date());
                                dateAtual = dateFormat.parse(dataAtual);
                                dateValidade = dateFormat.parse(validade);
                                // The app counts as expired on the expiry day itself as well as
                                // afterwards, because equality is tested besides before.
                                if (dateValidade.before(dateAtual) || dateValidade.compareTo(dateAtual) == 0) {
                                    appExpirada = true;
                                }
                            }
                        } else {
                            json.has("Message");
                        }
                    } catch (Exception e) {
                    }
                    // As in registration, every path ends with the code at 0, so
                    // EnviarAvisoExpiracao always takes its success branch here.
                    codigoInconsistencia = 0;
                } catch (IOException ioe) {
                    codigoInconsistencia = 0;
                } catch (Exception e) {
                    codigoInconsistencia = 0;
                }
                return null;
            }

            // Called on the UI thread, which is needed because EnviarAvisoExpiracao may build a
            // dialog.
            protected void onPostExecute(Void unused) {
                EnviarAvisoExpiracao();
            }
        }.execute();
    }

    /**
     * Shows a dialog only when appExpirada is set. The error branch sends NOT_OK to
     * tratarInconsitencia, whereas the lookup result handlers send it to alertarInconsistencia.
     */
    private void EnviarAvisoExpiracao() {
        if (codigoInconsistencia == 0) {
            if (appExpirada) {
                AlertDialog.Builder msgBox = new AlertDialog.Builder(this);
                msgBox.setTitle("Atualização necessária");
                msgBox.setCancelable(false);
                msgBox.setMessage("O aplicativo necessita ser atualizado. Você será redirecionado para o Play Store. Por favor, atualize-o.");
                // The dialog cannot be cancelled, so this button is the only way out: it opens the
                // store page and then ends the process.
                msgBox.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        ((FaapWebActivity) activity).OpenURLInBrowser("https://play.google.com/store/apps/details?id=br.faap.development&hl=pt-BR");
                        // Ends the whole process, not just this activity, so the expired version
                        // cannot be used after the dialog.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                msgBox.show();
            }
        } else {
            if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
                    || codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
                    || codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA
                    || codigoInconsistencia == CodigosInconsistencia.NOT_OK) {

                ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
            }else {
                ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
            }
        }
    }

    /**
     * Probes urlHome with a GET and returns true only for HTTP 200 with a non-empty header value.
     * Every other outcome, including IOException, shows a closing dialog and returns false.
     */
    private boolean CheckIfInternetConnectionExists() {
        URL urlObj;
        try {
            urlObj = new URL(urlHome);
            // Uses urlHome as a URL, so a malformed value throws MalformedURLException, an
            // IOException, and takes the failure branch.
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setRequestMethod("GET");

            // Reading a header makes the connection and runs the request, so timeouts and network
            // errors surface here as IOException.
            String host = urlConnection.getHeaderField("");

            int code = urlConnection.getResponseCode();
            urlConnection.disconnect();
            if (code == 200) {
                if (host != null && !host.isEmpty()) {
                    return true;
                }
            }

            // Runs on the probe thread, so the dialog is posted to the UI thread.
            runOnUiThread(() -> AppCloseMessageBox("Não foi possivel estabelecer conexão com a internet, por favor verifique sua disponibilidade de rede e tente novamente.", "Falha de conexão."));
            return false;
        } catch (IOException e) {
            runOnUiThread(() -> AppCloseMessageBox("Não foi possivel estabelecer conexão com a internet, por favor verifique sua disponibilidade de rede e tente novamente.", "Falha de conexão."));
            return false;
        }
    }

    /**
     * Builds a non-cancellable dialog whose only button ends the process.
     */
    private void AppCloseMessageBox(String message, String title) {
        AlertDialog.Builder msgBox = new AlertDialog.Builder(this);
        msgBox.setTitle(title);
        msgBox.setCancelable(false);
        msgBox.setMessage(message);
        msgBox.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        msgBox.show();
    }

    /**
     * Inflates the menu but returns false, so it is never shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return false;
    }

    /**
     * Methods marked JavascriptInterface can be called from page scripts. WebView runs these calls
     * on its own background thread, not the UI thread.
     */
    final class ObjectExtension {
        public ObjectExtension() {
        }

        @JavascriptInterface
        public void onLoad() {
        }

        /**
         * Page-side entry for scanning an artwork code. The request code tells onActivityResult
         * which flow to follow.
         */
        @JavascriptInterface
        public void lerQrCode() {
            lerQrCode(RC_BARCODE_CAPTURE);
        }

        @JavascriptInterface
        public void lerQrCodeEvento() {
            lerQrCode(RC_BARCODE_CAPTURE_EVENT);
        }

        /**
         * Posts to the UI thread because the bridge call arrives on a WebView thread and starting
         * an activity belongs on the UI thread.
         */
        private void lerQrCode(final int requestCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(new Intent(activity, QrCodeActivity.class), requestCode);
                }
            });
        }
    }

    /**
     * Handles two sources: request code 1 from the artwork and event detail screens, and the two
     * scanner request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen can ask to go back home, which reloads urlHome, or to close, which
        // finishes this activity.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("HOME")) {
                    mWebview.loadUrl(urlHome);
                } else if (data.hasExtra("CLOSE")) {
                    finish();
                }
            }
        }


        // RESULT_OK (-1) from the scanner only carries the camera-permission signal. A decoded
        // code arrives with CommonStatusCodes.SUCCESS, which is 0, the same value as
        // RESULT_CANCELED.
        if (requestCode == RC_BARCODE_CAPTURE || requestCode == RC_BARCODE_CAPTURE_EVENT) { //QrCode
            if (resultCode == RESULT_OK) {
                // Offers to open this app's system settings page so the user can allow camera
                // access. Cancelar just closes the dialog.
                if (data.hasExtra("APP_PERMISSION")) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setMessage("Para ler o QRCode é necessário permitir o acesso à câmera.")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("Cancelar", null).create();
                    alertDialog.show();
                }
            } else if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The decoded barcode is read from the Barcode extra; displayValue holds its
                    // text.
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    String strQrCode = barcode.displayValue;
                    if (requestCode == RC_BARCODE_CAPTURE) {
                        // An artwork code must start with the decoded home prefix, compared
                        // without regard to case. If urlHome differs from that prefix, the prefix
                        // is swapped for urlHome before the address is used.
                        String strQrCodeOriginal = Utils.convertToString(smartHome);

                        if (strQrCode.toUpperCase().startsWith(strQrCodeOriginal.toUpperCase())) {
                            if (!urlHome.equals(strQrCodeOriginal)) {
                                strQrCode = strQrCode.replace(strQrCodeOriginal, urlHome);
                            }

                            // The marker must appear after position 0, so a code that is only the
                            // marker does not count; such an address is loaded straight into the
                            // WebView.
                            if (strQrCode.indexOf("?id=web") > 0) {
                                mWebview.loadUrl(strQrCode);
                            } else if (strQrCode.contains("obra_")) {
                                // Keeps the text from "obra_" on and strips ".html" and "obra_".
                                // For example, a code ending in obra_42.html yields the artwork id
                                // 42.
                                String post = strQrCode.substring(strQrCode.indexOf("obra_")).replace(".html", "").replace("obra_", "");
                                obterInfo(post);
                            } else {
                                Utils.showMessageBox(this, "", "QR Code inválido.");
                            }
                        } else {
                            Utils.showMessageBox(this, "", "QR Code inválido.");
                        }
                    } else if (requestCode == RC_BARCODE_CAPTURE_EVENT) {
                        // Event codes carry a fixed prefix followed by the id. For example, the
                        // prefix followed by 17 yields 17 and passes the integer check, while the
                        // prefix followed by abc is rejected as invalid.
                        if (strQrCode.startsWith("faap_eventos_")) {
                            String idEvento = strQrCode.replace("faap_eventos_", "");
                            try {
                                Integer.parseInt(idEvento);
                            } catch (Exception ex) {
                                Utils.showMessageBox(this, "", "QR Code inválido.");
                                return;
                            }
                            consultarEvento(idEvento);
                        } else {
                            Utils.showMessageBox(this, "", "QR Code inválido.");
                        }
                    }

                }
            } else {
                // Reached only for result codes other than -1 and 0, so a cancelled scan shows
                // nothing and any other code shows the toast.
                if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
                    CharSequence text = "Desculpe, não foi possível ler o QRCode.";
                    int duration = Toast.LENGTH_LONG;
                    Toast.makeText(this, text, duration).show();
                }
            }
        }
    }

    /**
     * Looks up an artwork by id: it derives a date-based key, encrypts the id, queries the museum
     * service in the background and hands the reply to verificarResultado.
     */
    public void obterInfo(final String idObra) {
        try {
            security = new Seguranca();

            new AsyncTask<Void, Void, Void>() {
                protected void onPreExecute() {
                    // estado de "Carregando" no status bar ativado
                    setProgressBarIndeterminateVisibility(true); // ligar indicador de progresso
                    // Replaces loadingDialog with a new dialog, which verificarResultado later
                    // dismisses.
                    DisplayLoading();
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    // Reset before each request so that an error from an earlier lookup does not
                    // affect this one.
                    codigoInconsistencia = 0;
                    try {
                        byte[] formatBytes = new byte[]{};
                        byte[] suffixBytes = new byte[]{};
                        SimpleDateFormat dateFormat = new SimpleDateFormat(Utils.convertToString(formatBytes));
                        String dataAtual = dateFormat.format(new Date());

                        String texto = activity.getApplicationContext().getPackageName().toUpperCase();
                        // The key text joins the date, the upper-cased package name and a suffix
                        // with dots, and is then turned into hex. The pairs come from this
                        // unhashed form.
                        sessionKey = Utils.convertToHex(dataAtual + "." + texto + "." + Utils.convertToString(suffixBytes));
                        pairs = Utils.getPairs(sessionKey);

                        // The salt is derived from the same date text as the key and is sent with
                        // the request.
                        String salt = Utils.sendData(dataAtual);
                        // Hashing has to come after getPairs, because the pairs are derived from
                        // the unhashed key.
                        sessionKey = Seguranca.SHA256(sessionKey, sessionKey.length());
                        String encryptedInfo = security.Encrypt(idObra, sessionKey, pairs);
                        Museum museum = new Museum(activity);
                        jsonRetorno = museum.obterInfo(encryptedInfo, salt);
                    } catch (IOException e) {
                        // Network failures map to SEM_CONEXAO and any other failure to NOT_OK; the
                        // result handler picks the user message from this code.
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception e) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }
                    return null;
                }

                protected void onPostExecute(Void unused) {
                    verificarResultado();
                }
            }.execute();
        } catch (Exception ex) {
            // interromper o programa em caso de erro
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Runs on the UI thread after obterInfo's background work. It decrypts a non-empty result with
     * the stored key and pairs and opens the artwork screen. An empty result means not found, and
     * a false status gives a generic failure message.
     */
    public void verificarResultado() {
        try {
            // Dismisses the dialog before any branch, so it closes on success, on error and on a
            // bad reply alike.
            loadingDialog.dismiss();
            setProgressBarIndeterminateVisibility(false); // desligar indicador de progresso
            if (codigoInconsistencia == 0) {
                JSONObject json = new JSONObject(jsonRetorno);
                boolean status = json.getBoolean("");
                if (status) {
                    String jsonEnc = json.getString("result");
                    // An empty encrypted result means no artwork matched the scanned id.
                    if (!jsonEnc.isEmpty())
                    {
                        String jsonDec = security.Decrypt(jsonEnc, sessionKey, pairs);

                        Intent intent = new Intent(this, ObraMuseuActivity.class);
                        intent.putExtra("json", jsonDec);
                        // Started with request code 1 so that its HOME or CLOSE reply reaches the
                        // first block of onActivityResult.
                        startActivityForResult(intent, 1);
                    } else {
                        Utils.showMessageBox(this, "", "QR Code não localizado.");
                    }
                } else {
                    Utils.showMessageBox(this, "", "Não foi possível efetuar a operação.");
                }
            } else {
                // Connection, closing-record and invalid-session codes go to tratarInconsitencia;
                // any other code, including NOT_OK, goes to alertarInconsistencia.
                if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
                        || codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
                        || codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA) {
                    ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
                } else {
                    ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
                }
            }

        } catch (Exception ex) {
            // interromper o programa em caso de erro
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Same key, salt and encryption sequence as obterInfo, but it queries the event service and
     * continues in verificarResultadoEvento.
     */
    public void consultarEvento(final String idEvento) {
        try {
            security = new Seguranca();

            new AsyncTask<Void, Void, Void>() {
                protected void onPreExecute() {
                    // estado de "Carregando" no status bar ativado
                    setProgressBarIndeterminateVisibility(true); // ligar indicador de progresso
                    DisplayLoading();
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    // Reset before each request, as in obterInfo.
                    codigoInconsistencia = 0;
                    try {
                        byte[] formatBytes = new byte[]{};
                        byte[] suffixBytes = new byte[]{};
                        SimpleDateFormat dateFormat = new SimpleDateFormat(Utils.convertToString(formatBytes));
                        String dataAtual = dateFormat.format(new Date());

                        String texto = activity.getApplicationContext().getPackageName().toUpperCase();
                        sessionKey = Utils.convertToHex(dataAtual + "." + texto + "." + Utils.convertToString(suffixBytes));
                        pairs = Utils.getPairs(sessionKey);

                        String salt = Utils.sendData(dataAtual);
                        // Hashing follows getPairs here too, because the pairs come from the
                        // unhashed key.
                        sessionKey = Seguranca.SHA256(sessionKey, sessionKey.length());
                        String encryptedInfo = security.Encrypt(idEvento, sessionKey, pairs);
                        Event eventos = new Event(activity);
                        // The reply is stored in the same jsonRetorno field as artwork lookups, so
                        // the two kinds of lookup share this state.
                        jsonRetorno = eventos.obterInfo(encryptedInfo, salt);
                    } catch (IOException e) {
                        codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
                    } catch (Exception e) {
                        codigoInconsistencia = CodigosInconsistencia.NOT_OK;
                    }
                    return null;
                }

                protected void onPostExecute(Void unused) {
                    verificarResultadoEvento();
                }
            }.execute();
        } catch (Exception ex) {
            // interromper o programa em caso de erro
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Mirrors verificarResultado but opens the attendance confirmation screen with the decrypted
     * event data. Any parse or decrypt exception ends in the closing dialog.
     */
    public void verificarResultadoEvento() {
        try {
            loadingDialog.dismiss();
            setProgressBarIndeterminateVisibility(false); // desligar indicador de progresso
            if (codigoInconsistencia == 0) {
                JSONObject json = new JSONObject(jsonRetorno);
                boolean status = json.getBoolean("");
                if (status) {
                    // An empty result means the service found no event for the id.
                    String jsonEnc = json.getString("result");
                    if (!jsonEnc.isEmpty())
                    {
                        String jsonDec = security.Decrypt(jsonEnc, sessionKey, pairs);

                        // Started with request code 1, so this screen's HOME or CLOSE reply is
                        // handled like the artwork screen's.
                        Intent intent = new Intent(this, ConfirmarPresencaActivity.class);
                        intent.putExtra("json", jsonDec);
                        intent.putExtra("tipoUsuario", "");
                        startActivityForResult(intent, 1);
                    } else {
                        Utils.showMessageBox(this, "", "Evento não localizado.");
                    }
                } else {
                    Utils.showMessageBox(this, "", "Não foi possível efetuar a operação.");
                }
            } else {
                // Sends the same error codes to the same two handlers as verificarResultado.
                if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO
                        || codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR
                        || codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA) {
                    ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
                } else {
                    ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
                }
            }

        } catch (Exception ex) {
            // interromper o programa em caso de erro
            ErrorTratament.activityCloseMessageBox(this);
        }
    }

    /**
     * Unregisters the receiver added in onCreate. Exceptions are swallowed, so a receiver that was
     * never registered, for example because onCreate failed early, does not stop destruction.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(mHandleMessageReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Passing true clears the disk cache as well as the memory cache each time the activity
        // leaves the screen.
        mWebview.clearCache(true);
        super.onStop();
    }

    /**
     * Pauses the WebView's JavaScript timers and media with the activity; the null check covers a
     * failure before the WebView was created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWebview != null) mWebview.onPause();
    }

    /**
     * Resumes the WebView paused in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebview != null) mWebview.onResume();
    }

    /**
     * Request codes for the two scanner flows, passed to startActivityForResult by the bridge and
     * matched in onActivityResult.
     */
    public static final int RC_BARCODE_CAPTURE = 9001;
    public static final int RC_BARCODE_CAPTURE_EVENT = 9002;
}
