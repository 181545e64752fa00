package model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * One file found by StorageScanner. albumArtUri is set for audio files with album art, icon for
 * APK files; checked is the list selection.
 */
public class FileItem {
    public String path;
    public String name;
    public long size;
    public long lastModified;
    public Uri albumArtUri;
    public Drawable icon;
    /**
     * Starts false, so new items are unselected.
     */
    public boolean checked;
}
