package melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg;

public class SubStringBetween {

    // The text after the last "open" up to the first "close" that follows it, e.g. the base name of
    // "/dir/name.mp4" between "/" and "."; without such a "close" the rest of the text.
    public static String subStringBetween(String text, String open, String close) {
        int start = text.lastIndexOf(open);
        start = start < 0 ? 0 : start + open.length();
        int end = text.indexOf(close, start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }
}
