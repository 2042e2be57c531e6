package melvinex.videomaker.slowmotion.videoeditor.cutter.trimvideo.view;

import java.util.ArrayList;

public class VideoInfo {

    public static ArrayList<String> cmdinputpath = new ArrayList<>();

    public ArrayList<String> getCmdinputpath() {
        return cmdinputpath;
    }

    public void setCmdinputpath(String cmdinputpath2) {
        VideoInfo.cmdinputpath.add(cmdinputpath2);
    }

    public void clearCmdinputpath() {
        VideoInfo.cmdinputpath.clear();
    }

    public static ArrayList<String> videoinputpath = new ArrayList<>();

    public ArrayList<String> getVideoinputpath() {
        return videoinputpath;
    }

    public void setVideoinputpath(String videoinputpath2) {
        VideoInfo.videoinputpath.add(videoinputpath2);
    }

    public void clearVideoinputpath() {
        VideoInfo.videoinputpath.clear();
    }


    public static ArrayList<Integer> videominvalue = new ArrayList<>();

    public ArrayList<Integer> getVideominvalue() {
        return videominvalue;
    }

    public void setVideominvalue(int videominvalue2) {
        VideoInfo.videominvalue.add(videominvalue2);
    }

    public void addVideominvalue(int pos, int videominvalue2) {
        VideoInfo.videominvalue.set(pos, videominvalue2);
    }

    public void clearVideominvalue() {
        VideoInfo.videominvalue.clear();
    }


    public static ArrayList<Integer> videomaxvalue = new ArrayList<>();

    public ArrayList<Integer> getVideomaxvalue() {
        return videomaxvalue;
    }

    public void setVideomaxvalue(int videomaxvalue2) {
        VideoInfo.videomaxvalue.add(videomaxvalue2);
    }

    public void addVideomaxvalue(int pos, int videomaxvalue2) {
        VideoInfo.videomaxvalue.set(pos, videomaxvalue2);
    }

    public void clearVideomaxvalue() {
        VideoInfo.videomaxvalue.clear();
    }


    public static ArrayList<Integer> videoWidth = new ArrayList<>();

    public ArrayList<Integer> getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth2) {
        VideoInfo.videoWidth.add(videoWidth2);
    }

    public void clearVideoWidth() {
        VideoInfo.videoWidth.clear();
    }


    public static ArrayList<Integer> videoHeight = new ArrayList<>();

    public ArrayList<Integer> getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight2) {
        VideoInfo.videoHeight.add(videoHeight2);
    }

    public void clearVideoHeight() {
        VideoInfo.videoHeight.clear();
    }


}
