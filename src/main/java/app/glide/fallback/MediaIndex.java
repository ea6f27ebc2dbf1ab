package app.glide.fallback;

import android.util.SparseArray;

import java.io.File;
import java.util.HashSet;

public class MediaIndex {
    public SparseArray<String> titles;
    public HashSet<String> keys;
    public SparseArray<String> thumbPaths;
    public SparseArray<Short> ratings;
    public File cacheDir;
}
