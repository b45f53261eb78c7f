/*
 * Callback that DialogErrorHandler invokes when the user presses its retry button on a generic
 * error.
 */
package br.com.m4u.recarga.vivo.error;

public interface ErrorHandlerClickListener {
	public void onButtonClick();
}
