/*
 * Holds a single eagerly created Volley error listener whose onErrorResponse ignores the error.
 * Requests using it fail without any visible effect.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorListenerTwo
        implements Response.ErrorListener {

    /**
     * Shared instance.
     */
    public static final ErrorListenerTwo INSTANCE;

    static {
        // Built once when the class loads. The private constructor keeps this the only instance.
        INSTANCE = new ErrorListenerTwo();
    }

    /**
     * Private constructor; use INSTANCE.
     */
    private ErrorListenerTwo() {
        super();
    }

    @Override // ErrorListener
    public final void onErrorResponse(final VolleyError aError) {
    }
}
