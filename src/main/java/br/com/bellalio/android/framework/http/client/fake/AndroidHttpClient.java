/*
 * Builds HttpClient instances that all draw connections from one lazily created, thread-safe pool.
 */
package br.com.bellalio.android.framework.http.client.fake;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Substitui android.net.http.AndroidHttpClient: cada chamada devolve um DefaultHttpClient proprio
 * (parametros, redirect e credenciais sao configurados por quem chama) sobre um gerenciador de
 * conexoes thread-safe compartilhado.
 */
public class AndroidHttpClient {

	private static ThreadSafeClientConnManager sConnectionManager;

	public static synchronized HttpClient getHttpClient() {
		// Created on the first call; synchronized keeps two threads from each creating a pool.
		// Each route may then hold up to 10 connections.
		if (sConnectionManager == null) {
			sConnectionManager = new ThreadSafeClientConnManager();
			sConnectionManager.setDefaultMaxPerRoute(10);
		}
		return new DefaultHttpClient(sConnectionManager);
	}
}
