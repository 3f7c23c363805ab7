package ralronex;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class SplashScreen extends JWindow {

    private static final int DURATION_MS = 3000;

    private SplashScreen() {
        URL imgUrl = getClass().getResource("/Images/splashimage.gif");
        // With no image the window keeps zero size, and showAndWait relies on that to skip showing
        // it.
        if (imgUrl == null) return;
        ImageIcon icon = new ImageIcon(imgUrl);
        JLabel imgLabel = new JLabel(icon);
        imgLabel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        setContentPane(imgLabel);
        pack();
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
    }

    /**
     * Shows the splash screen, blocks the caller for DURATION_MS milliseconds,
     * then schedules disposal of the window on the EDT.
     */
    public static void showAndWait() {
        // One-element array so the inner Runnable can hand back the window it created.
        final SplashScreen[] ref = new SplashScreen[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ref[0] = new SplashScreen();
                    // Only show if the window has valid dimensions (image loaded OK)
                    if (ref[0].getWidth() > 0) ref[0].setVisible(true);
                }
            });
        } catch (Exception ex) {
            // Also skips the sleep, so startup is not delayed when the window cannot be built.
            return; // skip splash on any error
        }
        // Block main thread for the display duration
        try { Thread.sleep(DURATION_MS); } catch (InterruptedException ignored) {}
        // Dispose on EDT
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs even when the window was never shown; hiding and disposing an unshown
                // window is harmless.
                ref[0].setVisible(false);
                ref[0].dispose();
            }
        });
        // Short wait so the disposal can run before the main frame is built.
        try { Thread.sleep(80); } catch (InterruptedException ignored) {} // brief pause
    }
}
