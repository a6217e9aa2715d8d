package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Picture work of the backend: drawing the seed pictures, joining the two sides of a card into
 * one sprite, and scaling pictures for the image service.
 */
final class Images {
    static final byte[] PIXEL_GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 1, 0, 0, 0, 0,
            44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** A 320x320 PNG: a background colour with a disc of the second colour. */
    static byte[] picture(int background, int disc) {
        BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(background));
        g.fillRect(0, 0, 320, 320);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(disc));
        g.fillOval(70, 70, 180, 180);
        g.dispose();
        return encode(img, "png");
    }

    /** Both pictures scaled to one height and laid side by side, as JPEG; null if either is no picture. */
    static byte[] sideBySide(byte[] left, byte[] right) {
        BufferedImage a = decode(left), b = decode(right);
        if (a == null || b == null)
            return null;
        int h = Math.min(640, Math.max(a.getHeight(), b.getHeight()));
        int wa = a.getWidth() * h / a.getHeight(), wb = b.getWidth() * h / b.getHeight();
        BufferedImage out = new BufferedImage(wa + wb, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(a, 0, 0, wa, h, null);
        g.drawImage(b, wa, 0, wb, h, null);
        g.dispose();
        return encode(out, "jpg");
    }

    /** The picture scaled to fit width x height, keeping its shape; null if it is no picture. */
    static byte[] scale(byte[] data, int width, int height, String format) {
        BufferedImage src = decode(data);
        if (src == null)
            return null;
        double f = Math.min(width / (double) src.getWidth(), height / (double) src.getHeight());
        int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
        BufferedImage out = new BufferedImage(w, h, "png".equals(format) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return encode(out, format);
    }

    static String contentType(byte[] d) {
        if (d == null || d.length < 12)
            return "application/octet-stream";
        if ((d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
            return "image/png";
        if ((d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
            return "image/jpeg";
        if (d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
            return "image/gif";
        if (d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p')
            return "video/mp4";
        return "application/octet-stream";
    }

    private static BufferedImage decode(byte[] data) {
        try {
            return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
