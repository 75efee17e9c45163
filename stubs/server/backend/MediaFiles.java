// Local replacement for the app's servers: the picture and video files the Kaltura CDN and the S3
// video store hand out, made on request (no media files are kept in the replacement).
package backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Pictures are a plain panel in a colour of the video's own (from its id) with a light play
 * triangle; videos are an MP4 container (its "ftyp" box) holding a note of what they stand for,
 * enough for a download or a player that reads the container type, not pictures.
 */
final class MediaFiles {

    private MediaFiles() {
    }

    /** A still of the video {@code id}, as "png" or "jpg". */
    static byte[] picture(String id, int width, int height, String format) {
        int w = Math.max(1, Math.min(width, 2000));
        int h = Math.max(1, Math.min(height, 2000));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = (id.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.55f));
        g.fillRect(0, 0, w, h);
        int side = Math.min(w, h) / 3;
        g.setColor(new Color(255, 255, 255, 200));
        g.fillPolygon(new int[]{w / 2 - side / 3, w / 2 - side / 3, w / 2 + side * 2 / 3},
                new int[]{h / 2 - side / 2, h / 2 + side / 2, h / 2}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format.equals("jpg") ? "jpeg" : format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** An MP4 file standing for one rendition: its "ftyp" box and a "free" box with the note. */
    static byte[] video(String note) {
        byte[] text = note.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), new byte[]{0, 0, 2, 0},
                "isommp42".getBytes(StandardCharsets.US_ASCII)));
        box(out, "free", text);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(payload, 0, payload.length);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
