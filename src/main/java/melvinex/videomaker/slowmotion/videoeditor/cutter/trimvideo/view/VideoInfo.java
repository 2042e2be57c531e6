/*
 * Stores video data in six static lists that every VideoInfo instance shares, so all objects read
 * and write the same entries. Each list has a getter that returns the live list, an appender, and
 * a clear. The min and max lists can also replace one entry by index.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo.view;

import java.util.ArrayList;

public class VideoInfo {

    /**
     * Static, so entries outlive any instance and stay until a clear call.
     */
    public static ArrayList<String> cmdinputpath = new ArrayList<>();

    public ArrayList<String> getCmdinputpath() {
        return cmdinputpath;
    }

    public void setCmdinputpath(String path) {
        VideoInfo.cmdinputpath.add(path);
    }

    public void clearCmdinputpath() {
        VideoInfo.cmdinputpath.clear();
    }

    public static ArrayList<String> videoinputpath = new ArrayList<>();

    public ArrayList<String> getVideoinputpath() {
        return videoinputpath;
    }

    public void setVideoinputpath(String path) {
        VideoInfo.videoinputpath.add(path);
    }

    public void clearVideoinputpath() {
        VideoInfo.videoinputpath.clear();
    }


    public static ArrayList<Integer> videominvalue = new ArrayList<>();

    public ArrayList<Integer> getVideominvalue() {
        return videominvalue;
    }

    /**
     * Appends rather than replaces, so calling it twice for one video leaves two entries.
     */
    public void setVideominvalue(int minValue) {
        VideoInfo.videominvalue.add(minValue);
    }

    /**
     * ArrayList.set needs pos from 0 to size-1; after two appends, pos 2 throws
     * IndexOutOfBoundsException.
     */
    public void addVideominvalue(int pos, int minValue) {
        VideoInfo.videominvalue.set(pos, minValue);
    }

    public void clearVideominvalue() {
        VideoInfo.videominvalue.clear();
    }


    public static ArrayList<Integer> videomaxvalue = new ArrayList<>();

    public ArrayList<Integer> getVideomaxvalue() {
        return videomaxvalue;
    }

    public void setVideomaxvalue(int maxValue) {
        VideoInfo.videomaxvalue.add(maxValue);
    }

    /**
     * Same index rule as addVideominvalue; nothing keeps this list the same length as
     * videominvalue.
     */
    public void addVideomaxvalue(int pos, int maxValue) {
        VideoInfo.videomaxvalue.set(pos, maxValue);
    }

    public void clearVideomaxvalue() {
        VideoInfo.videomaxvalue.clear();
    }


    public static ArrayList<Integer> videoWidth = new ArrayList<>();

    public ArrayList<Integer> getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int width) {
        VideoInfo.videoWidth.add(width);
    }

    public void clearVideoWidth() {
        VideoInfo.videoWidth.clear();
    }


    public static ArrayList<Integer> videoHeight = new ArrayList<>();

    public ArrayList<Integer> getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int height) {
        VideoInfo.videoHeight.add(height);
    }

    public void clearVideoHeight() {
        VideoInfo.videoHeight.clear();
    }


}
