/*
 * Shows the student identification card. A background request fetches the card, decrypts its
 * result and fills the name, registration, course, validity, photo and QR code. When a QR code is
 * present, a one-minute countdown drains a progress bar. When the countdown finishes, a new QR
 * code is requested, and its arrival restarts the countdown, so the code keeps refreshing until
 * the activity is destroyed. Each background task writes retorno and codigoInconsistencia, and its
 * onPostExecute reads them on the UI thread. A code of 0 means success, and any other code is
 * handed to ErrorTratament.
 */
package br.calvavel.development;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.calvavel.Utils.Constants.CodigosInconsistencia;
import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Faap;
import br.calvavel.Utils.Utils;
import br.calvavel.services.Student;

import java.io.IOException;

import org.json.JSONObject;

public class CarteiraActivity extends Activity {

	Activity activity = this;
	TextView textViewNome, textViewMatricula, textViewCurso, textViewValidade;
	ImageView imageViewFoto, imageViewQrCode;	
	LinearLayout linear;
    ProgressBar progressBarView;
    CountDownTimer countDownTimer;
    int myProgress = 0;
    /**
     * endTime starts at 250, which is the secondary progress set on the first load. fn_countdown
     * then sets it to 600, which serves as the bar's maximum and as the countdown length in 100 ms
     * ticks.
     */
    int progress, endTime = 250;
	private ProgressDialog pd;
	
	/**
	 * Shared with the background tasks. retorno holds the raw response, then the encrypted result,
	 * then the decrypted JSON. codigoInconsistencia is 0 on success or one of the
	 * CodigosInconsistencia values.
	 */
	int codigoInconsistencia;
	String retorno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// This must come before setContentView. It gives the title bar the spinner that is
			// switched on and off around each request.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			setContentView(R.layout.legacy_activity_carteira);

			ActionBar actionBar = getActionBar();
			if (actionBar != null) actionBar.setHomeButtonEnabled(true);

			// The dialog stays up until loadData dismisses it after the first request.
			DisplayLoading();
			
			TextView textView = (TextView) findViewById(R.id.tituloView);
			textView.setText("Carteira de Identificação");

			textViewNome = (TextView) findViewById(R.id.txtCarteiraNome);
			textViewMatricula = (TextView) findViewById(R.id.txtCarteiraMatricula);
			textViewCurso = (TextView) findViewById(R.id.txtCarteiraCurso);
			textViewValidade = (TextView) findViewById(R.id.txtCarteiraValidade);
			imageViewFoto = (ImageView) findViewById(R.id.imageViewAluno);
			imageViewQrCode = (ImageView) findViewById(R.id.imageViewQrCodeCarteira);
			linear = (LinearLayout) findViewById(R.id.linearCarteira);

			setProgressBarIndeterminateVisibility(false);

