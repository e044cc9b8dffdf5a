/*
 * Wraps the caller's callback and reposts each success or failure to the main thread through a
 * Handler. The caller's code therefore runs on the UI thread, whatever thread the connection
 * reports from.
 */
package calsavan.sdk.common.http.core;

import android.os.Handler;
import android.os.Looper;

public class StringHttpListener implements IHttpListener {

    Request request;
    IHttpListener httpListener;
    /**
     * Tied to the main Looper when the object is created, so this listener can be built on any
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public StringHttpListener(Request request, IHttpListener httpListener) {
        this.httpListener = httpListener;
        this.request = request;
    }

    @Override
    public void onSuccess(final Response response) {
        // If the caller passed no callback, the result is dropped and nothing is posted.
        if (httpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    httpListener.onSuccess(response);
                }
            });
        }
    }

    @Override
    public void onFailure(final Exception exception, final int errcode) {
        // The exception and code are final so the posted Runnable can capture them and deliver
        // them later on the main thread.
        if (httpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    httpListener.onFailure(exception, errcode);
                }
            });
        }
    }
}
