/*
 * Generic callback that passes a name, a list and a position in one call.
 */
package melvinex.videomaker.slowmotion.callback;

public interface SingleCallback<T, V, P> {
    public void onSingleCallback(T callbackName, V list, P position);
}