			// Started last, because loadData writes to the views looked up above.
			pesquisarCarteira();

		} catch (Exception ex) {
			// Any failure while building the screen, including a missing view, ends in
			// ErrorTratament.activityCloseMessageBox.
			ErrorTratament.activityCloseMessageBox(this);
		}
	}
	
	public void DisplayLoading(){
		pd = ProgressDialog.show(this, "", "Carregando...",true);
	}

	private void pesquisarCarteira() {
		AsyncTask<Void, Void, Void> taskTimeline = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {setProgressBarIndeterminateVisibility(true);}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Student carteira = new Student(activity);
					
					// A network failure surfaces as IOException and becomes SEM_CONEXAO below. Any
					// other exception, including a JSON parse error, becomes NOT_OK.
					retorno = carteira.Carteira();
					
					// The server can answer with the bare text INVALID_SESSION instead of JSON, so
					// that is checked before parsing.
					if (retorno.equals("INVALID_SESSION")) {
						
						codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
					
					} else {
						
						JSONObject jsonObject = new JSONObject(retorno);
						
						if (jsonObject.getBoolean("isOk")) {
							
							retorno = jsonObject.getString("result");
							
							// isOk true with an empty result means there is no card, which becomes
							// SEM_REGISTROS_FECHAR.
							if (!retorno.isEmpty()) {
								
								Seguranca criptografia = new Seguranca();
								
								// Both the vector and the key derive from the application's getReq
								// value after it is decrypted. The vector comes from
								// Utils.getChars, and the key from SHA256 over that value with its
								// full length. So chaveEncript must be computed first.
								String chaveEncript = criptografia.Decrypt(((Faap)activity.getApplication()).getReq());

								String vector = Utils.getChars(chaveEncript);
								
								String key = Seguranca.SHA256(chaveEncript, chaveEncript.length());
								
								// On success retorno is replaced by the decrypted text, which
								// loadData parses as the card JSON.
								retorno = criptografia.Decrypt(retorno, key, vector);
								
								codigoInconsistencia = 0;
							
							} else {
								
								codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
							
							}
						
						} else {
							//invalid session
							if (jsonObject.has("result") && jsonObject.getString("result").equals("INVALID_SESSION")) {
								
								codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
							
							} else {
								
								codigoInconsistencia = CodigosInconsistencia.NOT_OK;
							}
						}
					}
				} catch (IOException ex) {
					
					codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
				
				} catch (Exception ex) {
					
					codigoInconsistencia = CodigosInconsistencia.NOT_OK;

				}
				return null;
			}

			// Runs on the UI thread after doInBackground, so the fields written there are visible
			// to loadData.
			@Override
			protected void onPostExecute(Void result) {if (isDestroyed()) return;setProgressBarIndeterminateVisibility(false);loadData();}
		};

		taskTimeline.execute();
	}

	private void loadData () {
		// The loading dialog opened in onCreate is dismissed whatever the outcome.
		pd.dismiss();
		if (codigoInconsistencia == 0) {
			try {
				// Each getString throws if its key is absent, and the catch below then calls
				// activityCloseMessageBox.
				JSONObject jsonObject = new JSONObject(retorno);

				textViewMatricula.setText(jsonObject.getString("Matricula"));
				textViewNome.setText(jsonObject.getString("Nome"));
				textViewCurso.setText(jsonObject.getString("Curso"));
				textViewValidade.setText(jsonObject.getString("Validade"));

				// The photo is skipped when the field is empty or holds the text null, leaving the
				// layout's own image.
				if (!(jsonObject.getString("Foto").isEmpty()) &&
					!"null".equals(jsonObject.getString("Foto"))) {

					byte[] decodedString = Base64.decode(jsonObject.getString("Foto"), Base64.DEFAULT);

					// Bytes that BitmapFactory cannot decode give a null bitmap, which leaves the
					// view without an image.
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					imageViewFoto.setImageBitmap(bitmap);
				}
				
				if (!jsonObject.getString("QrCode").isEmpty()) {

					byte[] decodedString = Base64.decode(jsonObject.getString("QrCode"), Base64.DEFAULT);

					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					imageViewQrCode.setImageBitmap(bitmap);

					// The progress bar is looked up only here. setProgress and loadQrCodeData use
					// it, and they run only after this branch has started the countdown.
					progressBarView = (ProgressBar) findViewById(R.id.view_progress_bar);

					progressBarView.setSecondaryProgress(endTime);

					fn_countdown();
				
				} else {
					// Without a QR code no countdown starts, so no refresh ever happens.
					imageViewQrCode.setVisibility(View.INVISIBLE);
				}

				// The card container becomes visible only after every field has been filled.
				linear.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				ErrorTratament.activityCloseMessageBox(this);
			}
		} else {
			// These four codes go to tratarInconsitencia, and any other nonzero code goes to
			// alertarInconsistencia.
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO ||
					codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR ||
					codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA ||
					codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
			ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
		} else {
			ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
		}

		}
	}

	/**
	 * Starts or restarts the countdown that drives the bar and triggers the QR refresh. It is
	 * called from loadData and again from loadQrCodeData after each new code.
	 */
	private void fn_countdown(){

		myProgress = 0;

		try {
			// On the first call there is no timer yet, and the empty catch lets that pass. On
			// later calls the old timer is stopped, so two never tick together.
			countDownTimer.cancel();
		} catch (Exception e) {

		}

		progress = 10;

		endTime = 600;

		// The countdown runs endTime*100 = 60000 ms and ticks every 100 ms, about 600 ticks. Each
		// tick animates the bar toward 600 minus progress: 590 on the first tick, 589 on the next,
		// falling to zero near the end of the minute.
		countDownTimer = new CountDownTimer(endTime*100,100) {

			@Override
			public void onTick(long millisUntilFinished) {

				setProgress(progress,endTime);

				progress++;

				int seconds = (int) (millisUntilFinished / 1000) % 60 ;
				long minutes = ((millisUntilFinished / (1000*60)) % 60);
				long hours   = ((millisUntilFinished / (1000*60*60)) % 24);
			}

			@Override
			public void onFinish() {
				// One last bar update, then a new QR code is requested. Its result restarts this
				// countdown through loadQrCodeData.
				setProgress(progress,endTime);

				carregarQrCode();
			}
		}.start();
	}

	/**
	 * Uses the same response checks, decryption steps and error codes as pesquisarCarteira, but
	 * calls QrCodeCarteira and hands the result to loadQrCodeData.
	 */
	private void carregarQrCode() {
		AsyncTask<Void, Void, Void> taskTimeline = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {setProgressBarIndeterminateVisibility(true);}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Student carteira = new Student(activity);
					
					// This overwrites the shared retorno and codigoInconsistencia. The card fields
					// already on screen are not touched.
					retorno = carteira.QrCodeCarteira();
					
					if (retorno.equals("INVALID_SESSION")) {
						
						codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
					
					} else {
						
						JSONObject jsonObject = new JSONObject(retorno);
						
						if (jsonObject.getBoolean("isOk")) {
							
							retorno = jsonObject.getString("result");
							
							if (!retorno.isEmpty()) {
								
								Seguranca criptografia = new Seguranca();
								
								String chaveEncript = criptografia.Decrypt(((Faap)activity.getApplication()).getReq());

								String vector = Utils.getChars(chaveEncript);
								
								String key = Seguranca.SHA256(chaveEncript, chaveEncript.length());
								
								retorno = criptografia.Decrypt(retorno, key, vector);
								
								codigoInconsistencia = 0;
							
							} else {
								
								codigoInconsistencia = CodigosInconsistencia.SEM_REGISTROS_FECHAR;
							
							}
						
						} else {
							//invalid session
							if (jsonObject.has("result") && jsonObject.getString("result").equals("INVALID_SESSION")) {
								
								codigoInconsistencia = CodigosInconsistencia.SESSAO_INVALIDA;
							
							} else {
								
								codigoInconsistencia = CodigosInconsistencia.NOT_OK;
							}
						}
					}
				} catch (IOException ex) {
					
					codigoInconsistencia = CodigosInconsistencia.SEM_CONEXAO;
				
				} catch (Exception ex) {
					
					codigoInconsistencia = CodigosInconsistencia.NOT_OK;

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {if (isDestroyed()) return;setProgressBarIndeterminateVisibility(false);loadQrCodeData();}
		};

		taskTimeline.execute();
	}

	/**
	 * Replaces only the QR image and restarts the countdown. When QrCode is empty, it keeps the
	 * old image and starts no new countdown, so the refresh loop ends there.
	 */
	private void loadQrCodeData() {
		if (codigoInconsistencia == 0) {
			try {

				JSONObject jsonObject = new JSONObject(retorno);

				if (!jsonObject.getString("QrCode").isEmpty()) {

					byte[] decodedString = Base64.decode(jsonObject.getString("QrCode"), Base64.DEFAULT);

					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					imageViewQrCode.setImageBitmap(bitmap);

					// By now endTime is 600. setProgress clears this secondary progress again on
					// the next tick.
					progressBarView.setSecondaryProgress(endTime);

					fn_countdown();
				}

			} catch (Exception e) {
				ErrorTratament.activityCloseMessageBox(this);
			}
		} else {
			if (codigoInconsistencia == CodigosInconsistencia.SEM_CONEXAO ||
					codigoInconsistencia == CodigosInconsistencia.SEM_REGISTROS_FECHAR ||
					codigoInconsistencia == CodigosInconsistencia.SESSAO_INVALIDA ||
					codigoInconsistencia == CodigosInconsistencia.NOT_OK) {
				ErrorTratament.tratarInconsitencia(activity, codigoInconsistencia);
			} else {
				ErrorTratament.alertarInconsistencia(activity, codigoInconsistencia);
			}

		}
	}

	/**
	 * Sets the maximum to end and animates the primary progress from its current value to end
	 * minus start. ProgressBar keeps progress within 0 to max, so a negative target shows as an
	 * empty bar.
	 */
	public void setProgress(int start, int end) {
	    progressBarView.setMax(end);
	    progressBarView.setSecondaryProgress(0);
	    ObjectAnimator animation = ObjectAnimator.ofInt(progressBarView, "progress", progressBarView.getProgress(), end-start);
	    animation.setDuration(500); // 0.5 second
	    // A tick starts a 500 ms animation every 100 ms. Auto-cancel stops the previous animation
	    // on the same bar and property, so they do not pile up.
	    animation.setAutoCancel(true);
	    animation.setInterpolator(new DecelerateInterpolator());
	    animation.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the timer so onFinish cannot start a request after the activity is gone. A request
		// already on its way is dropped by its onPostExecute, so it starts no new countdown.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and Sair go through Utils with the HOME target, while the action bar's home button
		// only finishes this activity.
		switch (item.getItemId()) {
		case R.id.menuHome:
			Utils.returnTo(CarteiraActivity.this, "HOME");
			return true;
		case R.id.menuSair:
			Utils.sair(CarteiraActivity.this, "HOME");
			return true;
		case android.R.id.home:
			CarteiraActivity.this.finish();
			return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
