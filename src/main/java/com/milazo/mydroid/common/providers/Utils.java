/*
 * Reads a whole file as text using the platform default charset and never throws. On any failure
 * it returns whatever was read so far, which is empty if the file could not be opened, and logs
 * the error only when asked to.
 */
package com.milazo.mydroid.common.providers;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Utils {

	private static final int BUFFER_SIZE = 1024;

	public static String readFile(String pFileName, boolean pLogExceptions) {
		StringBuilder fileContent = new StringBuilder();
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(pFileName);
			// Read as characters, so a multi-byte character across two reads is decoded whole.
			InputStreamReader reader = new InputStreamReader(fis);
			char[] buffer = new char[BUFFER_SIZE];
			int charsRead;

			while (-1 != (charsRead = reader.read(buffer)))
				fileContent.append(buffer, 0, charsRead);
		} catch (Exception ex) {
			if (pLogExceptions)
				Log.e(Utils.class.getName(), ex.toString());
		} finally {
			// The stream stays null when opening failed, so there is nothing to close.
			if (null != fis) {
				try {
					fis.close();
				} catch (Exception ex) {
					if (pLogExceptions)
						Log.e(Utils.class.getName(), ex.toString());
				}
			}
		}

		return fileContent.toString();
	}
		
}
