/*
 * Each DisplayImage call starts a new thread that downloads and decodes the image, then posts the
 * bitmap through a Handler on the main looper, because the view may only be changed on the UI
 * thread.
 */
package br.calvavel.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shows images from the web in ImageViews, downloading each one off the UI thread. */
public class ImageLoader {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread created
     * the loader.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void DisplayImage(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
                    final Bitmap bitmap;
                    try {
                        InputStream in = conexao.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        // Runs even when reading or decoding throws, so the connection is let go
                        // either way.
                        conexao.disconnect();
                    }

                    // A null bitmap, from data BitmapFactory cannot decode, leaves the view as it
                    // was.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures such as a bad URL or no network are only logged; the view keeps its
                    // current image.
                    Log.e("ImageLoader", "falha ao baixar " + url, e);
                }
            }
        }).start();
    }
}
