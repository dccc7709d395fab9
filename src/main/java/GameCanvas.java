/*
 * Runs the game's single canvas. A thread started by the constructor calls the active mode's
 * update and then repaints every 50 ms, and key events go either to that mode or to the menu
 * handling. On screen 4, run, paint and the key handlers test battle, then engine, then dungeon,
 * so a mission takes priority over both bonus stages; the unused ones are set to null when a stage
 * or the game ends. Menus move menuIndex, and select() acts on it per screen, leading between
 * language choice, title, scores, the between-missions screen and the pause menu. Images, sounds,
 * fonts and text are loaded up front and read by the modes through the public fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;

/**
 * The one canvas of the game: it runs the game loop, draws the menus and hands keys and frames to
 * the mode being played, a mission (BattleScreen over the TileMap), the side-scrolling bonus stage
 * (GameEngine) or the first-person bonus stage (DungeonView).
 * Screens: 0 between missions, 1 title, 2 language choice, 3 score table, 4 playing, 11 stage end,
 * 125 pause menu, 129 and 130 loading a bonus stage.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    private static final int TITLE = 1;
    private static final int LANGUAGE = 2;
    private static final int SCORES = 3;
    /** Line numbers in the language's text file. */
    private static final int T_MENU = 0;
    /**
     * Three consecutive entries, one per difficulty 0 to 2; the title adds Settings.difficulty to
     * this index to show the current one.
     */
    private static final int T_DIFFICULTY = 4;
    /**
     * The pause menu's two items are the entries at this index and the next; drawMenu reads them
     * straight from texts.
     */
    private static final int T_PAUSE = 7;
    private static final int T_MISSION = 9;
    private static final int T_STAGE_END = 10;
    private static final int T_LOADING = 11;
    private static final int T_NO_RECORDS = 12;
    private static final int T_NAME = 13;
    private static final int T_OK = 14;
    private static final int T_WON = 15;
    private static final int T_PRESS = 16;
    /**
     * The language screen's menuIndex picks from these, becomes Settings.languageId and so selects
     * which text file loadText reads.
     */
    private static final String[] LANGUAGES = {"English", "\u4e2d\u6587"};
    /** The key codes typed on the title that turn on cheat mode: 1, 3, 7, 9. */
    private static final int[] CHEAT = {KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9};

    /**
     * Waves per mission, one row each: {type, layout, unused, count, x in ninths, y in ninths,
     * delay after, hp}. Each mission ends with a boss, then its two time gates.
     */
    private static final int[][][] WAVES = {
        {
            {5, 1, 0, 3, 2, 0, 20, 3},
            {6, 2, 0, 3, 2, 0, 20, 3},
            {17, 7, 0, 1, 9, 2, 30, 20},
            {10, 4, 0, 3, 1, 1, 20, 4},
            {9, 9, 0, 2, 1, 8, 20, 4},
            {11, 11, 0, 2, 2, 0, 20, 4},
            {2, 2, 0, 1, 4, 0, 40, 30},
            {16, 3, 0, 1, 0, 2, 30, 20},
            {1, 8, 0, 1, 4, 1, 60, 150},
            {20, 13, 0, 1, 4, 1, 60, 999},
            {21, 13, 0, 1, 4, 1, 0, 999}
        },
        {
            {13, 10, 0, 2, 4, 0, 20, 3},
            {7, 24, 0, 2, 2, 0, 20, 2},
            {8, 25, 0, 2, 1, 1, 20, 4},
            {16, 3, 0, 1, 0, 2, 30, 20},
            {4, 29, 0, 2, 3, 0, 20, 8},
            {3, 28, 0, 1, 6, 0, 30, 20},
            {0, 2, 0, 1, 4, 0, 40, 40},
            {17, 7, 0, 1, 9, 2, 30, 20},
            {1, 8, 0, 1, 4, 1, 60, 200},
            {20, 13, 0, 1, 4, 1, 60, 999},
            {21, 13, 0, 1, 4, 1, 0, 999}
        }
    };

    /**
     * Set only while a mission is played; run, paint and the key handlers test it before engine
     * and dungeon.
     */
    public static BattleScreen battle;
    /** The last mission's screen; it keeps drawing the HUD in the bonus stages. */
    public static BattleScreen hud;
    /**
     * Holds one of the screen numbers listed on the class; every change goes through setScreen.
     */
    public static int screenMode;
    /**
     * Half the screen width, set once in the constructor.
     */
    public static int hudX;
    /**
     * Index 0 is a small monospace bold font and index 1 is the medium proportional bold used by
     * the menus; loadFonts fills it before any paint.
     */
    public static Font[] fonts;

    public TimeRiderII midlet;
    public Display display;
    public Settings settings;
    public TileMap tileMap = new TileMap();
    public GameEngine engine;
    public DungeonView dungeon;
    /**
     * The screen that the pause menu's first item returns to; startLevel sets it to 4.
     */
    public int startScreen = 4;
    /**
     * The screen that showMenu switches to when a bonus stage closes.
     */
    public int nextScreen;
    public int currentMusic;
    /**
     * Turned on by typing the CHEAT sequence on the title; nothing in this class turns it off
     * again.
     */
    public boolean cheatMode = false;
    /** The resource being loaded, for error reports. */
    public String debugInfo = "";
    /**
     * Cleared only by the title's last item, which ends the loop in run().
     */
    private boolean running = true;
    /**
     * Every setScreen resets this to 0, so each menu opens on its first item.
     */
    private int menuIndex = 0;
    /**
     * The language file's lines, indexed by the T_ constants; null until loadText succeeds.
     */
    private String[] texts;
    /**
     * Indexed by music id; loadSounds fills only 2, 3, 6 and 8.
     */
    private byte[][] sounds = new byte[9][];
    /**
     * Holds at most one player, because playMusic closes the previous one first.
     */
    private javax.microedition.media.Player music;
    /**
     * Kept so that commandAction can read the typed name.
     */
    private TextBox nameBox;

    public Image[][] playerImages;
    public Image[] flameImages;
    public Image[][] thrusterImages;
    public Image[] playerExplosionImages;
    public Image[] fighterImages;
    public Image[] bossImages;
    public Image[] bossPartImages;
    public Image[] gunshipImages;
    public Image[] bomberImages;
    public Image[] tankImages;
    public Image[] droneImages;
    public Image scoutImage;
    public Image[] mineImages;
    public Image[] orbImages;
    public Image[] saucerImages;
    public Image jetImage;
    public Image heliImage;
    public Image[] spinnerImages;
    public Image[] cruiserImages;
    public Image[] carrierImages;
    public Image[] gateImages;
    public Image[] portalImages;
    /** The image drawn for each mission unit type, for its size. */
    private Image[] unitImages;
    public Image[] enemyImages;
    public Image turretImage;
    public Image tankImage;
    public Image[] flyerImages;
    public Image[][] explosionImages;
    public Image[][] exhaustImages;
    public Image[] flashImages;
    public Image[] fragmentImages;
    public Image shotImage;
    public Image[] sideShotImages;
    public Image[] spreadShotImages;
    public Image[] sweepImages;
    public Image verticalBeamImage;
    public Image horizontalBeamImage;
    public Image bulletImage;
    public Image[] scrollerSideShotImages;
    public Image[] scrollerSweepImages;
    public Image scrollerVerticalBeamImage;
    public Image scrollerHorizontalBeamImage;
    public Image[] scrollerSpreadImages;
    public Image[] missileImages;
    public Image[] pickupImages;
    public Image menuImage;
    public Image hudImage;
    public Image[] lifeIcons;
    public Image[] backgrounds;
    public Image[] stripeImages;
    public Image[] approachImages;
    public Image[] deathImages;
    public Image[][] shieldImages;

    /**
     * The loading order matters. Images come before playHeight because it reads hudImage, and the
     * text comes before the title because the title draws texts; the language screen needs no
     * texts because it draws LANGUAGES.
     */
    public GameCanvas(TimeRiderII midlet, Display display)
    {
        this.midlet = midlet;
        this.display = display;
        // Switches to full screen first, so that getWidth and getHeight below report the whole
        // display.
        setFullScreenMode(true);
        settings = new Settings();
        midlet.loadLanguage();
        // The mission count is the number of row sets in WAVES, here 2; select() treats any
        // mission past it as a won game.
        Settings.maxLevel = (byte)WAVES.length;
        Settings.screenWidth = getWidth();
        Settings.screenHeight = getHeight();
        loadImages();
        loadSounds();
        loadFonts();
        // The play area ends where the HUD bar begins.
        Settings.playHeight = Settings.screenHeight - hudImage.getHeight();
        hudX = Settings.screenWidth / 2;
        // -1 means no language was saved yet, so the choice comes first and texts stays unloaded
        // until select() reads it.
        if(Settings.languageId == -1)
        {
            setScreen(LANGUAGE, false);
        }
        else
        {
            loadText();
            setScreen(TITLE, false);
        }
        display.setCurrent(this);
        // The loop starts last, once screenMode and all resources are set, because its first
        // repaint reads them.
        new Thread(this).start();
    }

    /**
     * Ticks about 20 times a second. It updates only on screen 4 but repaints on every screen, so
     * the menus redraw too; any exception is printed and the loop goes on with the next frame
     * instead of ending the thread.
     */
    public void run()
    {
        while(running)
        {
            try
            {
                if(screenMode == 4)
                {
                    if(battle != null)
                    {
                        battle.update();
                    }
                    else if(engine != null)
                    {
                        engine.update();
                    }
                    else if(dungeon != null)
                    {
                        dungeon.update();
                    }
                }
                repaint();
                serviceRepaints();
                // The sleep is fixed, so a slow update or paint stretches the frame rather than
                // being made up later.
                Thread.sleep(50);
            }
            catch(Exception e)
            {
                System.out.println("frame err:" + e);
            }
        }
    }

    /**
     * Every screen change goes through here; with redraw false, painting is left to the next frame
     * of run().
     */
    public final void setScreen(int screen, boolean redraw)
    {
        screenMode = screen;
        menuIndex = 0;
        if(redraw)
        {
            repaint();
        }
    }

    /** Starts mission m on its map and waves. */
    public final void startLevel(int mission)
    {
        // The map and WAVES both count missions from 1, so mission 1 takes the first row set of
        // WAVES.
        Settings.mission = mission;
        tileMap.loadLevel(mission);
        // Both fields point at the same new screen; hud keeps it after battle is cleared.
        battle = hud = new BattleScreen(this, WAVES[mission - 1]);
        // A pause during this mission resumes back on screen 4.
        startScreen = 4;
        setScreen(4, true);
    }

    /** The mission was left through a time gate, so it counts as passed. */
    public final void stopLevel()
    {
        // Only advances the counter. Screen 0 later starts Settings.mission or, once that is past
        // maxLevel, ends the game.
        Settings.mission++;
    }

    /** 129 starts the side-scrolling bonus stage, 130 the first-person one. */
    public final void switchScreen(int screen)
    {
        // Shows the loading screen and forces it onto the display before the stage's constructor
        // runs, which may take a while.
        setScreen(screen, true);
        serviceRepaints();
        if(screen == 129)
        {
            engine = new GameEngine(this);
        }
        else
        {
            dungeon = new DungeonView(this);
            DungeonView.updatePlayerSize();
        }
    }

    /** Drops the bonus stage and shows nextScreen. */
    public final void showMenu()
    {
        // Dropping both stage fields leaves run and paint with only battle to check on screen 4.
        engine = null;
        dungeon = null;
        setScreen(nextScreen, true);
    }

    public final void openMenu(int menu)
    {
        setScreen(menu, true);
    }

    /** Ends the game: asks the player's name for the score table. */
    public final void gameOver()
    {
        // All three modes are dropped, so no update runs while the name is typed.
        battle = null;
        engine = null;
        dungeon = null;
        // The score table sits behind the text box and shows again when commandAction hands the
        // display back to the canvas.
        setScreen(SCORES, false);
        // Names are limited to 10 characters of any kind.
        nameBox = new TextBox(texts[T_NAME], "", 10, TextField.ANY);
        nameBox.addCommand(new Command(texts[T_OK], Command.OK, 1));
        nameBox.setCommandListener(this);
        // The canvas stays hidden, and its keys unused, until a command is chosen on the text box.
        display.setCurrent(nameBox);
    }

    /**
     * Any command on the name box saves one row (name, score, mission reached), then reloads the
     * table and shows it.
     */
    public void commandAction(Command c, Displayable d)
    {
        midlet.saveScores(new String[] {nameBox.getString(), String.valueOf(Settings.score), String.valueOf(Settings.mission)});
        showScores();
        display.setCurrent(this);
    }

    private void showScores()
    {
        // Null when no score record exists; paint shows that as the no-records text.
        settings.scoreTable = TimeRiderII.hasScoreRecord() ? TimeRiderII.loadScores() : null;
        setScreen(SCORES, true);
    }

    /**
     * id indexes sounds. For an id that loadSounds did not fill, the ByteArrayInputStream
     * constructor throws, and the error is caught and printed, so no music plays.
     */
    public final void playMusic(int id, boolean loop)
    {
        currentMusic = id;
        // Closes the previous player so that two tunes never overlap.
        stopMusic();
        try
        {
            music = Manager.createPlayer(new ByteArrayInputStream(sounds[id]), "audio/midi");
            // -1 loops without end; 1 plays once.
            music.setLoopCount(loop ? -1 : 1);
            music.start();
        }
        catch(Exception e)
        {
            System.out.println("music err:" + e);
        }
    }

    private void stopMusic()
    {
        if(music != null)
        {
            music.close();
            music = null;
        }
    }

    /**
     * The width of the first frame that unitImages lists for this mission unit type.
     */
    public final int enemyWidth(int type)
    {
        return unitImages[type].getWidth();
    }

    public final int enemyHeight(int type)
    {
        return unitImages[type].getHeight();
    }

    /**
     * During play every key goes only to the active mode; the cheat check and menu navigation
     * apply only on the other screens.
     */
    protected void keyPressed(int keyCode)
    {
        if(screenMode == 4)
        {
            if(battle != null)
            {
                battle.handleKey(keyCode);
            }
            else if(engine != null)
            {
                GameEngine.onKey(keyCode);
            }
            else if(dungeon != null)
            {
                dungeon.keyPressed(keyCode);
            }
            return;
        }
        // A key that matches the next cheat digit advances Settings.cheatCode and is swallowed,
        // and the fourth match turns cheat mode on. For example, 1, 3, 7, 9 reaches 4 and sets
        // cheatMode, while 1, 3, 5 resets the count at the 5.
        if(screenMode == TITLE && keyCode == CHEAT[Settings.cheatCode])
        {
            Settings.cheatCode++;
            if(Settings.cheatCode == CHEAT.length)
            {
                cheatMode = true;
                Settings.cheatCode = 0;
            }
            return;
        }
        // Any other key breaks the sequence and still acts as navigation below; 5 then also
        // selects.
        Settings.cheatCode = 0;
        int action = getGameAction(keyCode);
        int items = menuSize();
        if(keyCode == KEY_NUM2 || action == UP)
        {
            // Adding items before subtracting keeps the result non-negative: with 4 items, index 0
            // wraps to 3.
            menuIndex = (menuIndex + items - 1) % items;
        }
        else if(keyCode == KEY_NUM8 || action == DOWN)
        {
            menuIndex = (menuIndex + 1) % items;
        }
        else if(keyCode == KEY_NUM5 || action == FIRE)
        {
            select();
        }
    }

    /**
     * Any key release during play is passed to the active mode, whichever key it was; releases on
     * other screens are ignored.
     */
    protected void keyReleased(int keyCode)
    {
        if(screenMode != 4)
        {
            return;
        }
        if(battle != null)
        {
            battle.resetPlayerState();
        }
        else if(engine != null)
        {
            GameEngine.stop();
        }
        else if(dungeon != null)
        {
            DungeonView.keyReleased();
        }
    }

    /**
     * Acts on menuIndex for the current screen; screens without a branch here, such as 11, ignore
     * the fire key.
     */
    private void select()
    {
        if(screenMode == LANGUAGE)
        {
            // Saves the chosen language, then reads its text file before the title draws from
            // texts.
            Settings.languageId = menuIndex;
            midlet.saveLanguage();
            loadText();
            setScreen(TITLE, true);
        }
        else if(screenMode == TITLE)
        {
            if(menuIndex == 0)
            {
                // A new game: settings reset, score zeroed, mission 1.
                settings.resetGame();
                Settings.score = 0;
                startLevel(1);
            }
            else if(menuIndex == 1)
            {
                // Cycles 0, 1, 2, 0; the title shows the text at T_DIFFICULTY plus this value.
                Settings.difficulty = (byte)((Settings.difficulty + 1) % 3);
            }
            else if(menuIndex == 2)
            {
                showScores();
            }
            else
            {
                // Quit: the loop stops after this frame, the music is closed and the MIDlet is
                // destroyed.
                running = false;
                stopMusic();
                midlet.destroyApp(true);
            }
        }
        else if(screenMode == SCORES)
        {
            setScreen(TITLE, true);
        }
        else if(screenMode == 0)
        {
            // After the last mission the game is won.
            if(Settings.mission > Settings.maxLevel)
            {
                gameOver();
            }
            else
            {
                startLevel(Settings.mission);
            }
        }
        else if(screenMode == 125)
        {
            if(menuIndex == 0)
            {
                // Resume returns to startScreen, which is 4 after any startLevel.
                setScreen(startScreen, true);
            }
            else
            {
                // Quit to the title: every mode is dropped, so nothing can resume.
                battle = null;
                engine = null;
                dungeon = null;
                stopMusic();
                setScreen(TITLE, true);
            }
        }
    }

    /**
     * Screen 4 draws only the active mode. Screen 11 clears nothing, so its banner lies over the
     * last frame. All other screens clear to black and draw the title image, with a menu or text
     * from mid-height down.
     */
    protected void paint(Graphics g)
    {
        int w = Settings.screenWidth;
        int h = Settings.screenHeight;
        g.setClip(0, 0, w, h);
        if(screenMode == 4)
        {
            if(battle != null)
            {
                // The map scrolls as part of painting, so it moves once per repaint rather than
                // once per update.
                tileMap.scrollMap();
                tileMap.drawMap(g);
                battle.paint(g);
            }
            else if(engine != null)
            {
                engine.paint(g);
            }
            else if(dungeon != null)
            {
                dungeon.paint(g);
            }
            return;
        }
        g.setFont(fonts[1]);
        if(screenMode == 11)
        {
            // A banner over the last frame.
            g.setColor(0, 0, 0);
            g.fillRect(0, h / 2 - 20, w, 40);
            g.setColor(255, 255, 0);
            g.drawString(texts[T_STAGE_END], w / 2, h / 2 - 8, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);
        g.drawImage(menuImage, w / 2, 10, Graphics.TOP | Graphics.HCENTER);
        int y = h / 2;
        if(screenMode == LANGUAGE)
        {
            drawMenu(g, LANGUAGES, 0, y);
        }
        else if(screenMode == TITLE)
        {
            String[] items = new String[4];
            for(int i = 0; i < 4; i++)
            {
                items[i] = texts[T_MENU + i];
            }
            // Shows the difficulty's name on the second item; difficulty 2, for example, reads
            // entry T_DIFFICULTY + 2, that is 6.
            items[1] += ": " + texts[T_DIFFICULTY + Settings.difficulty];
            drawMenu(g, items, 0, y);
        }
        else if(screenMode == 125)
        {
            // Starts at T_PAUSE within the whole texts array and reads as many entries as menuSize
            // gives, two here.
            drawMenu(g, texts, T_PAUSE, y);
        }
        else if(screenMode == 129 || screenMode == 130)
        {
            drawText(g, texts[T_LOADING], y);
        }
        else if(screenMode == 0)
        {
            // Past the last mission it shows the won text; otherwise it shows the T_MISSION text
            // followed by the mission number.
            drawText(g, Settings.mission > Settings.maxLevel ? texts[T_WON] : texts[T_MISSION] + " " + Settings.mission, y);
            drawText(g, texts[T_PRESS], y + 30);
        }
        else if(screenMode == SCORES)
        {
            String[][] table = settings.scoreTable;
            // The third title item's text doubles as the table's heading.
            drawText(g, texts[T_MENU + 2], y - 40);
            // A table whose first row has no name also counts as having no records.
            if(table == null || table[0][0] == null)
            {
                drawText(g, texts[T_NO_RECORDS], y);
            }
            // Stops at the first row without a name. Each row puts the name at the left, the score
            // right-aligned at three quarters of the width and the mission at the right edge, 20
            // pixels below the row before.
            for(int i = 0; table != null && i < table.length && table[i][0] != null; i++)
            {
                g.drawString(table[i][0], 10, y + i * 20, Graphics.TOP | Graphics.LEFT);
                g.drawString(table[i][1], w * 3 / 4, y + i * 20, Graphics.TOP | Graphics.RIGHT);
                g.drawString(table[i][2], w - 10, y + i * 20, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /** The title has four items; the language choice and the pause menu two. */
    private int menuSize()
    {
        return screenMode == TITLE ? 4 : 2;
    }

    /** The menu's items from first on, with the selected one highlighted. */
    private void drawMenu(Graphics g, String[] items, int first, int y)
    {
        // Items are spaced 24 pixels apart. The count comes from the current screen, so items
        // needs at least first plus that many entries.
        for(int i = 0; i < menuSize(); i++)
        {
            if(i == menuIndex)
            {
                g.setColor(255, 255, 0);
            }
            else
            {
                g.setColor(200, 200, 200);
            }
            g.drawString(items[first + i], Settings.screenWidth / 2, y + i * 24, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void drawText(Graphics g, String text, int y)
    {
        g.setColor(255, 255, 255);
        g.drawString(text, Settings.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Reads the whole resource into memory in 512-byte chunks; debugInfo is set first so that a
     * failure can be traced to the name.
     */
    private byte[] readResource(String name) throws IOException
    {
        debugInfo = name;
        InputStream is = getClass().getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int count;
        while((count = is.read(buffer)) > 0)
        {
            bytes.write(buffer, 0, count);
        }
        is.close();
        return bytes.toByteArray();
    }

    /**
     * Cuts /img/name.png into rows by cols frames of equal size.
     */
    private Image[][] frames(String name, int rows, int cols)
    {
        debugInfo = name;
        Image img;
        try
        {
            img = Image.createImage("/img/" + name + ".png");
        }
        catch(IOException e)
        {
            // A missing image stops loading with its name in the message, whereas failures with
            // sounds and text are only printed.
            throw new RuntimeException("image load err:" + name);
        }
        // Frame sizes are integer shares of the image, so leftover pixels at the right or bottom
        // are ignored; for example, a 70-pixel-wide strip cut into 3 gives 23-pixel frames.
        int w = img.getWidth() / cols;
        int h = img.getHeight() / rows;
        Image[][] frames = new Image[rows][cols];
        for(int r = 0; r < rows; r++)
        {
            for(int c = 0; c < cols; c++)
            {
                // Each cell becomes an image of its own, so a frame is drawn without clipping the
                // sheet.
                frames[r][c] = Image.createImage(img, c * w, r * h, w, h, Sprite.TRANS_NONE);
            }
        }
        return frames;
    }

    /**
     * One row of count frames.
     */
    private Image[] strip(String name, int count)
    {
        return frames(name, 1, count)[0];
    }

    /**
     * The whole file as a single frame.
     */
    private Image image(String name)
    {
        return frames(name, 1, 1)[0][0];
    }

    /** Everything the missions draw. */
    public final void loadImages()
    {
        // Loads the mission and HUD images. The backdrop, stripe, approach, burst and shield sets
        // are left to loadTiles, loadMap and loadSprites.
        loadPlayerImages();
        loadEnemyImages();
        loadEffects();
        loadShots();
        loadBombs();
        loadBullets();
        loadMenus();
        loadHud();
        pickupImages = strip("pickup", 11);
    }

    public final void loadPlayerImages()
    {
        // Three banks (left, centre, right) of three layers: the ship and two weapon overlays.
        playerImages = frames("player", 3, 3);
        flameImages = strip("flame", 2);
        thrusterImages = frames("thruster", 2, 2);
        playerExplosionImages = strip("playerboom", 3);
    }

    public final void loadEnemyImages()
    {
        fighterImages = strip("fighter", 2);
        bossImages = strip("boss", 2);
        bossPartImages = strip("bosspart", 8);
        gunshipImages = strip("gunship", 2);
        bomberImages = strip("bomber", 2);
        tankImages = strip("tank", 7);
        droneImages = strip("drone", 2);
        scoutImage = image("scout");
        mineImages = strip("mine", 2);
        orbImages = strip("orb", 2);
        saucerImages = strip("saucer", 2);
        jetImage = image("jet");
        heliImage = image("heli");
        spinnerImages = strip("spinner", 4);
        cruiserImages = strip("cruiser", 2);
        carrierImages = strip("carrier", 2);
        gateImages = strip("gate", 4);
        portalImages = strip("portal", 4);
        // Indexed by EnemyUnit type 0 to 21, one entry per TYPES row. Types 20 and 21, which close
        // each mission in WAVES, take the gate and portal images, and the null entries are types
        // with no image here.
        unitImages = new Image[] {fighterImages[0], bossImages[0], gunshipImages[0], bomberImages[0], tankImages[0], droneImages[0], scoutImage, mineImages[0], orbImages[0], saucerImages[0], jetImage, heliImage, null, spinnerImages[0], null, null, cruiserImages[0], carrierImages[0], null, null, gateImages[0], portalImages[0]};
        enemyImages = strip("enemy", 5);
        turretImage = image("turret");
        tankImage = image("sidetank");
        flyerImages = strip("flyer", 2);
    }

    public final void loadEffects()
    {
        explosionImages = frames("explosion", 4, 3);
        exhaustImages = frames("exhaust", 5, 2);
        flashImages = strip("flash", 2);
        fragmentImages = strip("fragment", 1);
    }

    public final void loadShots()
    {
        shotImage = image("shot");
        sideShotImages = strip("sideshot", 2);
        spreadShotImages = strip("spread", 7);
        sweepImages = strip("sweep", 2);
        verticalBeamImage = image("vbeam");
        horizontalBeamImage = image("hbeam");
        bulletImage = image("bullet");
        scrollerSideShotImages = strip("sidebullet", 2);
        scrollerSweepImages = strip("sidesweep", 2);
        scrollerVerticalBeamImage = image("sidevbeam");
        scrollerHorizontalBeamImage = image("sidehbeam");
    }

    public final void loadBombs()
    {
        scrollerSpreadImages = strip("bomb", 7);
    }

    public final void loadBullets()
    {
        missileImages = strip("missile", 11);
    }

    public final void loadMenus()
    {
        menuImage = image("title");
    }

    public final void loadHud()
    {
        hudImage = image("hud");
        lifeIcons = strip("life", 1);
    }

    public final void loadTiles()
    {
        backgrounds = strip("backdrop", 2);
    }

    public final void loadSprites()
    {
        approachImages = strip("approach", 6);
        deathImages = strip("burst", 4);
        shieldImages = frames("shield", 3, 2);
    }

    public final void loadMap()
    {
        stripeImages = strip("stripe", 6);
    }

    public final void loadFonts()
    {
        fonts = new Font[] {Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
    }

    public final void loadSounds()
    {
        // Only these music ids are read, and their bytes stay in memory so that playMusic can
        // start them without reading the files again.
        int[] ids = {2, 3, 6, 8};
        // One try surrounds the whole loop, so a failing file leaves it and every later id
        // unloaded.
        try
        {
            for(int i = 0; i < ids.length; i++)
            {
                sounds[ids[i]] = readResource("/snd/" + ids[i] + ".mid");
            }
        }
        catch(Exception e)
        {
            System.out.println("sound load err:" + e);
        }
    }

    /** Reads the chosen language's lines. */
    public final void loadText()
    {
        try
        {
            String all = new String(readResource("/text" + Settings.languageId + ".txt"), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            int end;
            // Splits on newlines and trims each line, which also drops a carriage return before
            // the newline; each line's index is its T_ constant.
            while((end = all.indexOf('\n', start)) >= 0)
            {
                lines.addElement(all.substring(start, end).trim());
                start = end + 1;
            }
            texts = new String[lines.size()];
            lines.copyInto(texts);
        }
        catch(Exception e)
        {
            // On failure, texts keeps its previous value.
            System.out.println("text load err:" + e);
        }
    }
}
