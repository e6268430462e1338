/*
 * Shows a detail screen built from the "json" intent extra, whose "result" object gives a title,
 * texts in two languages and an "Anexos" array. Image attachments are downloaded on a worker
 * thread and scaled to the screen width. Audio attachments stream into one of two MediaPlayers,
 * each with a seek bar that a Handler refreshes every second and that the user can drag. The play
 * buttons keep the two players from playing together. The proximity sensor is listened to between
 * onResume and onPause and switches audio routing when something is near. onStop pauses playback,
 * and onDestroy stops the handlers and releases the players.
 */
package br.calvavel.development;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import br.calvavel.Utils.ErrorTratament;
import br.calvavel.Utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObraMuseuActivity extends Activity implements SensorEventListener {

	Activity activity = this;
	/**
	 * Proximity sensor read in onSensorChanged; its maximum range is the threshold for near.
	 */
	private SensorManager mSensorManager;
	private Sensor mSensor;
	/**
	 * Player for every audio attachment not routed to the English branch; it stays null when there
	 * is none, which the play buttons and lifecycle methods check.
	 */
	MediaPlayer mediaPlayer = null;
	private AudioManager mAudioManager;
	/**
	 * Player for the audio attachment routed to the English branch; it also stays null when no
	 * such attachment exists.
	 */
	MediaPlayer mediaPlayerIngles;
	
	/**
	 * Each seek bar counts whole seconds, because its max is set from the duration divided by 1000
	 * once its player is prepared.
	 */
	private SeekBar mSeekBar, mSeekBarIngles;
	/**
	 * Each handler reposts its updater every second until onDestroy removes its callbacks.
	 */
	private Handler mHandler,mHandlerIngles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        setContentView(R.layout.activity_obra_museu);
			
			final ActionBar actionBar = getActionBar();
			View statusBarSpacer = findViewById(R.id.statusBarSpacer);
			if (statusBarSpacer != null) {
				ViewCompat.setOnApplyWindowInsetsListener(statusBarSpacer, (v, insets) -> {
					Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = statusBarInsets.top;
					v.setLayoutParams(lp);
					return insets;
				});
			}
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(true);
			}
			
			// Keeps the display from turning off while this activity is in front.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			mAudioManager = (AudioManager)getSystemService(getApplicationContext().AUDIO_SERVICE);
			TextView tituloView = (TextView)findViewById(R.id.tituloView);
			Intent itDetalhesObra = getIntent();
			if (itDetalhesObra != null) {
			    
			    String jsonDetalhesObra = itDetalhesObra.getStringExtra("json");
			    JSONObject json = new JSONObject(jsonDetalhesObra);
			    
			    JSONObject jsonDetalhes = json.getJSONObject("result");
			    tituloView.setText(jsonDetalhes.getString("Titulo"));
			    
			    boolean portuguese = false, english= false;
			    
			    String tituloIngles = jsonDetalhes.getString("TituloIngles");
			    String textoPortugues = jsonDetalhes.getString("Texto");
			    String textoIngles = jsonDetalhes.getString("TextoIngles");
			    
				// Each optional text is shown only when non-empty. The English title or text, like
				// an English audio below, sets english, which later reveals the English label.
				if(tituloIngles!= null && !tituloIngles.isEmpty()) {
					
					TextView txtTituloEn = (TextView)findViewById(R.id.txtTituloIngles);
					txtTituloEn.setText(tituloIngles);
					txtTituloEn.setVisibility(View.VISIBLE);
					 
					english = true;
				}
				
				if(textoPortugues!= null && !textoPortugues.isEmpty()) {
					 
					TextView txtTextoPt = (TextView)findViewById(R.id.txtTextoPortugues);
					txtTextoPt.setText(textoPortugues);
					txtTextoPt.setVisibility(View.VISIBLE);
					portuguese = true;
					 
				}
				
				if(textoIngles != null && !textoIngles.isEmpty()) {
					TextView txtTextoEn = (TextView)findViewById(R.id.txtTextoIngles);
					txtTextoEn.setText(textoIngles);
					txtTextoEn.setVisibility(View.VISIBLE);
					english = true;
				}
				
			    String anexos = jsonDetalhes.getString("Anexos");
			    // getString returns the text "null" for a JSON null, so that value means no
			    // attachments, and the array is read only otherwise.
			    if(!anexos.equals("null")){
			    	 
			    	JSONArray itensJsonAnexo = jsonDetalhes.getJSONArray("Anexos");
			    	 
			    	if(itensJsonAnexo.length() > 0)
			    	 
			    		for (int i = 0; i < itensJsonAnexo.length(); i++) {
	                        JSONObject anexo = itensJsonAnexo.getJSONObject(i);
	                         
	                        String idioma = anexo.getString("Idioma");
	                        String tipo   = anexo.getString("Tipo");
	                        String descricao = anexo.getString("Descricao");
	                        
	                        // An attachment is handled as an image or as an audio; any other Tipo
	                        // is ignored.
	                        if(tipo.equals("imagem")) {
	                    		 
	                    		ImageView imgVw = (ImageView)findViewById(R.id.imgMuseu);
	                        	URL urlValue;
								
								// The URL is built on the UI thread, so a malformed address throws
								// into the outer catch and closes the screen. Download or decode
								// failures inside the thread close it through runOnUiThread
								// instead.
								urlValue = new URL(descricao);
								// The image is downloaded off the UI thread and shown back on it.
								new Thread(() -> { try {
						        URLConnection connection = urlValue.openConnection();
	
						        InputStream inputStream = null;
	
						        inputStream = connection.getInputStream();
	
						        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
						        inputStream.close();
						        
						        int screenWidth = getResources().getDisplayMetrics().widthPixels;
				                
				                int bmpWidth = bmp.getWidth();
				                //determina percentual
				                double porcent = (double)screenWidth / bmpWidth;
				                
				                int bhBitmap = (int)(bmp.getHeight() * porcent);
				                
				                // View changes must happen on the UI thread, so the scaled bitmap
				                // is handed back there.
				                runOnUiThread(() -> {
				                imgVw.setImageBitmap(Bitmap.createScaledBitmap(bmp, screenWidth , bhBitmap, true));
				                
				                imgVw.setVisibility(View.VISIBLE);
				                });
								} catch (Exception ex) {
									runOnUiThread(() -> ErrorTratament.activityCloseMessageBox(this));
								} }).start();
	                    	}
	                        
	                        if(tipo.equals("audio")) {
	                        	
	                        	// Only an Idioma equal to this compared value goes to the English
	                        	// player; every other value falls to the Portuguese player in the
	                        	// else branch.
	                        	if(idioma.equals("")){
	                        		
	                        		mediaPlayerIngles = new MediaPlayer();
	                        		mediaPlayerIngles.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                        		mediaPlayerIngles.setDataSource(descricao);
	                        		// prepareAsync returns at once, so the total time, the seek
	                        		// bar max and the player block are filled in only by the
	                        		// prepared listener below.
	                        		mediaPlayerIngles.prepareAsync(); // buffers in the background (might take long)
	                        		
	                        		TextView txtTempoAudioIngles = (TextView)findViewById(R.id.txtTempoPlayerEn);
	                        		txtTempoAudioIngles.setText(getTimeFromPlayer(mediaPlayerIngles,"current"));
	                        		 
	                        		TextView txtTempoTotalAudioIngles = (TextView)findViewById(R.id.txtTempoTotalPlayerEn);
	                        		 
	                        		// At the end the player rewinds to zero and the button shows
	                        		// the play icon again, so the next press starts from the
	                        		// beginning.
	                        		mediaPlayerIngles.setOnCompletionListener(new OnCompletionListener() {
	                        			
	                        			@Override
	                        			public void onCompletion(MediaPlayer mediaPlayer) {
	                        				mediaPlayer.seekTo(0);
	                        				TextView txtTempoAudio = (TextView)findViewById(R.id.txtTempoPlayerEn);
	                        				txtTempoAudio.setText(getTimeFromPlayer(mediaPlayerIngles,"current"));
	                        				
	                        				Button btnExecAudio = (Button)findViewById(R.id.btnExecPlayerEn); 
	                        				btnExecAudio.setBackgroundResource(R.drawable.play);
	                        				 
	                        			}
	                        		});
	                        		 
	                        		final LinearLayout playerLayout =(LinearLayout)findViewById(R.id.linearPlayerMuseuEn);
	                        		// The player shows once its audio is ready; an audio that fails closes the screen with an error.
	                        		mediaPlayerIngles.setOnPreparedListener(mp -> {
	                        			txtTempoTotalAudioIngles.setText("/" + getTimeFromPlayer(mp,"duration"));
	                        			// The max is in seconds, so a 185000 ms audio gives a max
	                        			// of 185.
	                        			mSeekBarIngles.setMax(mp.getDuration() / 1000);
	                        			playerLayout.setVisibility(View.VISIBLE);
	                        		});
	                        		// Returning true marks the error as handled, so the completion
	                        		// listener is not called for it.
	                        		mediaPlayerIngles.setOnErrorListener((mp, what, extra) -> { ErrorTratament.activityCloseMessageBox(activity); return true; });
	                        		 
	                        		// Handler para atualizar o progresso do SeekBar
	                        		mHandlerIngles = new Handler();
	                        		
	                        		// Inicializa o SeekBar
	                        		mSeekBarIngles = (SeekBar) findViewById(R.id.seekBarEnglishPlayer);
	                        		
	                        		// Atualiza o progresso do SeekBar
	                        		runOnUiThread(new Runnable() {	
	                        			// Because onCreate runs on the UI thread, runOnUiThread
	                        			// runs this at once, so the seek bar field must already be
	                        			// assigned. After that it reposts itself through
	                        			// mHandlerIngles every 1000 ms, moving the bar to the
	                        			// current second and refreshing the time text.
	                        			@Override
	                        			public void run() {
	                        				// Verifica se o player foi criado
	                        				
	                        				if (mediaPlayerIngles != null) {
	                        					// Obtém o tempo atual (em segundos)
	                        					int mCurrentPosition = mediaPlayerIngles.getCurrentPosition() / 1000;
	                        					// Atualiza o progresso do SeekBar
	                        					mSeekBarIngles.setProgress(mCurrentPosition);

	                        					TextView txtTempoAudioPortugues = (TextView)findViewById(R.id.txtTempoPlayerEn);
			                        			txtTempoAudioPortugues.setText(getTimeFromPlayer(mediaPlayerIngles,"current"));
	                        				} 
	                        				
	                        				// Executa o Runnable novamente após 1 segundo
	                        				mHandlerIngles.postDelayed(this, 1000);
	                        			}
	                        		});
	                        		
	                        		
	                        		// Only drags by the user seek, so the updater's own
	                        		// setProgress calls do not feed back into seekTo; a progress
	                        		// of 42 seeks to 42000 ms.
	                        		mSeekBarIngles.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	                        			@Override
	                        			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                        				// Verifica se o player existe e se a alteração veio do usuário
	                        				if (mediaPlayerIngles != null && fromUser) {
	                        					// Altera para o ponto do SeekBar que o usuário removeu o
	                        					// cursor e converte para milisegundos
	                        					mediaPlayerIngles.seekTo(progress * 1000);
	                        				}
	                        			}
	                        			@Override
	                        			public void onStartTrackingTouch(SeekBar seekBar) {
	                        			}
	                        			@Override
	                        			public void onStopTrackingTouch(SeekBar seekBar) {
	                        			}
	                        		});
	                        		
	                        		english = true;
	                        		 
	                        	}
	                        	else 
	                        	
	                        	{
	                            	// The Portuguese audio follows the same setup as the English
	                            	// one, with its own views, seek bar and handler.
	                            	mediaPlayer = new MediaPlayer();
	                            
	                            	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                            	mediaPlayer.setDataSource(descricao);
	    
	                            	mediaPlayer.prepareAsync(); // buffers in the background (might take long)
	                            	
	                                TextView txtTempoAudioPortugues = (TextView)findViewById(R.id.txtTempoPlayerPt);
	                                txtTempoAudioPortugues.setText(getTimeFromPlayer(mediaPlayer,"current"));
	                                
	                                TextView txtTempoTotalAudioPortugues = (TextView)findViewById(R.id.txtTempoTotalPlayerPt);
	                                
	                                final LinearLayout playerLayout =(LinearLayout)findViewById(R.id.linearPlayerMuseuPt);
	                                // The player shows once its audio is ready; an audio that fails closes the screen with an error.
	                                mediaPlayer.setOnPreparedListener(mp -> {
	                                    txtTempoTotalAudioPortugues.setText("/" + getTimeFromPlayer(mp,"duration"));
	                                    mSeekBar.setMax(mp.getDuration() / 1000);
	                                    playerLayout.setVisibility(View.VISIBLE);
	                                });
	                                mediaPlayer.setOnErrorListener((mp, what, extra) -> { ErrorTratament.activityCloseMessageBox(activity); return true; });
	                                
	                                mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
	                                    
	                                    @Override
	                                    public void onCompletion(MediaPlayer mediaPlayer) {
	                                        mediaPlayer.seekTo(0);
	                                        TextView txtTempoAudio = (TextView)findViewById(R.id.txtTempoPlayerPt);
	                                        // The callback parameter shadows the field, so
	                                        // ObraMuseuActivity.this is needed to name the field.
	                                        txtTempoAudio.setText(getTimeFromPlayer(ObraMuseuActivity.this.mediaPlayer,"current"));
	                                        
	                                        Button btnExecAudio = (Button)findViewById(R.id.btnExecPlayerPt); 
	                                        btnExecAudio.setBackgroundResource(R.drawable.play);
	                                         
	                                    }
	                                });
	                                
	                                // Handler para atualizar o progresso do SeekBar
	                                mHandler = new Handler();
	                                
	                                // Inicializa o SeekBar
	                                mSeekBar = (SeekBar) findViewById(R.id.seekBarPortuguesePlayer);
	                                
	                                // Atualiza o progresso do SeekBar
	                                runOnUiThread(new Runnable() {
	                                    
	                                    // Runs at once on the UI thread and then every second
	                                    // through mHandler, mirroring the English updater.
	                                    @Override
	                                    public void run() {
	                                        // Verifica se o player foi criado
	                                        
	                                        if (mediaPlayer != null) {
	                                            // Obtém o tempo atual (em segundos)
	                                            int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
	                                            // Atualiza o progresso do SeekBar
	                                            mSeekBar.setProgress(mCurrentPosition);
	                                            
	                                            TextView txtTempoAudioPortugues = (TextView)findViewById(R.id.txtTempoPlayerPt);
	                                            txtTempoAudioPortugues.setText(getTimeFromPlayer(mediaPlayer,"current"));
	                                            
	                                        } 
	                                        
	                                        // Executa o Runnable novamente após 1 segundo
	                                        mHandler.postDelayed(this, 1000);
	                                    }
	                                });
	                                
	                                
	                                // As with the English bar, only user drags seek, with progress
	                                // in seconds converted to milliseconds.
	                                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	                                    @Override
	                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                                        // Verifica se o player existe e se a alteração veio do usuário
	                                        if (mediaPlayer != null && fromUser) {
	                                            // Altera para o ponto do SeekBar que o usuário removeu o
	                                            // cursor e converte para milisegundos
	                                            mediaPlayer.seekTo(progress * 1000);
	                                        }
	                                    }
	                                    @Override
	                                    public void onStartTrackingTouch(SeekBar seekBar) {
	                                    }
	                                    @Override
	                                    public void onStopTrackingTouch(SeekBar seekBar) {
	                                    }
	                                });
	                                
	                                portuguese = true;
	                        	}
	                        }
				    	}
			    }
			    
			    // Language labels appear only for languages that had text or audio, and the
			    // separator appears only when both did.
			    if(portuguese)
			    	((TextView)findViewById(R.id.txtPortugues)).setVisibility(View.VISIBLE);
			    
			    if(english)
			    	((TextView)findViewById(R.id.txtIngles)).setVisibility(View.VISIBLE);
			    
			    if(english && portuguese){ 
			    	
			    		View view = findViewById(R.id.separadorIdioma);
			    		view.setVisibility(View.VISIBLE);
			    }
			     
			}

		}
		catch(Exception ex){
			
			ErrorTratament.activityCloseMessageBox(this);
		}

	}


	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void fechar(View view) {

		finish();
	}
		
	

	/**
	 * Toggles the Portuguese player. A press while it plays pauses it and shows the play icon.
	 * Otherwise any playing English audio is paused and its button reset before this player starts
	 * and shows the pause icon. Exceptions are swallowed, so a press never closes the screen.
	 */
	public void playPortugueseAudio(View view) {
		
		
		try
		{
			if (mediaPlayer!=null ){
					
				if (mediaPlayer.isPlaying()) {
						
					//inverte imagem do botao
					Button b = (Button)view; 
					b.setBackgroundResource(R.drawable.play);
					
					mediaPlayer.pause();
				   
					} 
				else {
					
					if(mediaPlayerIngles!=null && mediaPlayerIngles.isPlaying()){
						
						mediaPlayerIngles.pause();
						
						View btnExecPlayerEn = findViewById(R.id.btnExecPlayerEn);
						btnExecPlayerEn.setBackgroundResource(R.drawable.play);
						 
					}
					
					//inverte imagem do botao
					Button b = (Button)view; 
					b.setBackgroundResource(R.drawable.pause);
					
		  	    	mediaPlayer.start();
				}
									
			}	
		}
		catch(Exception e)
		{
		} 
	}

	
	
	
	/**
	 * Mirror of playPortugueseAudio for the English player: it pauses the Portuguese one and
	 * resets that button first.
	 */
	public void  playEnglishAudio(View view) {
		
		
		try
		{
			
			if(mediaPlayerIngles!=null){
				
				if (mediaPlayerIngles.isPlaying()) {
								
						 
					//inverte imagem do botao
					Button b = (Button)view; 
					b.setBackgroundResource(R.drawable.play);
					 
					mediaPlayerIngles.pause();
			   
				} 
				else {
					
					 
					if(mediaPlayer != null && mediaPlayer.isPlaying()) {
						
						mediaPlayer.pause();
						findViewById(R.id.btnExecPlayerPt).setBackgroundResource(R.drawable.play);
						 
					}
					
					//inverte imagem do botao
					Button b = (Button)view; 
					b.setBackgroundResource(R.drawable.pause);
					
					mediaPlayerIngles.start();
			    	 
				}
			}
		}
		catch(Exception e)
		{
		} 
	}


	
	
	
	/**
	 * Retorna o Tempo do Player
	 * */
	private String getTimeFromPlayer(MediaPlayer player, String type){
		
		int duration = 0;
	 
        // Any type other than "duration" reads the current position.
        if (type.equals("duration")) {
            duration = player.getDuration();
        } else {
        	duration = player.getCurrentPosition();
        }
        
        // Splits milliseconds into parts: 3725000 ms gives 1 hour, 2 minutes and 5 seconds.
        int hours   = duration / (1000 * 60 * 60);
        int minutes = duration % (1000 * 60 * 60) / (1000 * 60);
        int seconds = duration % (1000 * 60) / 1000;
        
        // The hours value picks between a three-part and a two-part format, so times under an hour
        // are formatted from minutes and seconds only.
        return hours > 0 ? String.format("", hours ,minutes, seconds) : String.format("",minutes, seconds);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home finishes the screen, menuHome returns to the home screen and menuSair calls
		// Utils.sair.
		switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	    	return true;
	    	
		case R.id.menuHome:
			
			Utils.returnTo(this,"HOME");
			  
			return true;

		case R.id.menuSair:
			
			Utils.sair(this,"HOME");
			 
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_autenticacao, menu);

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// SENSOR_DELAY_FASTEST asks for the highest rate; the listener is removed again in
		// onPause, so sensor use is limited to the time the screen is in front.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		try{
			mSensorManager.unregisterListener(this);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

    	// Pausing here and resetting the icons means a returning user sees play buttons that match
    	// the paused players.
    	if(mediaPlayer !=null && mediaPlayer.isPlaying()){
    		
    		Button btnPlayerPt = (Button)findViewById(R.id.btnExecPlayerPt); 
    		btnPlayerPt.setBackgroundResource(R.drawable.play);
    		
    		mediaPlayer.pause();
    	}
    	
    	
    	if(mediaPlayerIngles !=null && mediaPlayerIngles.isPlaying()){
    		
    		Button btnPlayerPt = (Button)findViewById(R.id.btnExecPlayerEn); 
    		btnPlayerPt.setBackgroundResource(R.drawable.play);
    		
    		mediaPlayerIngles.pause();
    	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The seek bar updates stop before the players are released.
		if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
		if (mHandlerIngles != null) mHandlerIngles.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) mediaPlayer.release();
		if (mediaPlayerIngles != null) mediaPlayerIngles.release();
	}
	
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		// The proximity reading is in values[0]; a reading below the sensor's maximum range counts
		// as near, so with a 5 cm range a reading of 0 is near.
		float distance = event.values[0];
		
		if (distance < mSensor.getMaximumRange()) {
	
			// Near without a wired headset switches to communication mode with the speakerphone
			// off; near with a headset leaves routing unchanged.
			if(!mAudioManager.isWiredHeadsetOn()) {
	
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mAudioManager.setSpeakerphoneOn(false);
			}
		} 
		else {
	
			// When nothing is near, normal mode is restored with the speakerphone on.
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.setSpeakerphoneOn(true);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing to do here
	}

}
