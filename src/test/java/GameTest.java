import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in headless MicroEmulator (one per test class, as surefire gives each class a
 * JVM of its own) and drives it with key codes on its canvas.
 */
public abstract class GameTest
{
    protected static TimeRiderII midlet;
    protected static GameCanvas canvas;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    protected static void start(String rms) throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "--rms", rms, "TimeRiderII"});
        midlet = (TimeRiderII)MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    /** Starts on an empty memory record store and picks English. */
    protected static void startInEnglish() throws Exception
    {
        start("memory");
        press(53);
        waitFor("title", () -> GameCanvas.screenMode == 1);
    }

    protected static void press(int key)
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    protected static void hold(int key)
    {
        canvas.keyPressed(key);
    }

    protected static void release(int key)
    {
        canvas.keyReleased(key);
    }

    protected static void waitFor(String what, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 60000;
        while(!condition.holds())
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected static Object field(Object owner, String name) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static void set(Object owner, String name, Object value) throws Exception
    {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Opens the pause menu, so that a test can run the mode's update() itself. */
    protected static void pause() throws Exception
    {
        press(-1);
        waitFor("the pause menu", () -> GameCanvas.screenMode == 125);
        // lets a frame that was under way when the key came finish
        Thread.sleep(200);
    }

    /** Leaves a mode or the pause menu through the pause menu's second item. */
    protected static void quitToTitle()
    {
        if(GameCanvas.screenMode == 4)
        {
            press(-1);
        }
        if(GameCanvas.screenMode == 125)
        {
            press(56);
            press(53);
        }
    }

    /** From the title: New game, mission 1. */
    protected static BattleScreen newGame() throws Exception
    {
        press(53);
        waitFor("mission 1", () -> GameCanvas.screenMode == 4 && GameCanvas.battle != null);
        return GameCanvas.battle;
    }

    /** Flies the ship up into the mission's gate wave that is `fromEnd` waves from its end. */
    protected static void flyIntoGate(int fromEnd) throws Exception
    {
        BattleScreen battle = GameCanvas.battle;
        battle.waveIndex = battle.waves.length - fromEnd;
        hold(50);
        waitFor("the gate", () -> GameCanvas.battle == null);
        release(50);
        waitFor("the bonus stage", () -> GameCanvas.screenMode == 4);
    }
}
