// Part of the stand-in for the app's API server (see ApiServer): the thumbnails the data names,
// drawn as small plain PNG images in a colour for the record's status or substance.
package apistub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

final class Images {
    private Images() {}

    static byte[] png(String key) {
        String k = key.toLowerCase(Locale.US);
        Color colour = k.equals("drilling") || k.equals("oil") ? new Color(46, 160, 67)
                : k.equals("moving") ? new Color(240, 150, 30)
                : k.equals("down") || k.equals("gas") ? new Color(200, 50, 50)
                : k.equals("user") ? new Color(60, 110, 190) : Color.GRAY;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 64);
        g.setColor(colour.brighter());
        g.fillOval(20, 20, 24, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
