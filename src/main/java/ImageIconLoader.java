import javax.swing.ImageIcon;

public class ImageIconLoader
{
    /**
     * Loads an image from the class path, where the images sit at its root.
     */
    public ImageIcon loadImageIcon(String name)
    {
        // The leading slash resolves the name from the class path root, not from this class's
        // package.
        return new ImageIcon(getClass().getResource("/" + name));
    }
}
