/*
 * Adds two settings for simulated requests to ConnectionConfig; with the defaults, 0 ms and -1, a
 * mock answers immediately with the normal status.
 */
package br.com.bellalio.android.framework.mock;

import br.com.bellalio.android.framework.async.http.ConnectionConfig;

/**
 * Configuracao da requisicao mockada: espera antes de responder e status HTTP simulado.
 */
public class MockConnectionConfig extends ConnectionConfig {

	/**
	 * Milliseconds MockHelper sleeps before returning the resource.
	 */
	private long waitTime = 0;

	/**
	 * -1 means no fake status; MockHttpFacade then answers 200.
	 */
	private int fakeHttpStatus = -1;

	public long getWaitTime() {
		return waitTime;
	}

	/**
	 * A negative value makes Thread.sleep in MockHelper throw IllegalArgumentException.
	 */
	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	public int getFakeHttpStatus() {
		return fakeHttpStatus;
	}

	public void setFakeHttpStatus(int fakeHttpStatus) {
		this.fakeHttpStatus = fakeHttpStatus;
	}
}
