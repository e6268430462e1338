package br.calvavel.Utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads and removes the text files Utils.RegistrarCache keeps in the app's cache directory. */
public class CacheUtils {

    /** The whole text of the file named name in context.getCacheDir(). */
    public static String readAllCachedText(Context context, String name) throws IOException {
        return new String(Utils.readAllBytes(new FileInputStream(new File(context.getCacheDir(), name))), "UTF-8");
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
