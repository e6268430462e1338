package br.calvavel.Utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads and removes the text files Utils.RegistrarCache keeps in the app's cache directory. */
public class CacheUtils {

    /** The whole text of the file named name in context.getCacheDir(). */
    public static String readAllCachedText(Context context, String name) throws IOException {
        InputStream in = new FileInputStream(new File(context.getCacheDir(), name));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            while ((lidos = in.read(buffer)) != -1)
                out.write(buffer, 0, lidos);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Deletes the files directly inside dir; subdirectories are left alone. */
    public static void deleteCachedText(File dir) {
        File[] arquivos = dir.listFiles();
        if (arquivos == null)
            return;
        for (File arquivo : arquivos) {
            if (arquivo.isFile())
                arquivo.delete();
        }
    }
}
