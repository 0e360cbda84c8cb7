package app.playlist;

public class Constants {
    /**
     * Bytes of thumbnails the image loader keeps in memory.
     */
    public static final int IMAGE_CACHE_SIZE = 4 * 1024 * 1024;
}
