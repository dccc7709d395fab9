import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LanguageTest extends GameTest
{
    @Test
    public void theLanguageIsAskedOnceAndKeptAcrossStarts() throws Exception
    {
        // The file record store lives under user.home; a fresh folder gives an empty one.
        File home = new File("target/home-" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        start("file");
        assertEquals(2, GameCanvas.screenMode);
        press(56);
        press(53);
        assertEquals(1, Settings.languageId);
        assertEquals(1, GameCanvas.screenMode);
        // Exit, the title's last item, ends the MIDlet.
        press(56);
        press(56);
        press(56);
        press(53);
        TimeRiderII first = midlet;
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != first);
        Settings.languageId = -1;
        start("file");
        assertNotSame(first, midlet);
        assertEquals(1, Settings.languageId);
        assertEquals(1, GameCanvas.screenMode);
    }
}
