/*
 * Presses the first component of the panel's UI panel, a Button, twice after putting the panel in
 * a ScrollPane, and checks after each press and paint that the preferred height grew.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.ScrollPane;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GraphicSizedPanelTest {
    @Test
    public void eachAddLinesPressGrowsThePreferredHeight() {
        GraphicSizedPanel gsp = new GraphicSizedPanel();
        new ScrollPane().add(gsp);
        Button addLines = (Button) gsp.getUIPanel().getComponent(0);
        int before = gsp.getPreferredSize().height;
        for (int press = 0; press < 2; press++) {
            // The listener is called directly with a null event, so it must not read its event.
            addLines.getActionListeners()[0].actionPerformed(null);
            gsp.paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
            int after = gsp.getPreferredSize().height;
            assertTrue(after > before);
            // Each press is compared with the one before, so a second press must grow the height
            // again.
            before = after;
        }
    }
}
