import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MissionTest extends GameTest
{
    /** Mines that stay in the top corners and never fire: a mission with nothing to dodge. */
    private static final int[][] QUIET = {{7, 21, 0, 1000, 0, 0, 0, 1}};

    @BeforeClass
    public static void startGame() throws Exception
    {
        startInEnglish();
    }

    @After
    public void backToTitle() throws Exception
    {
        if(midlet.display.getCurrent() instanceof TextBox)
        {
            canvas.commandAction(null, midlet.display.getCurrent());
            press(53);
        }
        if(GameCanvas.screenMode == 4)
        {
            press(-1);
        }
        if(GameCanvas.screenMode == 125)
        {
            press(56);
            press(53);
        }
        waitFor("title", () -> GameCanvas.screenMode == 1);
    }

    private static int activeMissiles(BattleScreen battle) throws Exception
    {
        Object missiles = field(battle, "missiles");
        int active = 0;
        for(int i = 0; i < Array.getLength(missiles); i++)
        {
            active += ((Byte)field(Array.get(missiles, i), "active")).intValue();
        }
        return active;
    }

    @Test
    public void newGamePlaysMissionOneAndKillsScore() throws Exception
    {
        newGame();
        assertEquals(1, Settings.gameState);
        assertEquals(2, Settings.maxLevel);
        assertTrue(TileMap.tilesImage != null);
        waitFor("a kill", () -> Settings.spawnTimer > 0);
    }

    @Test
    public void difficultyIsAppliedByNewGame() throws Exception
    {
        press(56);
        press(53);
        assertEquals(2, Settings.speedLevel);
        press(50);
        newGame();
        assertEquals(35, Settings.scrollSpeed);
        assertEquals(5, Settings.lifeCount);
        press(-1);
        press(56);
        press(53);
        press(56);
        press(53);
        press(53);
        press(50);
        assertEquals(1, Settings.speedLevel);
    }

    @Test
    public void pickupsChangeHealthLivesAmmoSideShotsAndWeapon() throws Exception
    {
        for(int key = 49; key <= 57; key += 2)
        {
            if(key != 53)
            {
                press(key);
            }
        }
        assertTrue(canvas.cheatMode);
        BattleScreen battle = newGame();
        battle.waves = QUIET;
        Settings.gameSpeed = 40;
        Settings.lifeCount = 2;
        Settings.ammo = 0;
        for(int i = 0; i < 200 && !(Settings.gameSpeed > 40 && Settings.lifeCount > 2 && Settings.ammo > 0 && Settings.hitState > 0 && (Settings.combo != 0 || Settings.fadeTimer > 0)); i++)
        {
            press(53);
            Thread.sleep(150);
        }
        assertTrue("health", Settings.gameSpeed > 40);
        assertTrue("lives", Settings.lifeCount > 2);
        assertTrue("ammo", Settings.ammo > 0);
        assertTrue("side shots", Settings.hitState > 0);
        assertTrue("weapon", Settings.combo != 0 || Settings.fadeTimer > 0);
    }

    @Test
    public void theBombClearsTheMissilesWhileAmmoLasts() throws Exception
    {
        BattleScreen battle = newGame();
        Settings.lifeCount = 50;
        waitFor("enemy fire", () -> activeMissiles(battle) > 0);
        Settings.ammo = 1;
        press(48);
        assertEquals(0, Settings.ammo);
        waitFor("the missiles cleared", () -> activeMissiles(battle) == 0);
        press(48);
        assertEquals(0, Settings.ammo);
    }

    @Test
    public void aDeathCostsALifeAndTheLastOneEndsTheGame() throws Exception
    {
        newGame();
        Settings.lifeCount = 2;
        Settings.gameSpeed = 1;
        waitFor("a death", () -> Settings.lifeCount == 1);
        waitFor("the respawn", () -> Settings.gameSpeed == 100);
        assertTrue(GameCanvas.battle != null);
        Settings.gameSpeed = 1;
        waitFor("the name box", () -> midlet.display.getCurrent() instanceof TextBox);
        assertNull(GameCanvas.battle);
    }

    @Test
    public void theMenuKeyPausesAndQuits() throws Exception
    {
        BattleScreen battle = newGame();
        Player player = (Player)field(battle, "player");
        Thread.sleep(1000);
        press(-1);
        assertEquals(125, GameCanvas.screenMode);
        String state = player.y + " " + Settings.spawnTimer + " " + Settings.gameSpeed;
        Thread.sleep(1000);
        assertEquals(state, player.y + " " + Settings.spawnTimer + " " + Settings.gameSpeed);
        press(53);
        assertEquals(4, GameCanvas.screenMode);
        int y = player.y;
        hold(50);
        waitFor("the ship to move", () -> player.y < y);
        release(50);
        press(-1);
        press(56);
        press(53);
        assertEquals(1, GameCanvas.screenMode);
        assertNull(GameCanvas.battle);
    }

    @Test
    public void missedGatesReplayTheMission() throws Exception
    {
        BattleScreen first = newGame();
        first.waveIndex = first.waves.length;
        waitFor("the replay", () -> GameCanvas.battle != first && GameCanvas.battle != null);
        assertNotSame(first, GameCanvas.battle);
        assertEquals(1, Settings.gameState);
        assertEquals(0, GameCanvas.battle.waveIndex);
    }
}
