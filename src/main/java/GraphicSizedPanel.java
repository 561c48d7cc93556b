/*
 * Draws a block of text lines on an AWT canvas inside a ScrollPane and sizes the canvas to the
 * text it last painted. Each paint measures the lines and records the widest line plus padding and
 * the total height. Update then invalidates the canvas and revalidates the scroll pane, so
 * getPreferredSize reports those values. A button raises the repetition count and repaints, and
 * main wires the canvas, scroll pane and button into a frame.
 */
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

class GraphicSizedPanel extends Canvas {

    String[] lines = { "A container class which implements automatic ",
            "horizontal and/or vertical scrolling for a ", "single child component. ",
            "The display policy for the scrollbars can be set to:", };

    Font font = new Font("lucida bright regular", Font.PLAIN, 18);

    /**
     * PAD is the x position of every line and is counted twice in a line's preferred width.
     */
    int PAD = 20;
    int reps = 0;
    /**
     * Paint writes both fields and getPreferredSize reads them, so the reported size always
     * reflects the most recent paint.
     */
    float maxWidth, y;

    public GraphicSizedPanel() {
    }

    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(font);

        FontRenderContext frc = g2.getFontRenderContext();
        float x = PAD;
        // Starting from the current width means the preferred width never drops below what the
        // canvas already has.
        maxWidth = getWidth();
        y = 0;
        // With reps at 2 and four strings, eight lines are drawn, cycling through indices 0 to 3
        // twice.
        for (int i = 0; i < reps * lines.length; ++i) {
            String line = lines[i % lines.length];
            float calcWidth = (float) font.getStringBounds(line, frc).getWidth();
            float preferredWidth = calcWidth + 2 * PAD;
            if (preferredWidth > maxWidth) {
                maxWidth = preferredWidth;
            }
            LineMetrics lm = font.getLineMetrics(line, frc);
            // y is advanced before drawing because drawString places text on its baseline.
            y += lm.getHeight();
            g2.drawString(line, x, y);
        }
    }

    public void update(Graphics g) {
        super.update(g);
        // Invalidating and revalidating after painting makes the scroll pane query
        // getPreferredSize with the new measurements.
        invalidate();
        getScrollPane().validate();
    }

    public Dimension getPreferredSize() {
        Insets insets = getScrollPane().getInsets(); // at parent
        int width = (int) maxWidth;
        // Height adds the scroll pane's top and bottom insets, but width does not.
        int height = (int) y + insets.top + insets.bottom;
        return new Dimension(width, height);
    }

    // ---- private ----------------------------------------

    private ScrollPane getScrollPane() {
        ScrollPane scrollPane = null;
        Component component = this;
        // The loop keeps climbing after a match, so the outermost ScrollPane ancestor is returned,
        // or null if there is none.
        while ((component = component.getParent()) != null) {
            if (component instanceof ScrollPane) {
                scrollPane = (ScrollPane) component;
            }
        }
        return scrollPane;
    }

    // ---- UI for test ------------------------------------

    public Panel getUIPanel() {
        Button b1 = new Button("add lines");
        b1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Repainting goes through update, which paints and then resizes.
                ++reps;
                repaint();
            }
        });
        Panel panel = new Panel();
        panel.add(b1);
        return panel;
    }

    public static void main(String[] args) {
        GraphicSizedPanel gsp = new GraphicSizedPanel();
        ScrollPane sp = new ScrollPane();
        sp.add(gsp);

        Frame f = new Frame();
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        f.add(gsp.getUIPanel(), "North");
        f.add(sp);
        f.setSize(400, 400);
        f.setLocation(200, 200);
        f.setVisible(true);
    }
}
