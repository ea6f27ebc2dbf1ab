/*
 * Holds int-keyed string and short tables, a set of hidden folder names and a storage root, with
 * no behavior.
 */
package app.glide.fallback;

import android.util.SparseArray;

import java.io.File;
import java.util.HashSet;

public class MediaIndex {
    public SparseArray<String> countryNames;
    public HashSet<String> hiddenFolders;
    public SparseArray<String> keywords;
    public SparseArray<Short> ratings;
    public File storageRoot;
}
