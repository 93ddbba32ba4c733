package de.jensd.picmodo.app;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Small picture files for the import: plain JPG, PNG and GIF, and a JPG with an EXIF date.
 */
public class TestPictures {

    public static File create(File folder, String name, String format) throws Exception {
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    /**
     * A JPG whose EXIF sub-IFD holds one date tag, e.g. DateTimeOriginal (0x9003) "2020:05:17 10:30:00".
     */
    public static File createWithExifDate(File folder, String name, int tag, String exifDate) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        // TIFF header, IFD0 with the pointer to the EXIF IFD at 26, EXIF IFD with the date at 44
        ByteBuffer tiff = ByteBuffer.allocate(64);
        tiff.put("MM".getBytes(StandardCharsets.US_ASCII)).putShort((short) 42).putInt(8);
        tiff.putShort((short) 1).putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(26).putInt(0);
        tiff.putShort((short) 1).putShort((short) tag).putShort((short) 2).putInt(20).putInt(44).putInt(0);
        tiff.put((exifDate + "\0").getBytes(StandardCharsets.US_ASCII));
        ByteBuffer file = ByteBuffer.allocate(image.length + 4 + 6 + 64);
        file.put(image, 0, 2).putShort((short) 0xFFE1).putShort((short) (2 + 6 + 64));
        file.put("Exif\0\0".getBytes(StandardCharsets.US_ASCII)).put(tiff.array());
        file.put(image, 2, image.length - 2);
        File result = new File(folder, name);
        Files.write(result.toPath(), file.array());
        return result;
    }
}
