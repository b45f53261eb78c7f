/*
 * Serializable holder for version-control values, built from response headers by getFrom so it can
 * travel as an intent extra.
 */
package br.com.bellalio.versioncontrol.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Dados de controle de versão lidos dos response headers X-MIP-VC-*.
 */
public class VersionData implements Serializable {

	/**
	 * Fixed so a serialized instance still reads back after the class is rebuilt, as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String status;
	public String message;
	public String updateUrl;
	public int versionCode;
	public int contentLength;

	public VersionData() {
	}

	/**
	 * Note the argument order: message comes before status.
	 */
	public VersionData(String message, String status, String updateUrl, int versionCode, int contentLength) {
		this.message = message;
		this.status = status;
		this.updateUrl = updateUrl;
		this.versionCode = versionCode;
		this.contentLength = contentLength;
	}

	/**
	 * Absent headers give null strings; absent or non-numeric numbers give -1.
	 */
	public static VersionData getFrom(Map<String, String> headers) {
		return new VersionData(headers.get("X-MIP-VC-MESSAGE"), headers.get("X-MIP-VC-STATUS"), //$NON-NLS-1$ //$NON-NLS-2$
				headers.get("X-MIP-VC-UPDATE-URL"), parseInt(headers.get("X-MIP-VC-VERSION-CODE")), //$NON-NLS-1$ //$NON-NLS-2$
				parseInt(headers.get("X-MIP-VC-CONTENT-LENGTH"))); //$NON-NLS-1$
	}

	private static int parseInt(String value) {
		try {
			// Surrounding spaces are trimmed, so " 42 " gives 42; a null header fails at trim and,
			// like "abc", gives -1.
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
