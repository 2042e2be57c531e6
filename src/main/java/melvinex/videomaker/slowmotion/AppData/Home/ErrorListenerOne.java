/*
 * Provides one shared Volley error listener whose callback does nothing. A request can be given
 * this handler so that every VolleyError it reports is silently dropped.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Singleton.
 */
public final class ErrorListenerOne
        implements Response.ErrorListener {

    /**
     * Shared instance.
     */
    public static final ErrorListenerOne INSTANCE;

    static {
        INSTANCE = new ErrorListenerOne();
    }

    /**
     * Private constructor; use INSTANCE.
     */
    private ErrorListenerOne() {
        super();
    }

    /**
     * The empty body means errors are neither logged nor rethrown.
     */
    @Override // ErrorListener
    public final void onErrorResponse(final VolleyError aError) {
    }
}
