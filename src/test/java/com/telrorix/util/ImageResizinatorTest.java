/*
 * Checks the image shrinker. resizinateImage scales an image wider than the target width down to
 * that width, keeping the aspect ratio. A narrower image is written at its own size, and an
 * unsupported format or a missing input returns false. Test images are red on the left half and
 * blue on the right, so sampled pixels show that the layout survived.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageResizinatorTest {

    /**
     * JUnit injects a fresh temporary directory for each test.
     */
    @TempDir
    Path dir;

    /**
     * For w=400, columns 0 to 199 are red and 200 to 399 blue.
     */
    private String image(String name, String format, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, (x < w / 2 ? Color.RED : Color.BLUE).getRGB());
            }
        }
        File f = dir.resolve(name).toFile();
        // ImageIO.write returns false when no writer handles the format.
        assertTrue(ImageIO.write(img, format, f));
        return f.getPath();
    }

    private BufferedImage read(String name) throws Exception {
        return ImageIO.read(dir.resolve(name).toFile());
    }

    @Test
    void widerImagesAreScaledKeepingTheAspectRatio() throws Exception {
        String out = dir.resolve("small.png").toString();
        assertTrue(ImageResizinator.resizinateImage(image("big.png", "png", 400, 300), out, 100));
        BufferedImage small = read("small.png");
        assertEquals(100, small.getWidth());
        // 400x300 scaled to width 100 is a factor of 0.25, so the height is 300 × 0.25 = 75.
        assertEquals(75, small.getHeight());
        // x=10 and x=90 sit well inside each half, away from blending near the edge at x=50.
        assertEquals(Color.RED.getRGB(), small.getRGB(10, 40));
        assertEquals(Color.BLUE.getRGB(), small.getRGB(90, 40));

        assertTrue(ImageResizinator.resizinateImage(image("big.jpg", "jpg", 300, 200), dir.resolve("s.jpg").toString(), 150));
        // 300x200 scaled to width 150 halves both sides, giving a height of 100.
        assertEquals(100, read("s.jpg").getHeight());
    }

    @Test
    void transparencySurvivesScaling() throws Exception {
        // A new ARGB image is fully transparent; only pixel (0,0) is set.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, Color.RED.getRGB());
        File f = dir.resolve("t.png").toFile();
        assertTrue(ImageIO.write(img, "png", f));
        assertTrue(ImageResizinator.resizinateImage(f.getPath(), dir.resolve("ts.png").toString(), 20));
        // Alpha is the top byte; 0 at (15,5) shows that the transparent area was not filled in.
        assertEquals(0, read("ts.png").getRGB(15, 5) >>> 24);
    }

    @Test
    void narrowerImagesAreCopied() throws Exception {
        // Width 80 is under the limit of 100, so the size is kept.
        assertTrue(ImageResizinator.resizinateImage(image("n.png", "png", 80, 20), dir.resolve("c.png").toString(), 100));
        BufferedImage copy = read("c.png");
        assertEquals(80, copy.getWidth());
        assertEquals(20, copy.getHeight());
        assertEquals(Color.BLUE.getRGB(), copy.getRGB(79, 0));
    }

    @Test
    void unknownFormatsAndMissingFilesAreRefused() throws Exception {
        File bmpOut = dir.resolve("x.png").toFile();
        // A BMP source returns false and leaves no output file behind.
        assertFalse(ImageResizinator.resizinateImage(image("a.bmp", "bmp", 400, 300), bmpOut.getPath(), 100));
        assertFalse(bmpOut.exists());
        // A missing input returns false instead of throwing.
        assertFalse(ImageResizinator.resizinateImage(dir.resolve("none.png").toString(), bmpOut.getPath(), 100));
    }
}
