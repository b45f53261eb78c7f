/*
 * Checked exception that carries a message or cause, or an int resource id in resourceMessage,
 * which stays -1 unless the int constructor is used.
 */
package br.com.bellalio.android.framework.exception;

public class AsyncHttpException extends Exception{

	private static final long serialVersionUID = -4068141969720746103L;
	
	int resourceMessage = -1;

	public AsyncHttpException() {
		
	}
	
	public AsyncHttpException(int resourceId) {
		resourceMessage = resourceId;
	}

	public AsyncHttpException(String detailMessage) {
		super(detailMessage);
	}

	public AsyncHttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AsyncHttpException(Throwable throwable) {
		super(throwable);
	}

}
