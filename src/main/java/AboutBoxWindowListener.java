import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Disposes the about box when its window is closed, which ends its modal wait.
 */
public class AboutBoxWindowListener extends WindowAdapter
{
    private AboutBox aboutBox;

    /**
     * Called when the user asks to close the window, before the window closes.
     */
    public AboutBoxWindowListener(AboutBox aboutBox)
    {
        this.aboutBox = aboutBox;
    }

    public void windowClosing(WindowEvent we)
    {
        // Disposing the box ends its modal wait and returns control to the code that opened it.
        aboutBox.dispose();
    }
}
