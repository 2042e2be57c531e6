/*
 * Holds app-wide constants: request and status codes, plus key strings for intent extras and
 * preferences. It also holds two mutable static ints that any class can read and change as shared
 * process-wide state.
 */
package melvinex.videomaker.slowmotion.utils;

public class ConstantFlag {
    public static final int DEFAULT_LIMIT = 40;
    public static final int PERMISSION_REQUEST_CODE = 1000;
    public static final int PERMISSION_GRANTED = 1001;
    public static final int FETCH_STARTED = 2001;
    public static final int FETCH_COMPLETED = 2002;
    /**
     * Not final, so any code can change it and every reader sees the change until the process
     * ends. It starts at 3.
     */
    public static int Priority = 0x3;
    public static final int ERROR = 2005;
    /**
     * Has no initializer, so it reads 0 until some code assigns an effect to it.
     */
    public static int selectedEffect;
    /**
     * Sender and receiver of an extra or a stored value must use the same string. Changing one of
     * these values orphans any data stored or passed under the old name.
     */
    public static final String VIDEO_KEY = "VideoPath";
    public static final String url = "url";
    public static final String URI_VIDEO_KEY = "UriVideoPath";
    public static final String DEFAULT_TEXT = "defaulttext";


    public static final String ONE_TIME_START = "ONE_TIME_START";

    public static final String IS_EMOJI_VIDEO_ADS = "ONE_TIME_START";

    public static final String RATE = "RATE";

    public static final String NOTIFICATIO_ON = "notificationon";

    public static final String FilterActivity_Key = "FilterActivity_Key";

    public static final String FilterActivity = "FilterActivity";
    //Unlock
    public static final String UnlockFilter = "UnlockFilter";
    public static final String UnlockEmoji = "UnlockEmoji";
    public static final String UnlockFilterPosition = "UnlockFilterPosition";


}
