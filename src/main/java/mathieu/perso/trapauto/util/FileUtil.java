/*
 * Stores and reads a single string in a private app file, swallowing every error so callers only
 * ever see a null result on a failed read.
 */
package mathieu.perso.trapauto.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

	/**
	 * Saves a variable to a file.
	 */
	public static void WriteSettings(Context context, String data, String fileName) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			// MODE_PRIVATE replaces any previous content; the writer uses the platform default
			// charset.
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
		} catch (Exception e) {
			// do nothing
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException ioe) {
				// do nothing
			}
		}
	}

	/**
	 * Reads the whole file.
	 */
	public static String ReadSettings(Context context, String fileName) {
		FileInputStream fIn = null;
		InputStreamReader isr = null;

		// The buffer length is the file size in bytes; for a missing file it is zero, the open
		// below then throws, and null is returned.
		char[] inputBuffer = new char[(int) context.getFileStreamPath(fileName).length()];

		// Fill with '0' characters.
		for (int i = 0; i < inputBuffer.length; i++) {
			inputBuffer[i] = '0';
		}

		String data = null;

		try {
			fIn = context.openFileInput(fileName);
			isr = new InputStreamReader(fIn);
			// A single read fills only as many slots as it returns; any slots it leaves untouched
			// keep the '0' filler and become part of the returned string.
			isr.read(inputBuffer);
			data = new String(inputBuffer);
		} catch (Exception e) {
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fIn != null) {
					fIn.close();
				}
			} catch (IOException ioe) {}
		}
		return data;
	}
}
