package br.com.bellalio.android.framework.util;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * VersionHelper utiliza, através de Reflexão (Reflection), API's que podem não existir em versões anteriores do Android.<br>
 * Caso o método não exista ({@code NoSuchMethodException}), a chamada é simplesmente ignorada.
 */
public class VersionHelper {

	/**
	 * Looked up once, when the class loads. Null means the running Activity class has no such
	 * method, and every call becomes a no-op.
	 */
	private static Method overridePendingTransition;

	static {
		// pegando referência do método
		try {
			overridePendingTransition = Activity.class.getMethod("overridePendingTransition", int.class, int.class);
		} catch (NoSuchMethodException e) {
			// não encontrado método em versões antigas
			overridePendingTransition = null;
		}
	}

	/**
	 * Implementação compatível com versões anteriores do método {@link Activity#overridePendingTransition(int, int)}.<br>
	 * 
	 * @param activity Activity Activity atual para a qual é iniciada a operação.
	 * @param enterAnim int Id o recurso de uma animação para a activity nova (enter).
	 * @param exitAnim int Id o recurso de uma animação para a activity atual (exit).
	 * 
	 * @see Activity#overridePendingTransition(int, int)
	 */
	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		if (overridePendingTransition != null) {
			try {
				// Any failure of the reflective call is swallowed, so the caller never learns that
				// the transition was not applied.
				overridePendingTransition.invoke(activity, enterAnim, exitAnim);
			} catch (Exception e) {
			}
		}
	}

}
