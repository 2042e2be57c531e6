/*
 * Carries one audio track's path, name and duration together; the constructor sets all three, and
 * the class only reads them back through its getters and never changes them.
 */
package melvinex.videomaker.slowmotion.model;

public class MusicInfo {
    String audiopath;
    String audioname;
    long duration;

    public MusicInfo(String audiopath, String audioname, long duration) {
        this.audiopath = audiopath;
        this.audioname = audioname;
        this.duration = duration;
    }

    public String getAudiopath() {
        return audiopath;
    }

    public String getAudioname() {
        return audioname;
    }

    public long getDuration() {
        return duration;
    }
}
