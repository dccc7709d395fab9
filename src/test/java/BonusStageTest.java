/*
 * Plays both bonus stages end to end through the game's canvas, using GameTest's helpers to start
 * the game, press and hold key codes and wait on conditions. Each test starts a new game from the
 * title with spare lives and quits to the title afterwards. Gate 2 leads to the side scroller and
 * gate 1 to the dungeon, and both lead on to mission 2; a second dungeon run after mission 2
 * reaches the name box that ends a won game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BonusStageTest extends GameTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        startInEnglish();
    }

    @Before
    public void newGameWithLivesToSpare() throws Exception
    {
        waitFor("title", () -> GameCanvas.screenMode == 1);
        newGame();
        // The stages are crowded; spare lives keep a run from ending in game over.
        Settings.lifeCount = 50;
    }

    @After
    public void backToTitle()
    {
        quitToTitle();
    }

    /** Waits out the stage, then leads on from screen 0. */
    private static void finishStage() throws Exception
    {
        // Screen 0 is expected only once both stage fields are cleared, which the asserts check.
        // 53 is key 5, which select() takes as fire to start the next mission.
        waitFor("the stage's end", () -> GameCanvas.screenMode == 0);
        assertNull(canvas.engine);
        assertNull(canvas.dungeon);
        press(53);
    }

    @Test
    public void theFirstGateLeadsThroughTheSideScrollerToMissionTwo() throws Exception
    {
        flyIntoGate(2);
        assertTrue(canvas.engine != null);
        assertTrue(GameCanvas.hud != null);
        int x = GameEngine.player.x;
        // 54 is key 6, held until the ship's x grows.
        hold(54);
        waitFor("the ship to move", () -> GameEngine.player.x > x);
        release(54);
        int score = Settings.score;
        waitFor("a kill", () -> Settings.score > score);
        // Flying into the ceiling costs health.
        hold(50);
        waitFor("a hit", () -> Settings.health < 100);
        release(50);
        finishStage();
        waitFor("mission 2", () -> GameCanvas.battle != null);
        // The mission counter has moved from 1 to 2 through the gate.
        assertEquals(2, Settings.mission);
        assertTrue(TileMap.missionImage != null);
        // The mission starts on its map's last rows (16-pixel tiles), then the row above them
        // scrolls in.
        TileMap map = new TileMap();
        map.loadLevel(2);
        byte[][] rows = (byte[][])field(map, "mapData");
        byte[][] view = (byte[][])field(map, "visibleMap");
        // The number of rows that fit on screen; for example, 20 on a 320-pixel-high screen.
        int shown = Settings.screenHeight / 16;
        assertArrayEquals(rows[rows.length - 1], view[shown - 1]);
        for(int i = 0; i < 7; i++)
        {
            map.scrollMap();
        }
        assertArrayEquals(rows[rows.length - 1 - shown], view[0]);
    }

    @Test
    public void theSideScrollerSpawnsIntoFreeSlotsAndFiresIntoTheLastFreeShotSlot() throws Exception
    {
        flyIntoGate(2);
        pause();
        GameEngine engine = canvas.engine;
        Arrays.fill(GameEngine.enemies, null);
        Arrays.fill(GameEngine.playerShots, null);
        // An enemy with speed 0 and 99 health stays in slot 0, so the wave's spawn must go to
        // later slots.
        SideEnemy enemy = new SideEnemy(engine, 200, 100, 10, 10, 99, 0, 0);
        GameEngine.enemies[0] = enemy;
        set(engine, "enemyCount", 1);
        // A turret wave comes next.
        set(engine, "waveCount", 5);
        set(engine, "frameCount", field(engine, "spawnDelay"));
        // One update at the spawn delay spawns the wave, and slot 0 must still hold the test's
        // enemy.
        engine.update();
        assertSame(enemy, GameEngine.enemies[0]);
        // Runs weapons 0 and 2, both at level 2.
        for(int weapon = 0; weapon <= 2; weapon += 2)
        {
            Settings.weapon = weapon;
            Settings.weaponLevel = 2;
            GameEngine.playerShots[0] = null;
            // Every shot slot but the first is taken, so a new shot can only land in slot 0.
            for(int i = 1; i < GameEngine.playerShots.length; i++)
            {
                GameEngine.playerShots[i] = new SideShot(engine, 100, 100, 0);
            }
            // both weapons fire on frame 40
            set(engine, "frameCount", 39);
            engine.update();
            assertTrue("weapon " + weapon, GameEngine.playerShots[0] != null);
        }
    }

    @Test
    public void theLastGateLeadsThroughTheDungeonToMissionTwoAndAfterItTheGameIsWon() throws Exception
    {
        flyIntoGate(1);
        assertTrue(canvas.dungeon != null);
        int x = DungeonView.player.x;
        // 52 is key 4, held until the ship's x shrinks.
        hold(52);
        waitFor("the ship to move", () -> DungeonView.player.x < x);
        release(52);
        int score = Settings.score;
        // Fires again every 100 ms until a kill raises the score.
        waitFor("a kill along the crosshair", () -> {
            press(53);
            Thread.sleep(100);
            return Settings.score > score;
        });
        finishStage();
        waitFor("mission 2", () -> GameCanvas.battle != null);
        assertEquals(2, Settings.mission);
        // Lives are refilled for the second dungeon run.
        Settings.lifeCount = 50;
        flyIntoGate(1);
        finishStage();
        // With the mission counter past the last mission, select() calls gameOver, which puts the
        // name box on the display.
        waitFor("the name box", () -> midlet.display.getCurrent() instanceof TextBox);
        // Submits the untouched empty name with a null command, which saves the score and hands
        // the display back to the canvas.
        canvas.commandAction(null, midlet.display.getCurrent());
        // Key 5 on the score table returns to the title.
        press(53);
    }
}
