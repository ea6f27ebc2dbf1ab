/*
 * Starts the app against a temporary folder tree of generated JPEGs and checks which photos appear
 * on the first tab and on the tabs after it.
 */
package com.obvevex.photos;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class AppStartTest {

    /**
     * Writes a 64×48 RGB JPEG with one red pixel, creating the folder first. It then sets the
     * file's last-modified time, so each photo gets a chosen timestamp.
     */
    static File photo(File folder, String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        ImageIO.write(image, "jpg", file);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void photosOfTheDriveFolderAppearOnTheFolderAndDatePages() throws Exception {
        File root = Files.createTempDirectory("drive").toFile();
        photo(new File(root, "Holidays"), "beach.jpg", 1_600_000_000_000L);
        photo(new File(root, "Holidays"), "hills.jpg", 1_500_000_000_000L);
        photo(new File(root, "Family"), "cake.jpg", 1_400_000_000_000L);

        String screen = AppLauncher.describe(AppLauncher.start(root));

        // The text up to the second tab's header line is the first tab. Passing the whole screen
        // as the message prints it on failure.
        String folders = screen.substring(0, screen.indexOf("\n[") + 1);
        assertTrue(screen, folders.contains("Holidays") && folders.contains("beach.jpg") && folders.contains("cake.jpg"));
        String dates = screen.substring(screen.indexOf("\n[") + 1);
        assertTrue(screen, dates.contains("hills.jpg") && dates.contains("cake.jpg"));
    }
}
