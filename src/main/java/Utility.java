import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class Utility
{
    /**
     * Places the component in the grid cell (gridx, gridy) with the given insets and horizontal
     * weight. The other constraints, such as anchor and weighty, are kept as the caller set them.
     */
    public static void addComponent(Component component, Container panel, GridBagLayout layout, GridBagConstraints constraints,
        int gridx, int gridy, int top, int left, int bottom, int right, double weightx)
    {
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.insets = new Insets(top, left, bottom, right);
        constraints.weightx = weightx;
        // GridBagLayout keeps its own copy of the constraints, so the caller can reuse one
        // constraints object for every component placed this way.
        layout.setConstraints(component, constraints);
        panel.add(component);
    }
}
