/*
 * Callback for a finished Ion load, receiving the Response or the Exception.
 */
package app.callback;

import com.koushikdutta.ion.Response;

public interface LoadCallback {
    public void onComplete(Exception e, Response result);
}
