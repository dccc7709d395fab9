/*
 * Plays mission one in the headless emulator and checks scoring, weapon slots, enemy fire,
 * difficulty, pickups, the bomb, deaths, pausing and the mission replay. Each test starts from the
 * title, mostly through newGame(), and the @After hook brings the game back there, so the tests
 * can run in any order. Several tests pause first. They can then set fields by reflection and call
 * the battle's update() once themselves, and the running frame loop cannot change that state
 * between the steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Image;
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
        // The MIDlet starts once for the class, so every test shares it and the static Settings; a
        // value a test changes stays set for the tests after it.
        startInEnglish();
    }

    @After
    public void backToTitle() throws Exception
    {
        // A lost last life leaves a TextBox for the name showing, which quitToTitle() does not
        // handle. The command submits the name, and 5 (key 53) then leaves the score table.
        if(midlet.display.getCurrent() instanceof TextBox)
        {
            canvas.commandAction(null, midlet.display.getCurrent());
            press(53);
        }
        quitToTitle();
        waitFor("title", () -> GameCanvas.screenMode == 1);
    }

    /**
     * Sums the active byte of every missile slot, read by reflection, so the result is the number
     * of slots whose flag is 1.
     */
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
        assertEquals(1, Settings.mission);
        assertEquals(2, Settings.maxLevel);
        assertTrue(TileMap.tilesImage != null);
        // The frame loop keeps running, so the score rises only once the ship's fire kills
        // something; waitFor gives up after 60 seconds.
        waitFor("a kill", () -> Settings.score > 0);
        // Scrolled more than half a tile, the mirrored right half still reaches the top.
        TileMap map = new TileMap();
        // Three quarters of the tile image's height is more than half a tile: a 64-pixel-high
        // image gives scrollY 48.
        map.scrollY = TileMap.tilesImage.getHeight() * 3 / 4;
        Image screen = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        map.drawMap(screen.getGraphics());
        // top[0] gets the top-left pixel and top[1] the top-right one; equal colours show that the
        // mirrored half drew the same row.
        int[] top = new int[2];
        screen.getRGB(top, 0, 1, 0, 0, 1, 1);
        screen.getRGB(top, 1, 1, Settings.screenWidth - 1, 0, 1, 1);
        assertEquals(top[0], top[1]);
    }

    @Test
    public void eachWeaponFiresIntoTheLastFreeShotSlot() throws Exception
    {
        BattleScreen battle = newGame();
        pause();
        Object shots = field(battle, "playerShots");
        // Runs for weapon 0 and then weapon 2, each at level 2.
        for(int weapon = 0; weapon <= 2; weapon += 2)
        {
            Settings.weapon = weapon;
            Settings.weaponLevel = 2;
            set(Array.get(shots, 0), "active", (byte)0);
            // Marking every slot but 0 active leaves slot 0 as the only free one, so a shot can
            // only land there.
            for(int i = 1; i < Array.getLength(shots); i++)
            {
                set(Array.get(shots, i), "active", (byte)1);
            }
            // both weapons fire on frame 0
            set(battle, "frame", 0);
            // A single update while paused, with frame set to 0, so both weapons are due to fire
            // on that frame.
            battle.update();
            assertEquals("weapon " + weapon, (byte)1, field(Array.get(shots, 0), "active"));
        }
    }

    @Test
    public void gunsLevelWithTheShipFireAtIt() throws Exception
    {
        BattleScreen battle = newGame();
        battle.waves = QUIET;
        pause();
        EnemyUnit[] units = (EnemyUnit[])field(battle, "units");
        Player player = (Player)field(battle, "player");
        // The ship at y 63 is 43 below the boss at y 20 (20 + 43 = 63) and one below the second
        // unit at y 62, so it meets both firing cases described below.
        player.x = 120;
        player.y = 63;
        // The boss's aimed guns fire from 43 below it, at the ship's height.
        units[0].init(1);
        units[0].x = 120;
        units[0].y = 20;
        units[0].pattern = 0;
        units[0].health = 150;
        // A unit that fires at the ship as it passes a fifth of the play height, next to the ship.
        units[1].init(3);
        units[1].x = 120;
        units[1].y = 62;
        units[1].pattern = 3;
        units[1].health = 20;
        set(battle, "frame", 10);
        battle.update();
        Object missiles = field(battle, "missiles");
        boolean aimed = false;
        boolean targeted = false;
        // One update must have made both kinds: a live kind 4 missile counts as aimed and a live
        // kind 3 missile as targeted.
        for(int i = 0; i < Array.getLength(missiles); i++)
        {
            Object missile = Array.get(missiles, i);
            if(((Byte)field(missile, "active")).intValue() == 1)
            {
                aimed |= ((Integer)field(missile, "kind")).intValue() == 4;
                targeted |= ((Integer)field(missile, "kind")).intValue() == 3;
            }
        }
        assertTrue("aimed", aimed);
        assertTrue("targeted", targeted);
    }

    @Test
    public void difficultyIsAppliedByNewGame() throws Exception
    {
        press(56);
        press(53);
        assertEquals(2, Settings.difficulty);
        press(50);
        newGame();
        // The values 35 and 5 are read right after newGame(), so they show that the difficulty
        // picked before is applied when the game starts.
        assertEquals(35, Settings.collisionDamage);
        assertEquals(5, Settings.lifeCount);
        quitToTitle();
        // The same path with one more 5 moves the difficulty on to 1, the value it keeps for the
        // tests that follow.
        press(56);
        press(53);
        press(53);
        press(50);
        assertEquals(1, Settings.difficulty);
    }

    @Test
    public void pickupsChangeHealthLivesAmmoSideShotsAndWeapon() throws Exception
    {
        // Presses 1, 3, 7 and 9 (keys 49 to 57 in steps of 2, leaving out 53, which selects on the
        // title), and the assert below shows that this turns cheat mode on.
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
        Settings.health = 40;
        Settings.lifeCount = 2;
        Settings.ammo = 0;
        // Presses 5 at most 200 times, 150 ms apart (about 30 seconds in all). It stops early once
        // health, lives, ammo, side shots and the weapon have all risen from the values set above.
        for(int i = 0; i < 200 && !(Settings.health > 40 && Settings.lifeCount > 2 && Settings.ammo > 0 && Settings.sideShotLevel > 0 && (Settings.weapon != 0 || Settings.weaponLevel > 0)); i++)
        {
            press(53);
            Thread.sleep(150);
        }
        assertTrue("health", Settings.health > 40);
        assertTrue("lives", Settings.lifeCount > 2);
        assertTrue("ammo", Settings.ammo > 0);
        assertTrue("side shots", Settings.sideShotLevel > 0);
        assertTrue("weapon", Settings.weapon != 0 || Settings.weaponLevel > 0);
    }

    @Test
    public void theBombClearsTheMissilesWhileAmmoLasts() throws Exception
    {
        BattleScreen battle = newGame();
        // Fifty lives keep the ship in play however long the first enemy fire takes to appear.
        Settings.lifeCount = 50;
        waitFor("enemy fire", () -> activeMissiles(battle) > 0);
        // One bomb's worth of ammo: the first 0 (key 48) uses it up, and the second press, with no
        // ammo left, must leave ammo at 0.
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
        // With health 1, any hit costs a life. Health back at 100 marks the respawn, and the next
        // death, with one life left, clears the battle and asks for a name.
        Settings.lifeCount = 2;
        Settings.health = 1;
        waitFor("a death", () -> Settings.lifeCount == 1);
        waitFor("the respawn", () -> Settings.health == 100);
        assertTrue(GameCanvas.battle != null);
        Settings.health = 1;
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
        String state = player.y + " " + Settings.score + " " + Settings.health;
        // While paused, the ship's height, score and health must be the same after a second.
        Thread.sleep(1000);
        assertEquals(state, player.y + " " + Settings.score + " " + Settings.health);
        // 5 resumes play. Holding 2 then has to lower y, which moves the ship up.
        press(53);
        assertEquals(4, GameCanvas.screenMode);
        int y = player.y;
        hold(50);
        waitFor("the ship to move", () -> player.y < y);
        release(50);
        // Menu, then 8 and 5, picks the pause menu's second item and returns to the title.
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
        // Moving waveIndex to the end of the wave list ends the mission without a gate. The game
        // then starts mission 1 again with a new battle at wave 0.
        first.waveIndex = first.waves.length;
        waitFor("the replay", () -> GameCanvas.battle != first && GameCanvas.battle != null);
        assertNotSame(first, GameCanvas.battle);
        assertEquals(1, Settings.mission);
        assertEquals(0, GameCanvas.battle.waveIndex);
    }
}
