/*
 * Runs one stage of a first-person shooter. update() advances a tick counter, moves the player,
 * ages tracers, and spawns, moves and resolves enemies in a fixed slot array. paint() draws the
 * scrolling horizon, enemies, beams, crosshair and player, and also ends the stage once time runs
 * out. keyPressed and keyReleased only set player.state, which the next update() acts on. fire()
 * relies on onTarget and targetIndex from the last update() and on the crosshair position computed
 * in the last paint(). The static player, game, enemies and tracers are shared with the static
 * methods and are not cleared by the constructor, so a new view starts with whatever the slots
 * already hold.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DungeonView
{
    /**
     * Set once ticks pass timeLimit; it stops spawning and starts the end-of-stage sequence in
     * paint().
     */
    private boolean timeUp = false;
    private int timeLimit = Settings.stageBoundary; //ticks before something happens
    /**
     * Shot budget: it regains 5 per update and fire() spends from it, so it can briefly go above
     * 100 or below 0.
     */
    private int energy = 100;
    private int screenWidth = Settings.screenWidth;
    private int screenHeight = Settings.playHeight;
    /**
     * Added to ticks on every update; updatePlayer decays it by one per update back to 1.
     */
    public int speedMultiplier = 1;
    /**
     * Written by paint() and read by update() and fire(), so hit tests use the position from the
     * previous frame.
     */
    private int[] crosshair = new int[2];
    private boolean onTarget = false;
    private static int aimHalfWidth = 20;
    private static int aimHalfHeight = 15;
    /**
     * Slot of the enemy last found inside the crosshair box; fire() destroys the enemy in this
     * slot while onTarget holds.
     */
    private static int targetIndex = 10;
    /**
     * Frames left in the crosshair flash: set to 3 when a new enemy is targeted, counted down in
     * paint().
     */
    private static int flashTimer = 0;
    /**
     * The slot count comes from Settings.dungeonEnemySlots; a null slot is free for spawning.
     */
    public static Enemy[] enemies = new Enemy[Settings.dungeonEnemySlots];
    /**
     * Thirty beam slots; when all are busy, a shot still hits but draws no beam.
     */
    public static Tracer[] tracers = new Tracer[30];
    public static Player player;
    private int ticks = 0;
    public Random random = new Random();
    private boolean ended = false;
    public static GameCanvas game = null;
    /**
     * Live enemies, compared with maxEnemies to limit spawning; every path that nulls a slot
     * decrements it.
     */
    private int enemyCount = 0;
    private int maxEnemies = 0;
    private boolean flashHit = false;
    /**
     * Animation counter that paint() keeps between 1 and 1000; it also seeds spawn tie-breaks.
     */
    private int frame = 1;


    public DungeonView(GameCanvas gameRef)
    {
        // game is static, so this assignment also changes what updatePlayerSize and endGame use.
        game = gameRef;
        game.loadImages();
        game.loadSounds();
        game.loadMap();
        game.loadFonts();
        game.loadSprites();
        game.loadText();
        game.loadTiles();
        // The player and the crosshair both start at the centre of the play area.
        player = new Player(this, screenWidth / 2, screenHeight / 2);
        crosshair[0] = screenWidth / 2;
        crosshair[1] = screenHeight / 2;

        game.startScreen = 4;
        // Switches the canvas to screen 4 only after loading is done and the player exists.
        game.setScreen(4, true);
    }

    /**
     * Sizes the player's hit box to three quarters of the middle ship image: for a 40x32 image the
     * box is 30x24. player must already be constructed.
     */
    public static void updatePlayerSize()
    {
        player.width = (game.playerImages[1][0].getWidth()*3) / 4;
        player.height = (game.playerImages[1][0].getHeight()*3) / 4;
    }

    public final void update()
    {
        if(ended)
        {
            return;
        }
        // With speedMultiplier 1, timeUp becomes true on the first update where ticks exceeds
        // timeLimit.
        ticks += speedMultiplier; //will eventually force next level after some length of time
        if(ticks > timeLimit)
        {
            timeUp = true;
        }
        updatePlayer();
        // The allowance grows by one every three ticks: at ticks 30 up to 10 enemies may live,
        // within the array length.
        maxEnemies = ticks / 3;
        for(int i = 0; i < tracers.length; i++)
        {
            if(tracers[i] != null)
            {
                tracers[i].update();
                if(tracers[i].life == 0)
                {
                    tracers[i] = null;
                }
            }
        }
        // Cleared every update, so the crosshair turns red only while some live enemy is inside
        // its box.
        onTarget = false;
        for(int i = 0; i < enemies.length; i++)
        {
            if(enemies[i] != null)
            {
                // Life runs out through Enemy.move, so an enemy that is never shot is removed here
                // at the end of its flight.
                if(enemies[i].life <= 0) //kill off any enemy that is waited out
                {
                    enemies[i] = null;
                    enemyCount--;
                }
                else
                {
                    // hits above 0 means alive; 0 means it is dying and plays its death frames
                    // below.
                    if(enemies[i].hits > 0)
                    {
                        //If an enemy is close enough to the crosshair, a target flash will be highlighted
                        if(enemies[i].x > crosshair[0] - aimHalfWidth && enemies[i].x < crosshair[0] + aimHalfWidth
                            && enemies[i].y > crosshair[1] - aimHalfHeight && enemies[i].y < crosshair[1] + aimHalfHeight)
                        {
                            onTarget = true;
                            // The flash restarts only when the target changes to a different slot
                            // and no flash is running.
                            if(i != targetIndex && flashTimer == 0)
                            {
                                flashTimer = 3;
                            }
                            targetIndex = i;
                        }
                        enemies[i].move(); //The enemy will move any time it isn't dead
                        // Enemies can touch the player only in the last part of their flight, when
                        // life is between 0 and 3.
                        if(enemies[i].life >= 0 && enemies[i].life < 4) //near the end of its path an enemy can strike the player
                        {
                            boolean hit = player.collides(enemies[i].x, enemies[i].y, enemies[i].width, enemies[i].height);
                            if(hit)
                            {
                                // Each hit takes Settings.dungeonHitDamage from the player's health,
                                // and no damage is taken while stateTimer is counting.
                                if(Settings.health > 0 && player.stateTimer == 0)
                                {
                                    Settings.health -= Settings.dungeonHitDamage;
                                    player.showRing = true;
                                    // A collision also costs the enemy one hit, so an enemy with 2
                                    // hits that rams twice is destroyed.
                                    enemies[i].hits--;
                                    if(Settings.health <= 0)
                                    {
                                        player.die();
                                    }
                                    if(enemies[i].hits <= 0)
                                    {
                                        enemies[i].destroy();
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // destroy() sets deathFrame to 3, so a killed enemy stays in its slot for
                        // three more updates while the burst is drawn.
                        if(enemies[i].deathFrame > 0)
                        {
                            enemies[i].deathFrame--;
                        }
                        else //once you get an enemy to death, remove it and move on
                        {
                            enemies[i] = null;
                            enemyCount--;
                            continue;
                        }
                    }

                    // An enemy that flies outside the play area is freed at once, whatever its
                    // life.
                    if(enemies[i].x < 0 || enemies[i].x > screenWidth || enemies[i].y < 0 || enemies[i].y > screenHeight)
                    {
                        enemies[i] = null;
                        enemyCount--;
                    }
                }
            }
            else //the slot is empty, so maybe place a new enemy there
            {
                // Spawning needs time left, a tick count divisible by 3 and room under maxEnemies;
                // at most one slot is filled per pass of the loop, and each spawn bumps enemyCount
                // inside spawnEnemy.
                if(!timeUp && ticks % 3 == 0 && enemyCount < maxEnemies)
                {
                    enemies[i] = spawnEnemy();
                }
            }
        }
    }

    /**
     * Places a new enemy near the centre and aims it outward, away from the centre, with a random
     * step and speed; it increments enemyCount itself.
     */
    private Enemy spawnEnemy()
    {
        enemyCount++;
        // Random.nextInt() may be negative, so the remainder lies between -(n-1) and n-1: with a
        // width of 240 the offset is from -39 to 39.
        int offsetX = random.nextInt() % (screenWidth / 6);
        int offsetY = random.nextInt() % (screenHeight / 6);
        int spawnX = screenWidth / 2 + offsetX;
        int spawnY = screenHeight / 2 + offsetY;
        int rawDx = random.nextInt() % 4;
        int rawDy = random.nextInt() % 6;
        // Math.abs keeps speed at 0 to 2, and a 0 is raised to 1 below.
        int magnitude = Math.abs(random.nextInt() % 3);
        if(spawnX == 0)
        {
            if(ticks % 2 == 0)
            {
                spawnX = 1;
            }
            else
            {
                spawnX = -1;
            }
        }
        if(spawnY == 0)
        {
            if(frame % 2 == 0)
            {
                spawnY = -1;
            }
            else
            {
                spawnY = 1;
            }
        }
        // A zero x step is replaced by a tie-break on ticks: at ticks 12, 12 % 4 == 0 gives 1.
        if(rawDx == 0)
        {
            if(ticks % 4 == 0)
            {
                rawDx = 1;
            }
            else if(ticks % 3 == 1)
            {
                rawDx = -1;
            }
        }
        if(rawDy == 0)
        {
            if(frame % 4 == 0)
            {
                rawDy = -1;
            }
            else if(frame % 3 == 1)
            {
                rawDy = 1;
            }
        }
        if(magnitude == 0)
        {
            magnitude = 1;
        }
        final int finalDx;
        final int finalDy;
        // Signs are chosen so the enemy moves away from centre: spawnX = centre + 5 gives a
        // positive dx, while spawnX exactly at centre gives a negative one.
        if(spawnX > screenWidth / 2) //if enemy is to right of center x
        {
            finalDx = Math.abs(rawDx);
        }
        else
        {
            finalDx = Math.abs(rawDx) * -1;
        }
        if(spawnY > screenHeight / 2)
        {
            finalDy = Math.abs(rawDy);
        }
        else
        {
            finalDy = Math.abs(rawDy) * -1;
        }
        // Each new enemy starts with life 24 and 2 hits, from Enemy's field defaults.
        return new Enemy(spawnX, spawnY, finalDx, finalDy, magnitude);
    }

    /**
     * Codes 48 to 57 are the keypad digits 0 to 9, so the digits map to directions like a numeric
     * pad; the negative codes are the device's navigation keys. Movement only sets player.state,
     * and the actual move happens in updatePlayer.
     */
    public final void keyPressed(int key)
    {
        if(player.state != Player.DEAD)
        {
            if(key == -61 || key == Canvas.KEY_NUM4) //left
            {
                player.state = Player.LEFT;
            }
            else if(key == -62 || key == Canvas.KEY_NUM6) //right
            {
                player.state = Player.RIGHT;
            }
            else if(key == -59 || key == Canvas.KEY_NUM2) //up
            {
                player.state = Player.UP;
            }
            else if(key == -60 || key == Canvas.KEY_NUM8) //down
            {
                player.state = Player.DOWN;
            }
            else if(key == -26 || key == Canvas.KEY_NUM5) //center
            {
                if(player.state != Player.DEAD)
                {
                    fire();
                }
            }
            else if (key == Canvas.KEY_NUM1) //up left
            {
                player.state = Player.UPLEFT;
            }
            else if (key == Canvas.KEY_NUM3) //up right
            {
                player.state = Player.UPRIGHT;
            }
            else if (key == Canvas.KEY_NUM7) //down left
            {
                player.state = Player.DOWNLEFT;
            }
            else if (key == Canvas.KEY_NUM9) //down right
            {
                player.state = Player.DOWNRIGHT;
            }
            else if (key == Canvas.KEY_NUM0)
            {
                //zero
            }
            else if (key == -1)
            {
                // Key -1 is passed on to the canvas as code 125.
                game.openMenu(125);
            }
        }
    }

    /**
     * Releasing any key stops movement, except while dead. The catch also covers a call made
     * before player has been created.
     */
    public static void keyReleased()
    {
        try
        {
            if(player.state == Player.DEAD)
            {
                return;
            }
            player.state = Player.STILL;
        }
        catch(Exception e)
        {
            System.out.println("3d dun key err:" + e);
        }
    }

    private void updatePlayer()
    {
        // Each update moves Settings.playerStep pixels per axis, so a diagonal step covers both axes
        // at full length.
        int step = Settings.playerStep;
        if(energy < 100)
        {
            // Regeneration can overshoot: 97 becomes 102 and is set back to 100 on the next
            // update.
            energy += 5;
        }
        else
        {
            energy = 100;
        }
        // stateTimer counts down once per update; death, respawn and the hit check all read it.
        if(player.stateTimer > 0)
        {
            player.stateTimer--;
        }
        int state = player.state;
        switch(state)
        {
            case Player.LEFT:
                player.moveX(-step);
                break;
            case Player.RIGHT:
                player.moveX(step);
                break;
            case Player.UP:
                player.moveY(-step);
                break;
            case Player.DOWN:
                player.moveY(step);
                break;
            case Player.UPLEFT:
                player.moveX(-step);
                player.moveY(-step);
                break;
            case Player.UPRIGHT:
                player.moveX(step);
                player.moveY(-step);
                break;
            case Player.DOWNLEFT:
                player.moveX(-step);
                player.moveY(step);
                break;
            case Player.DOWNRIGHT:
                player.moveX(step);
                player.moveY(step);
                break;
            case Player.STILL:
                break;
            case Player.DEAD:
                // die() sets the timer to 9, so the death burst plays for nine updates before a
                // life is settled.
                if(player.stateTimer <= 0)
                {
                    // A life is taken only when Settings.levelNumber is 1; on other levels the
                    // player respawns without losing a life.
                    if(Settings.levelNumber == 1)
                    {
                        Settings.lifeCount--;
                    }
                    if(Settings.lifeCount <= 0)
                    {
                        endGame();
                    }
                    else
                    {
                        // reset() sets stateTimer to 10, so the blinking state lasts ten updates
                        // and also blocks damage, since hits need stateTimer 0.
                        player.reset();
                        player.state = Player.BLINKING;
                    }
                }
                break;
            case Player.BLINKING:
                if(player.stateTimer <= 0)
                {
                    player.state = Player.STILL;
                }
                break;
            default:
                break;
        }
        // Keeps the whole box, centred on x and y, inside the play area: with width 240 and box
        // width 30, x = 230 is pulled back to 225.
        if(player.x + player.width / 2 > screenWidth)
        {
            player.x = screenWidth - (player.width / 2);
        }
        else if(player.x - player.width / 2 < 0)
        {
            player.x = player.width / 2;
        }
        if(player.y + player.height / 2 > screenHeight)
        {
            player.y = screenHeight - (player.height / 2);
        }
        else if(player.y - player.height / 2 < 0)
        {
            player.y = player.height / 2;
        }
        // Outside state 15, speedMultiplier falls back to 1 by one step per update.
        if(state != 15)
        {
            if(speedMultiplier > 1)
            {
                speedMultiplier--;
            }
        }
    }

    /**
     * The shot hits at once through onTarget and targetIndex; the tracer is only the visible beam.
     */
    private void fire()
    {
        // The cost is (Settings.difficulty + 1) * 10 and only energy above 0 is checked: at difficulty
        // 2, 100 goes to 70, 40, 10, then -20, and firing waits five updates for energy to
        // climb back to 5.
        if(energy > 0)
        {
            energy -= (Settings.difficulty + 1) * 10;
            int targetX = crosshair[0];
            int targetY = crosshair[1];
            if(onTarget && enemies[targetIndex] != null)
            {
                enemies[targetIndex].destroy();
            }
            // The beam takes the first free slot and no others.
            for(int i = 0; i < tracers.length; i++)
            {
                if(tracers[i] == null)
                {
                    tracers[i] = new Tracer(this, player.x, player.y, targetX, targetY);
                    break;
                }
            }
        }
    }

    private static void endGame()
    {
        game.gameOver();
    }

    public final void paint(Graphics g)
    {
        if(ended)
        {
            return;
        }
        try
        {
            // Keeps frame from 1 to 1000: 1000 wraps to 0 and the increment makes it 1.
            if(frame >= 1000)
            {
                frame = 0;
            }
            frame++;
            // gridIncrement cycles from 1 to 5 to make the ground stripes crawl.
            int gridIncrement = frame % 5 + 1;
            // A triangle wave over 50 frames: frame 30 gives 30 % 50 = 30, folded to 20, plus 20
            // gives 40.
            int perspectiveShift = frame % 50;
            if(perspectiveShift > 25)
            {
                perspectiveShift = 50 - perspectiveShift;
            }
            perspectiveShift += 20;
            // The horizon moves by a third of the player's vertical distance from centre: player.y
            // 30 above centre adds 10.
            perspectiveShift += (screenHeight / 2 - player.y) / 3;
            g.setColor(13, 6, 17);
            g.fillRect(0, 0, Settings.screenWidth, Settings.playHeight);
            // After time runs out, paint itself pushes ticks by 2 per frame, and the horizon sinks
            // by the overshoot.
            if(timeUp)
            {
                ticks += 2;
                perspectiveShift += (ticks - timeLimit);
                // After 50 ticks of overshoot the stage ends: screen 11 is set, about a second
                // of repaints at 100 ms apart is forced, then the view stops and the game restarts
                // on screen 0.
                if(ticks - timeLimit > 50) //let enough time for last draw and finish game
                {
                    GameCanvas.screenMode = 11;
                    {
                        int idx = 0;
                        while (idx < 10)
                        {
                            game.serviceRepaints();
                            game.repaint();
                            try
                            {
                                Thread.sleep(100);
                            } catch (Exception e)
                            {
                            }
                            idx++;
                        }
                    }
                    ended = true;
                    game.nextScreen = 0;
                    game.showMenu();
                }
            }
            // Tilts the horizon with the player's x: at 40 pixels left of centre, offset is 20, so
            // the left end sits 20 lower and the right end 20 higher.
            int offset = (screenWidth / 2 - player.x) / 2;
            int shim = frame % 4;
            int descent;
            // descent is the number of line pairs in the horizon band; past the limit it shrinks
            // by one per 3 ticks, so an overshoot of 30 leaves 5.
            if(timeUp)
            {
                descent = 15 - ((ticks - timeLimit) / 3);
            }
            else
            {
                descent = 15;
            }
            int idx = 0;
            // If descent drops to 0 or below, the loop is skipped, so the divisions inside never
            // divide by zero.
            while(idx < descent)
            {
                // Colours fade from the centre line outward: with descent 15 the steps are 12, 17
                // and 11, so idx 0 gives (200, 255, 170) and idx 14 gives (32, 17, 16) before shim
                // darkens each channel by up to 15.
                int ratio = 185 / descent;
                int ratio2 = 255 / descent;
                int ratio3 = 170 / descent;
                g.setColor(200 - (ratio * idx) - (shim * 5), 255 - (ratio2 * idx) - (shim * 5), 170 - (ratio3 * idx) - (shim * 5));
                g.drawLine(0, screenHeight / 2 + offset - idx + perspectiveShift, screenWidth, screenHeight / 2 - offset - idx + perspectiveShift);
                g.drawLine(0, screenHeight / 2 + offset + idx + 1 + perspectiveShift, screenWidth, screenHeight / 2 - offset + idx + 1 + perspectiveShift);
                idx++;
            }
            int i = 0;
            // gridIncrement doubles on each pass, giving stripe offsets from the start value up to
            // 512 times it; the first six passes use images 5 down to 0, and the last four repeat
            // image 0. Anchor 3 centres each image on its point.
            while(i < 10)
            {
                if(i < 6)
                {
                    g.drawImage(game.stripeImages[5 - i], screenWidth / 2 + gridIncrement + 1, screenHeight / 2 + gridIncrement + perspectiveShift, 3);
                    g.drawImage(game.stripeImages[5 - i], screenWidth / 2 - gridIncrement - 1, screenHeight / 2 + gridIncrement + perspectiveShift, 3);
                }
                else
                {
                    g.drawImage(game.stripeImages[0], screenWidth / 2 + gridIncrement + 1, screenHeight / 2 + gridIncrement + perspectiveShift, 3);
                    g.drawImage(game.stripeImages[0], screenWidth / 2 - gridIncrement - 1, screenHeight / 2 + gridIncrement + perspectiveShift, 3);
                }
                gridIncrement += gridIncrement;
                i++;
            }
            for (idx = 0; idx < enemies.length; idx++)
            {
                if (enemies[idx] != null)
                {
                    try
                    {
                        int approachFrame = 0;
                        // A live enemy's approach frame follows its life; a dying one draws a
                        // burst with scattered fragments.
                        if(enemies[idx].hits > 0)
                        {
                            int life = enemies[idx].life;
                            if(life >= 14)
                            {
                                // From life 24 down to 14 the frame is clamped to 0 to 4: life 24
                                // gives -1, so 0; life 16 gives 3; life 14 gives 4.
                                approachFrame = (4 - ((life - 14) / 2));
                                if(approachFrame < 0)
                                {
                                    approachFrame = 0;
                                }
                                if(approachFrame > 4)
                                {
                                    approachFrame = 4;
                                }
                                g.drawImage(game.approachImages[approachFrame], enemies[idx].x, enemies[idx].y, 3);
                            }
                            else
                            {
                                // Below life 14 the frames start over from 0 to 5: life 12 gives
                                // 0, life 4 gives 4, and life 0 gives 6, clamped to 5.
                                approachFrame = (5 - ((life - 2) / 2));
                                if(approachFrame < 0)
                                {
                                    approachFrame = 0;
                                }
                                if(approachFrame > 5)
                                {
                                    approachFrame = 5;
                                }
                                g.drawImage(game.approachImages[approachFrame], enemies[idx].x, enemies[idx].y, 3);
                            }
                        }
                        else
                        {
                            // Fragments spread by the death frame times (24 - life) / 5: at life
                            // 14 and deathFrame 3, the first fragment sits at x - 4 - 1*2 = x - 6.
                            g.drawImage(game.deathImages[enemies[idx].deathFrame], enemies[idx].x, enemies[idx].y, 3);
                            g.drawImage(game.approachImages[1], enemies[idx].x - 4 - ((4 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y - 2 - ((5 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[0], enemies[idx].x - 1 - ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y - 5 - ((4 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[2], enemies[idx].x + 2 + ((5 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y - 4 - ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[0], enemies[idx].x + 5 + ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y - 1 - ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[3], enemies[idx].x + 3 + ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y + 2 + ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[0], enemies[idx].x + 0 + ((6 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y + 5 + ((7 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[4], enemies[idx].x - 1 - ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y + 4 + ((4 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                            g.drawImage(game.approachImages[0], enemies[idx].x - 6 - ((4 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), enemies[idx].y + 0 + ((3 - enemies[idx].deathFrame) * ((24 - enemies[idx].life) / 5)), 3);
                        }
                    }
                    catch(Exception e)
                    {

                    }
                }
            }
            for(idx = 0; idx < tracers.length; idx++)
            {
                if(tracers[idx] != null)
                {
                    // Each beam is five pairs of lines that start 8 to 12 pixels either side of
                    // the shot origin and converge near the target, giving a tapered beam.
                    g.setColor(255, 255, 255);
                    g.drawLine(tracers[idx].startX - 10, tracers[idx].startY, tracers[idx].endX - 1, tracers[idx].endY);
                    g.drawLine(tracers[idx].startX + 10, tracers[idx].startY, tracers[idx].endX + 1, tracers[idx].endY);
                    g.setColor(168, 252, 35);
                    g.drawLine(tracers[idx].startX - 9, tracers[idx].startY, tracers[idx].endX - 1, tracers[idx].endY);
                    g.drawLine(tracers[idx].startX + 9, tracers[idx].startY, tracers[idx].endX + 1, tracers[idx].endY);
                    g.setColor(168, 252, 35);
                    g.drawLine(tracers[idx].startX - 11, tracers[idx].startY, tracers[idx].endX - 1, tracers[idx].endY);
                    g.drawLine(tracers[idx].startX + 11, tracers[idx].startY, tracers[idx].endX + 1, tracers[idx].endY);
                    g.setColor(5, 203, 253);
                    g.drawLine(tracers[idx].startX - 8, tracers[idx].startY, tracers[idx].endX - 2, tracers[idx].endY);
                    g.drawLine(tracers[idx].startX + 8, tracers[idx].startY, tracers[idx].endX + 2, tracers[idx].endY);
                    g.setColor(5, 203, 253);
                    g.drawLine(tracers[idx].startX - 12, tracers[idx].startY, tracers[idx].endX - 2, tracers[idx].endY);
                    g.drawLine(tracers[idx].startX + 12, tracers[idx].startY, tracers[idx].endX + 2, tracers[idx].endY);
                }
            }
            int crossWidth = 1;
            int crossHeight = 1;
            // The flash shrinks the inner corners: timer 3 goes to 2, giving ±80 by ±60, then ±40
            // by ±30, then 0; with no flash they stay at ±1.
            if(flashTimer > 0)
            {
                flashTimer--;
                crossWidth = flashTimer * 40;
                crossHeight = flashTimer * 30;
            }
            if(onTarget)
            {
                g.setColor(255, 0, 0);
            }
            else
            {
                g.setColor(0, 255, 255);
            }
            // The crosshair sits a third of the way from the player toward the screen centre:
            // width 240 and player.x 60 gives 60 + 60/3 = 80.
            crosshair[0] = player.x + ((screenWidth / 2 - player.x) / 3);
            crosshair[1] = player.y + ((screenHeight / 2 - player.y) / 3);
            // Each outer corner is two half-length lines, forming brackets 40 by 30 around the aim
            // point.
            g.drawLine(crosshair[0] - aimHalfWidth, crosshair[1] - aimHalfHeight, crosshair[0] - aimHalfWidth / 2, crosshair[1] - aimHalfHeight);
            g.drawLine(crosshair[0] - aimHalfWidth, crosshair[1] - aimHalfHeight, crosshair[0] - aimHalfWidth, crosshair[1] - aimHalfHeight / 2);
            g.drawLine(crosshair[0] - aimHalfWidth, crosshair[1] + aimHalfHeight, crosshair[0] - aimHalfWidth / 2, crosshair[1] + aimHalfHeight);
            g.drawLine(crosshair[0] - aimHalfWidth, crosshair[1] + aimHalfHeight, crosshair[0] - aimHalfWidth, crosshair[1] + aimHalfHeight / 2);
            g.drawLine(crosshair[0] + aimHalfWidth, crosshair[1] - aimHalfHeight, crosshair[0] + aimHalfWidth / 2, crosshair[1] - aimHalfHeight);
            g.drawLine(crosshair[0] + aimHalfWidth, crosshair[1] - aimHalfHeight, crosshair[0] + aimHalfWidth, crosshair[1] - aimHalfHeight / 2);
            g.drawLine(crosshair[0] + aimHalfWidth, crosshair[1] + aimHalfHeight, crosshair[0] + aimHalfWidth / 2, crosshair[1] + aimHalfHeight);
            g.drawLine(crosshair[0] + aimHalfWidth, crosshair[1] + aimHalfHeight, crosshair[0] + aimHalfWidth, crosshair[1] + aimHalfHeight / 2);
            //inner target corners that shrink while the target flash runs
            g.setColor(200, 255 / (flashTimer + 1), 255 / (flashTimer + 1));
            g.drawLine(crosshair[0] - crossWidth, crosshair[1] - crossHeight, crosshair[0] - crossWidth / 2, crosshair[1] - crossHeight);
            g.drawLine(crosshair[0] - crossWidth, crosshair[1] - crossHeight, crosshair[0] - crossWidth, crosshair[1] - crossHeight / 2);
            g.drawLine(crosshair[0] - crossWidth, crosshair[1] + crossHeight, crosshair[0] - crossWidth / 2, crosshair[1] + crossHeight);
            g.drawLine(crosshair[0] - crossWidth, crosshair[1] + crossHeight, crosshair[0] - crossWidth, crosshair[1] + crossHeight / 2);
            g.drawLine(crosshair[0] + crossWidth, crosshair[1] - crossHeight, crosshair[0] + crossWidth / 2, crosshair[1] - crossHeight);
            g.drawLine(crosshair[0] + crossWidth, crosshair[1] - crossHeight, crosshair[0] + crossWidth, crosshair[1] - crossHeight / 2);
            g.drawLine(crosshair[0] + crossWidth, crosshair[1] + crossHeight, crosshair[0] + crossWidth / 2, crosshair[1] + crossHeight);
            g.drawLine(crosshair[0] + crossWidth, crosshair[1] + crossHeight, crosshair[0] + crossWidth, crosshair[1] + crossHeight / 2);
            GameCanvas.hud.drawHud(g);
            if(player.state == Player.DEAD)
            {
                // The burst advances as the death timer runs out: stateTimer 9 shows image 0, and
                // stateTimer 2 or less shows image 2.
                int animFrame = player.stateTimer / 3;
                if(animFrame > 2)
                {
                    animFrame = 2;
                }
                g.drawImage(game.playerExplosionImages[2 - animFrame], player.x, player.y, 3);
            }
            else
            {
                // While blinking, the ship is hidden on two frames out of every three.
                if(player.state == Player.BLINKING && frame % 3 < 2)
                {
                }
                else
                {
                    // Picks the left, centre or right ship frame from the movement direction,
                    // along with where the shield image is offset.
                    int shieldFrame = 0;
                    int offsetX = 10;
                    int offsetY = 1;
                    if(player.state == Player.LEFT || player.state == Player.UPLEFT || player.state == Player.DOWNLEFT)
                    {
                        shieldFrame = 0;
                        offsetX = 8;
                        offsetY = 4;
                    }
                    else if(player.state == Player.RIGHT || player.state == Player.UPRIGHT || player.state == Player.DOWNRIGHT)
                    {
                        shieldFrame = 2;
                        offsetX = 11;
                        offsetY = 4;
                    }
                    else
                    {
                        shieldFrame = 1;
                    }
                    // A hit sets showRing; it is drawn once as three nested circles and then
                    // cleared, so each hit flashes for a single frame.
                    if(player.showRing)
                    {
                        player.showRing = false;
                        int radius = game.playerImages[1][0].getWidth() + 10;
                        int cenX =  player.x;
                        int cenY = player.y;
                        int cycle = frame % 3;
                        for(int ring = 0; ring < 3; ring++)
                        {
                            g.setColor((255 - (cycle * 80)), (ring * 120), (ring * 60));
                            g.drawRoundRect(cenX - radius / 2 - ring, cenY - radius / 2 - ring, radius + (ring * 2), radius + (ring * 2), radius, radius);
                        }
                    }
                    g.drawImage(game.playerImages[shieldFrame][0], player.x, player.y, 3);
                    int cycle = frame % 3;
                    // Outside state 15 the shield image flickers on two frames of every three; in
                    // state 15 a steady variant is drawn. Anchor 20 places it by its top-left
                    // corner.
                    if(player.state != 15)
                    {
                        if(cycle == 0 || cycle == 2)
                        {
                            g.drawImage(game.shieldImages[shieldFrame][1], player.x - offsetX, player.y - offsetY, 20);
                        }
                    }
                    else
                    {
                        g.drawImage(game.shieldImages[shieldFrame][0], player.x - offsetX, player.y - offsetY, 20);
                    }
                    if(flashHit)
                    {
                        g.drawImage(game.playerExplosionImages[2], player.x, player.y, 3);
                        flashHit = false;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
    }
}
