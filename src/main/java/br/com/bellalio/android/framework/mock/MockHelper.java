/*
 * Loads a canned response from a raw resource after an artificial delay, for use in place of a
 * network call.
 */
package br.com.bellalio.android.framework.mock;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MockHelper {

	/**
	 * Waits waitTime milliseconds, then returns the raw resource as UTF-8 text.
	 */
	public static String getJson(Context context, int rawResId, long waitTime) throws IOException, InterruptedException {
		// Blocks the calling thread; an interrupt ends the wait with InterruptedException before
		// the resource is opened.
		Thread.sleep(waitTime);
		InputStream in = context.getResources().openRawResource(rawResId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding once at the end keeps multi-byte characters intact when they straddle two
			// 4096-byte reads.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
