package br.calvavel.development;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Reads one QR code with the camera. A code read ends with CommonStatusCodes.SUCCESS and the
 * Barcode in extra "Barcode"; a refused camera permission ends with RESULT_OK and extra
 * "APP_PERMISSION".
 */
public class QrCodeActivity extends Activity {

	private static final int RC_HANDLE_CAMERA_PERM = 2;

	private SurfaceView cameraView;
	private BarcodeDetector barcodeDetector;
	private CameraSource cameraSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);

		cameraView = (SurfaceView) findViewById(R.id.cameraView);

		// When the detector is not operational (its native part not yet on the device) no
		// detections arrive and the preview just stays open.
		barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
		barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
			@Override
			public void release() {
			}

			@Override
			public void receiveDetections(Detector.Detections<Barcode> detections) {
				SparseArray<Barcode> barcodes = detections.getDetectedItems();
				if (barcodes.size() > 0)
					codigoLido(barcodes.valueAt(0));
			}
		});

		cameraSource = new CameraSource.Builder(this, barcodeDetector).setAutoFocusEnabled(true).build();

		cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				iniciarCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				cameraSource.stop();
			}
		});

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
	}

	/**
	 * Starts the preview once both the surface and the permission are there.
	 */
	private void iniciarCamera() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| !cameraView.getHolder().getSurface().isValid())
			return;
		try {
			cameraSource.start(cameraView.getHolder());
		} catch (IOException e) {
			setResult(CommonStatusCodes.ERROR);
			finish();
		}
	}

	/**
	 * Hands the code read back to the caller.
	 */
	void codigoLido(Barcode barcode) {
		Intent data = new Intent();
		data.putExtra("Barcode", barcode);
		setResult(CommonStatusCodes.SUCCESS, data);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != RC_HANDLE_CAMERA_PERM) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			iniciarCamera();
		} else {
			Intent data = new Intent();
			data.putExtra("APP_PERMISSION", true);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraSource.release();
		barcodeDetector.release();
	}
}
