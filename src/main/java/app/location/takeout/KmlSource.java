/*
 * Bundles a ZipEntry with a ZipFile, because reading an entry's stream needs both objects.
 */
package app.location.takeout;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class KmlSource {
    public ZipEntry entry;
    public ZipFile zipFile;

    public KmlSource(ZipEntry entry, ZipFile zipFile) {
        this.entry = entry;
        this.zipFile = zipFile;
    }
}
