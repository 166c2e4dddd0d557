package sdk.trading.core.feature.media.imagepicker.model;

/**
 * One folder of images on the device: its name and the path of its cover image.
 */
public class ImageFolder {
    public String name;
    public String coverPath;

    public ImageFolder(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }
}
