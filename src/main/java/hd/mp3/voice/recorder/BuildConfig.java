package hd.mp3.voice.recorder;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "hd.mp3.voice.recorder";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 31;
    public static final String VERSION_NAME = "4.7";
}
