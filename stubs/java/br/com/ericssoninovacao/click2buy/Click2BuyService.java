// Stand-in for the Ericsson click2buy SDK's Click2BuyService (proprietary, not served): start and stop report through the callbacks.
package br.com.ericssoninovacao.click2buy;

import android.content.Context;

public class Click2BuyService {

    public interface StartCallback {
        void onStart(ServiceStatus status);
    }

    public interface StopCallback {
        void onStop(ServiceStatus status);
    }

    private static Click2BuyService instance;

    public static synchronized Click2BuyService getInstance(Context context) {
        if (instance == null) {
            instance = new Click2BuyService();
        }
        return instance;
    }

    public void start(StartCallback callback) {
        start(false, callback);
    }

    /** The callers' callbacks only log, so they are called right away on the calling thread. */
    public void start(boolean forceRestart, StartCallback callback) {
        callback.onStart(ServiceStatus.STARTED);
    }

    public void stop(StopCallback callback) {
        callback.onStop(ServiceStatus.STOPPED);
    }
}
