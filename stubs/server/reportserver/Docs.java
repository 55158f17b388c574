// Stand-in for the report server the app talks to (not available here): the PDF and PNG files it serves.
package reportserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/** Small valid PDF and PNG files, written without fonts or a display. */
final class Docs {
    private Docs() {
    }

    /** A PNG of one colour with a darker frame, e.g. a thumbnail placeholder or a profile photo. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int frame = Math.max(1, Math.min(width, height) / 12);
        int dark = (rgb >> 1) & 0x7f7f7f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x < frame || y < frame || x >= width - frame || y >= height - frame;
                img.setRGB(x, y, edge ? dark : rgb);
            }
        }
        return encode(img, "png");
    }

    /** A one-page A4 PDF showing the given lines of (ASCII) text. */
    static byte[] textPdf(String... lines) {
        StringBuilder c = new StringBuilder("BT /F1 16 Tf 20 TL 56 780 Td\n");
        for (String line : lines) {
            String s = line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            c.append('(').append(s).append(") Tj T*\n");
        }
        c.append("ET");
        List<byte[]> objs = head(1);
        objs.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents 5 0 R >>"));
        objs.add(stream("", ascii(c.toString())));
        return write(objs);
    }

    /** A PDF with one page per image, in order; bytes that are no readable image give a grey page. */
    static byte[] imagesPdf(List<byte[]> images) {
        List<byte[]> objs = head(images.size());
        for (byte[] bytes : images) {
            BufferedImage src = null;
            try {
                src = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException | RuntimeException e) {
                src = null;
            }
            if (src == null) {
                src = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 80; y++) for (int x = 0; x < 60; x++) src.setRGB(x, y, 0xdddddd);
            }
            int w = src.getWidth(), h = src.getHeight();
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) rgb.setRGB(x, y, src.getRGB(x, y));
            double scale = Math.min(595.0 / w, 842.0 / h);
            long pw = Math.max(1, Math.round(w * scale)), ph = Math.max(1, Math.round(h * scale));
            int n = objs.size() + 1;
            objs.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph + "] /Resources << /XObject << /Im0 "
                    + (n + 2) + " 0 R >> >> /Contents " + (n + 1) + " 0 R >>"));
            objs.add(stream("", ascii("q " + pw + " 0 0 " + ph + " 0 0 cm /Im0 Do Q")));
            objs.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode ", encode(rgb, "jpg")));
        }
        return write(objs);
    }

    /** Objects 1-3 (catalog, page tree, font); the pages are objects 4, 7, 10... (page, contents, image). */
    private static List<byte[]> head(int pages) {
        List<byte[]> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + i * 3).append(" 0 R ");
        objs.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objs.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"));
        objs.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        return objs;
    }

    private static byte[] stream(String dict, byte[] data) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(ascii("<< " + dict + "/Length " + data.length + " >>\nstream\n"));
        o.writeBytes(data);
        o.writeBytes(ascii("\nendstream"));
        return o.toByteArray();
    }

    private static byte[] write(List<byte[]> objs) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(ascii("%PDF-1.4\n"));
        int[] offsets = new int[objs.size()];
        for (int i = 0; i < objs.size(); i++) {
            offsets[i] = o.size();
            o.writeBytes(ascii((i + 1) + " 0 obj\n"));
            o.writeBytes(objs.get(i));
            o.writeBytes(ascii("\nendobj\n"));
        }
        int xref = o.size();
        StringBuilder t = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) t.append(String.format("%010d 00000 n \n", off));
        t.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        o.writeBytes(ascii(t.toString()));
        return o.toByteArray();
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, format, o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}
