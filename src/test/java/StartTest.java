/*
 * Checks that a fresh start on an empty memory store shows the canvas at 240 by 320 and asks for a
 * language first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTest
{
    @Test
    public void startsFullScreenOnTheLanguageChoice() throws Exception
    {
        start("memory");
        waitFor("the canvas", () -> midlet.display.getCurrent() == canvas);
        assertEquals(240, Settings.screenWidth);
        assertEquals(320, Settings.screenHeight);
        assertEquals(-1, Settings.languageId);
        assertEquals(2, GameCanvas.screenMode);
    }
}
