/*
 * Only forwards the cache directory to FileResourceFactory; everything else, including where
 * response bodies are written, comes from the superclass.
 */
package org.apache.http.impl.client.cache;

import java.io.File;

/**
 * Guarda o corpo de cada resposta em um arquivo no diretorio informado. O FileResource gerado
 * serializa apenas o caminho do arquivo, entao a entrada salva por PersistentHttpCacheStorage
 * continua valida depois de reiniciar o app.
 */
public class PersistentFileResourceFactory extends FileResourceFactory {

	public PersistentFileResourceFactory(File cacheDir) {
		super(cacheDir);
	}
}
