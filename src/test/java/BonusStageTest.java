import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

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

    /** Waits out the stage, then leads on from screen 0. */
    private static void finishStage() throws Exception
    {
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
        hold(54);
        waitFor("the ship to move", () -> GameEngine.player.x > x);
        release(54);
        int score = Settings.spawnTimer;
        waitFor("a kill", () -> Settings.spawnTimer > score);
        // Flying into the ceiling costs health.
        hold(50);
        waitFor("a hit", () -> Settings.gameSpeed < 100);
        release(50);
        finishStage();
        waitFor("mission 2", () -> GameCanvas.battle != null);
        assertEquals(2, Settings.gameState);
        assertTrue(TileMap.missionImage != null);
    }

    @Test
    public void theLastGateLeadsThroughTheDungeonToMissionTwoAndAfterItTheGameIsWon() throws Exception
    {
        flyIntoGate(1);
        assertTrue(canvas.dungeon != null);
        int x = DungeonView.player.x;
        hold(52);
        waitFor("the ship to move", () -> DungeonView.player.x < x);
        release(52);
        int score = Settings.spawnTimer;
        waitFor("a kill along the crosshair", () -> {
            press(53);
            Thread.sleep(100);
            return Settings.spawnTimer > score;
        });
        finishStage();
        waitFor("mission 2", () -> GameCanvas.battle != null);
        assertEquals(2, Settings.gameState);
        Settings.lifeCount = 50;
        flyIntoGate(1);
        finishStage();
        waitFor("the name box", () -> midlet.display.getCurrent() instanceof TextBox);
        canvas.commandAction(null, midlet.display.getCurrent());
        press(53);
    }
}
