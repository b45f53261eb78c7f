package br.com.bellalio.android.framework.async.parser;

import java.io.IOException;

public interface ParseableBean {

	/**
	 * Returns the parsed bean; implementations report bad input with IOException.
	 */
	ParseableBean parse(String data) throws IOException;
}
