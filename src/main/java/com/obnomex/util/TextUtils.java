package com.obnomex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextUtils {

	/**
	 * the whole file as UTF-8 text
	 */
	public static String loadTextFile(File file) throws IOException {
		return loadText(new FileInputStream(file));
	}

	/**
	 * the whole stream as UTF-8 text; the stream is closed
	 */
	public static String loadText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
