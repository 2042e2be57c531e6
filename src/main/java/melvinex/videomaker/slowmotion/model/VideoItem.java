/*
 * Holds one video's id, file path, display name and duration as plain mutable fields, with one
 * getter and one setter per field. The constructor stores all four values as given, without
 * checks.
 */
package melvinex.videomaker.slowmotion.model;

public class VideoItem {
    String _ID;
    String DATA;
    String DISPLAY_NAME;
    /**
     * Duration is a raw long; its unit is whatever the code building the item supplies.
     */
    long DURATION;

    public VideoItem(String _ID, String DATA, String DISPLAY_NAME, long DURATION) {
        this._ID = _ID;
        this.DATA = DATA;
        this.DISPLAY_NAME = DISPLAY_NAME;
        this.DURATION = DURATION;
    }
    public String get_ID() {
        return _ID;
    }
    public void set_ID(String _ID) {
        this._ID = _ID;
    }
    public String getDATA() {
        return DATA;
    }
    public void setDATA(String DATA) {
        this.DATA = DATA;
    }
    public String getDISPLAY_NAME() {
        return DISPLAY_NAME;
    }
    public void setDISPLAY_NAME(String DISPLAY_NAME) {
        this.DISPLAY_NAME = DISPLAY_NAME;
    }
    public long getDURATION() {
        return DURATION;
    }
    public void setDURATION(long DURATION) {
        this.DURATION = DURATION;
    }

}
