package com.brareno.core.internal.request.dto;

import java.io.File;

/**
 * A file downloaded from a url.
 */
public class UrlFile {
	public final File file;
	public final String url;

	public UrlFile(File file, String url) {
		this.file = file;
		this.url = url;
	}
}
