package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A folder of PNG images among the resources.
 */
public final class ImagePack {
    private final String path;

    public ImagePack(String path) {
        this.path = path;
    }

    /**
     * The image of that name, or null when there is none.
     */
    public final Image get(String name) {
        try {
            return Image.createImage(this.path + "/" + name);
        }
        catch (IOException iOException) {
            return null;
        }
    }
}
