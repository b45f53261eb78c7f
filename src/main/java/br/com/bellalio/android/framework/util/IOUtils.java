/*
 * Reads, writes and deletes files in the app's private storage, and wipes the app data directory.
 * Both readFile overloads end in the stream-based one, which closes the stream it is given.
 * clearApplicationData removes each entry through deleteDir and logs each one through LogUtil.
 */
package br.com.bellalio.android.framework.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {
    private static final String TAG = "IOUtils";

    public static void writeFile(Context ctx, String filename, String conteudo) throws IOException {
	// MODE_PRIVATE replaces any existing file of that name rather than appending to it. The
	// finally block closes the stream even if write throws.
	FileOutputStream fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
	try {
	    fos.write(conteudo.getBytes());
	} finally {
	    fos.close();
	}
    }

    public static String readFile(Context ctx, String filename) throws IOException {
	FileInputStream fis = ctx.openFileInput(filename);
	return readFile(ctx, fis);
    }

    public static InputStream readFileToInputStream(Context ctx, String filename) throws IOException {
	return ctx.openFileInput(filename);
    }

    public static String readFile(Context ctx, InputStream is) throws IOException {
	BufferedReader reader = new BufferedReader(new InputStreamReader(is));

	StringBuilder sb = new StringBuilder();
	String line = null;
	try {
	    while ((line = reader.readLine()) != null) {
		// Every line gets a trailing newline, including the last, so "a\nb" comes back as
		// "a\nb\n". Original endings such as "\r\n" are lost.
		sb.append(line + "\n");
	    }
	} finally {
	    is.close();
	}

	return sb.toString();
    }

    public static boolean deleteFile(Context context, String filename) {
	return context.deleteFile(filename);
    }

    /**
     * Apagar todos os dados da aplicacao do seu diretorio.
     */
    public static void clearApplicationData(Context context) {
	File cacheDirectory = context.getCacheDir();
	// The parent of the cache directory is used as the app's data root. Every entry in it is
	// deleted, including the cache itself.
	File applicationDirectory = new File(cacheDirectory.getParent());
	if (applicationDirectory.exists()) {
	    String[] fileNames = applicationDirectory.list();
	    for (String fileName : fileNames) {
		deleteDir(new File(applicationDirectory, fileName));
		LogUtil.debug(TAG, "**************** File /data/data/APP_PACKAGE/" + fileName + " DELETED *******************");
	    }
	}
    }

    /**
     * Apaga recursivamente o diretório indicado pelo parâmetro <i>dir</i>.
     * 
     * @param dir Diretório a ser apagado
     * @return <b>true</b> caso o diretório tenha sido apagado com sucesso, <b>false</b> caso contrário.
     */
    public static boolean deleteDir(File dir) {
	if (dir != null && dir.isDirectory()) {
	    String[] children = dir.list();
	    for (int i = 0; i < children.length; i++) {
		// Children are deleted before their directory, since delete only removes an empty
		// directory. The first failure stops the walk and leaves the remaining entries in place.
		boolean success = deleteDir(new File(dir, children[i]));
		if (!success) {
		    return false;
		}
	    }
	}

	return dir.delete();
    }
}
