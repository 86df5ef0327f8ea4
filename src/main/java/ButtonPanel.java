import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A panel that lays the buttons of a dialog out in one centred row.
 */
public class ButtonPanel extends JPanel
{
    public ButtonPanel()
    {
        // Buttons are 8 pixels apart with no vertical gap. Callers add their own border padding.
        super(new FlowLayout(FlowLayout.CENTER, 8, 0));
    }
}
