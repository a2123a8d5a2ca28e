/*
 * Gives each installation a stable random ID. The first call writes a 32-character hex UUID, with
 * its dashes removed, to a private file, and later calls read it back. The value is cached for the
 * life of the process, and the synchronized getter stops concurrent first calls from racing to
 * create the file.
 */
package com.galmevex.pay;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class InstallationId {
	private static final String FILE_NAME = "jmtInstallation";
	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context) {
		if (cachedId != null) return cachedId;

		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			if (!file.exists())
				createIdFile(file);
			cachedId = readIdFile(file);
		} catch (Exception e) {
			// Any I/O failure is rethrown unchecked, so callers never receive a null ID.
			throw new RuntimeException(e);
		}
		return cachedId;
	}

	private static String readIdFile(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		byte[] bytes = new byte[(int) raf.length()];
		raf.readFully(bytes);
		raf.close();
		return new String(bytes);
	}

	private static void createIdFile(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		String id = UUID.randomUUID().toString().replace("-", "");
		out.write(id.getBytes());
		out.close();
	}
}
