package com.brareno.base.util;

import java.io.Closeable;

public final class PPStreamUtil {

	private PPStreamUtil() {
	}

	/**
	 * Close a stream, ignoring null and any error on closing.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (Exception ignored) {
			// nothing to do
		}
	}
}
