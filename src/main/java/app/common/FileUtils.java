/*
 * Two file helpers: one copies a whole input stream into a file at a path, the other opens a
 * buffered stream on an existing file, and both return false or null instead of throwing on
 * IOException.
 */
package app.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileUtils {

	final static int BUFFER_SIZE = 8192;
	
	/**
	 * Reads one byte at a time into an in-memory buffer that starts at 8192 bytes, so the whole
	 * stream is held in memory before the file is created or overwritten. The input stream is not
	 * closed here.
	 */
	public static boolean writeStreamToFile(InputStream stream, String path) {
		try {
			final BufferedInputStream bis = new BufferedInputStream(stream);
			final ByteArrayBuffer baf = new ByteArrayBuffer(BUFFER_SIZE);
			
			for (int i = bis.read(); i != -1; i = bis.read())
				baf.append((byte) i);
		
			final FileOutputStream fos = new FileOutputStream(new File(path));
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns null when the file is missing or cannot be opened; the caller must close the
	 * returned stream.
	 */
	public static InputStream openFileStream(String path) {
		final File file = new File(path);
		if(!file.exists())
			return null;
		try {
			return new BufferedInputStream(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
