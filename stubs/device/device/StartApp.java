// The start: launches the app on the stand-in device (Device) with the MP3 files of the folder
// -Dmusic names, then makes the taps -Dtaps lists (";" between them), printing the screen and
// writing a screenshot to target/screens/ after each step. `mvn test -Pstart` runs it.
package device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int step;

    @Test
    public void start() throws Exception {
        Device device = Device.start(new File(System.getProperty("music")), true);
        show(device, "start");
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (!tap.trim().isEmpty()) {
                device.tap(tap.trim());
                show(device, tap.trim());
            }
        }
    }

    private void show(Device device, String what) throws Exception {
        File png = new File("target/screens/" + step++ + ".png");
        System.out.println("== " + what + " -> " + png);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        if (device.top() == null) {
            System.out.println("(the app has closed)");
            return;
        }
        System.out.println("(playing) " + device.playing());
        System.out.println(device.screen());
        device.screenshot(png);
    }
}
