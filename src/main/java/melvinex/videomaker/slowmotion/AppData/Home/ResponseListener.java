/*
 * Supplies one shared Volley success listener that accepts a response of any type and ignores it.
 * It suits requests whose result is never read.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import com.android.volley.Response;

public final class ResponseListener
        implements Response.Listener<Object> {

    /**
     * Shared instance.
     */
    public static final ResponseListener INSTANCE;

    static {
        INSTANCE = new ResponseListener();
    }

    /**
     * Private constructor; use INSTANCE.
     */
    private ResponseListener() {
        super();
    }

    /**
     * The empty body discards the response.
     */
    @Override // Listener
    public final void onResponse(final Object aResponse) {

    }
}
