/*
 * Keeps app-wide constants as public static fields: a numeric app ID, two display names, store and
 * account links, a push-registration endpoint and a privacy link, read by other screens.
 */
package melvinex.videomaker.slowmotion.Subfile;

public class Glob
{
    public static int appID = 1357;
    /**
     * Combined with app_link to build the text that goes with a shared video.
     */
    public static String app_name = "Slow Motion Video Player";
    public static String app_link = "https://play.google.com/store/apps/details?id=melvinex.videomaker.slowmotion";
    /**
     * Passed as the argument to TimeUtils.listAllVideo by My_Creation and SavedVideoAdapter
     * whenever they list, play or index saved videos.
     */
    public static String app_name1 = "Slow Motion Video Player";
    public static String acc_link = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    public static String GSM_link = "http://service.example/service/storeGCM/sample_studio";

    public static String privacy_link = "http://privacy.example/";
}
