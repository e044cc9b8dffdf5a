/*
 * Wraps a caller's listener and reposts each result to the Android main thread, so the caller may
 * update UI even though the request ran on a pool thread. When the wrapped listener is null, both
 * callbacks do nothing.
 */
package anm.sdk.common.http.core;

import android.os.Handler;
import android.os.Looper;

public class StringHttpListener implements IHttpListener{

    Request request;
    /**
     * Bound to the main looper when the object is built, so a StringHttpListener can be created on
     * any thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    IHttpListener httpListener;

    public StringHttpListener(Request request,IHttpListener httpListener){
        this.httpListener = httpListener;
        this.request = request;
    }


    @Override
    public void onSuccess(final Response response) {
        if(httpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    httpListener.onSuccess(response);
                }
            });
        }
    }

    @Override
    public void onFailure(final Exception e, final int responseCode) {
        if(httpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    httpListener.onFailure(e, responseCode);
                }
            });
        }
    }
}
