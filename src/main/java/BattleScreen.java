/*
 * Runs one combat level. Four fixed pools (enemy units, player shots, enemy missiles and pickups)
 * are allocated once, and their slots are reused by flipping each object's active flag. The canvas
 * calls update() for game logic: the player moves and fires, enemy waves spawn and move, and hits
 * are resolved. It calls paint() to draw, and paint also advances the frame counter that every
 * firing and spawning cadence tests with modulo, so those rates follow the paint rate. Waves come
 * from the table passed to the constructor, and spawnWave turns each row's layout code into units
 * with movement patterns handled by moveUnit. The level ends when the player touches a unit of
 * type 20 or 21, which runs endLevel, or when every wave is spent and no unit is left, after which
 * canvas.startLevel is called; health, score, ammo, lives and weapon live in Settings.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

    /**
     * Table indexed by PlayerShot.type (0..14). Columns 0 and 1 are the x and y steps
     * PlayerShot.update adds each update. Columns 2 and 3 are the width and height passed to
     * EnemyUnit.collides. Column 4 is the damage applied per hit. It is static, so every battle
     * shares it, and it is filled once in the static block.
     */
    public static int[][] shotStats;
    /**
     * One row per missile kind (0..4). Column 0 is the base speed used by the aimed, straight and
     * targeted spawners. Column 1 is the damage a missile of that kind takes from Settings.health.
     * spawnTargetedMissiles ignores any kind at or beyond this table's length of 5.
     */
    private int[][] missileParams = {{2, 5}, {1, 5}, {2, 10}, {4, 5}, {7, 7}};
    /**
     * Level script from the constructor, one row per wave. Columns read here: 0 unit type, 1
     * layout code for spawnWave, 3 number of groups to spawn, 4 and 5 spawn position in ninths of
     * screen width and play height, 6 delay in updates before the next row starts, 7 starting unit
     * health.
     */
    public int[][] waves;
    /**
     * Updates left before spawning resumes, counted down in updateUnits. It starts at 15 so the
     * first group appears after a short pause. When a row finishes, it is reloaded from column 6
     * of that row.
     */
    private int spawnDelay = 15;
    /**
     * Row of waves currently spawning; once it reaches waves.length every row is spent and
     * updateUnits starts checking for the end of the level.
     */
    public int waveIndex = 0;
    /**
     * Groups spawned so far for the current row, compared with column 3 of that row and reset to 0
     * when the next row starts.
     */
    private int spawnCount = 0;
    /**
     * Set by endLevel; updateUnits checks it so a second contact with an exit unit does not run
     * the ending sequence again.
     */
    private boolean finished = false;
    /**
     * The four pools are sized from Settings and never shrink: slots are only marked inactive.
     * Spawn helpers scan for the first inactive slot. The shot, missile and pickup spawners do
     * nothing when their pool is full.
     */
    private EnemyUnit[] units;
    private PlayerShot[] playerShots;
    private Missile[] missiles;
    private Pickup[] pickups;
    /**
     * Paint-driven countdown for the flashing centre image near the end of paint; at zero nothing
     * extra is drawn.
     */
    private int endingTimer = 0;
    /**
     * Updates of shield left. While it is positive, a missile or contact hit costs one extra tick
     * instead of health. Pickup type 7 sets it, and update lowers it by one each step.
     */
    private int shieldTimer = 0;
    private Player player;
    private GameCanvas canvas;
    /**
     * Counts updates after ending turns on; at 21 the next level is started and the count restarts
     * from 0.
     */
    private int endDelay = 0;
    /**
     * Turns on once every wave row is spent and no unit is active.
     */
    private boolean ending = false;
    /**
     * Slot indices of up to two units spawned by layout 13, with 255 meaning empty. The array is
     * static, so every BattleScreen shares it. clearLocks deactivates those units and empties both
     * entries.
     */
    private static int[] lockedSlots;
    /**
     * Paint counter, wrapped to 0 at 1000. Because 1000 is not a multiple of 30, the 30-frame
     * cadences skip a beat at the wrap: a volley at 990 is followed by the next at 0, ten paints
     * later instead of thirty.
     */
    private int frame = 0;
    /**
     * Number of HUD paints the health bar stays red. Missile hits set it to 3, contact hits set it
     * to 5, and drawHud counts it down.
     */
    private byte hitFlash;
    /**
     * Row of pickupSets used by the next carrier unit; patterns 16 and 17 advance it after their
     * third drop and wrap it to 0 after the last row.
     */
    private int pickupSetIndex = 0;
    /**
     * Rows of three pickup types, dropped in order by carriers on patterns 16 and 17.
     */
    private int[][] pickupSets;
    /**
     * Shared by the three-unit formation of layout 27. It is false while they descend. The unit on
     * pattern 267 sets it on reaching half the play height, and from then on all three run their
     * looping legs.
     */
    private boolean phaseTwo;
    /**
     * Created on first use by nextRandom and shared by all instances.
     */
    private static Random random;

    static {
        // Rows in shot-type order. Type 0 is fired by weapon 0 and type 2 is weapon 1's beam. Type
        // 3 is the side shot, and 4..10 are the spread shots, with x steps from -3 to 3 and y
        // steps from -6 to -9. Type 11 is the sweeper, 12 moves right 10 per update, 13 rises 10
        // per update, and 14 (the bomb) has a 108 by 99 box and deals 10 per update. Types 3, 11
        // and 14 have zero steps because PlayerShot.update moves them itself.
        shotStats = new int[][] {
            {0, -9, 6, 19, 2}, {0, -30, 2, 320, 4}, {0, -30, 2, 320, 4}, {0, 0, 7, 17, 5}, {-3, -6, 14, 22, 2},
            {-2, -7, 12, 23, 2}, {-1, -8, 8, 24, 2}, {0, -9, 4, 25, 2}, {1, -8, 8, 24, 2}, {2, -7, 12, 23, 2},
            {3, -6, 14, 22, 2}, {0, 0, 34, 58, 10}, {10, 0, 26, 320, 8}, {0, -10, 240, 36, 8}, {0, 0, 108, 99, 10}};
        // Both entries start empty (255) when the class is loaded.
        lockedSlots = new int[]{255, 255};
    }

    /**
     * Takes the canvas, which supplies images, music and screen switching, plus the wave table.
     * Starts music track 3 looping, resets health to 100 and allocates the four pools at Settings
     * sizes. initUnits then fills them. The player's box is three quarters of the centre ship
     * image, with the division done first: a 33-pixel-wide image gives 33/4*3 = 8*3 = 24.
     */
    public BattleScreen(GameCanvas gameCanvas, int[][] levelWaves) {
        pickupSets = new int[][] {{0, 8, 5}, {0, 2, 7}, {9, 5, 3}, {9, 6, 4}, {0, 7, 4}, {0, 1, 5}, {0, 2, 7}, {10, 5, 3}, {9, 6, 8}, {0, 7, 4}};
        phaseTwo = false;
        waves = levelWaves;
        canvas = gameCanvas;
        gameCanvas.currentMusic = 3;
        gameCanvas.playMusic(3, true);
        // Records how far setup got, so the error message below shows which step failed.
        int step = 0;
        player = new Player();
        // This start position is overwritten by initUnits, which puts the player at three quarters
        // of the play height; that position is the one in effect.
        player.x = Settings.screenWidth / 2;
        player.y = Settings.playHeight * 4 / 5;
        Settings.health = 100;
        // The units pool is allocated again inside initUnits; the other three pools keep the
        // arrays made here.
        units = new EnemyUnit[Settings.enemySlots]; //enemy
        missiles = new Missile[Settings.enemyShotSlots]; //missiles
        playerShots = new PlayerShot[Settings.playerShotSlots]; //bullets
        pickups = new Pickup[Settings.pickupSlots];  //upgrades
        try {
            step = 1;
            // Column 0 of row 1 is the sprite drawPlayer uses for the non-leaning states, so it
            // sizes the player's box.
            player.width = canvas.playerImages[1][0].getWidth() / 4 * 3;
            player.height = canvas.playerImages[1][0].getHeight() / 4 * 3;
        } catch (Exception ex) {
            // If the image is missing, the error is printed with the step number and player.width
            // and height stay as Player left them.
            System.out.println("obj image load err:" + ex + "." + step);
        }
        // Must follow the pool allocation above, since initUnits fills each pool up to its length.
        initUnits();
    }

    /**
     * Puts the player at mid-width and three quarters of the play height, sets STILL and fills
     * every slot of every pool with a new inactive object. Afterwards the update and paint loops
     * can read any slot's fields without null checks, apart from the one explicit check in
     * updateUnits.
     */
    private void initUnits() {
        player.x = Settings.screenWidth / 2;
        player.y = Settings.playHeight * 3 / 4;
        player.state = Player.STILL;
        units = new EnemyUnit[Settings.enemySlots]; //enemy
        for (int i = 0; i < units.length; i++) {
            units[i] = new EnemyUnit();
        }
        for (int i = 0; i < playerShots.length; i++) {
            playerShots[i] = new PlayerShot();
        }
        for (int i = 0; i < missiles.length; i++) {
            missiles[i] = new Missile();
        }
        for (int i = 0; i < pickups.length; i++) {
            pickups[i] = new Pickup();
        }
    }

    /**
     * Plays track 8 once, sets screen mode 11 and forces ten repaints 100 ms apart, so the calling
     * thread blocks for about a second. It then marks the battle finished, stops the level and
     * drops the canvas's static reference to this battle. Finally it switches to screen 129 for
     * outcome 0 and 130 for any other outcome. Interrupts during the sleep are ignored.
     */
    private void endLevel(int outcome) {
        canvas.currentMusic = 8;
        canvas.playMusic(8, false);
        GameCanvas.screenMode = 11;
        for (int i = 0; i < 10; i++) {
            // serviceRepaints makes each repaint run before the sleep, so ten separate frames are
            // drawn instead of one merged repaint.
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
        }
        // Set only after the repaint loop; updateUnits reads it before calling endLevel again.
        finished = true;
        canvas.stopLevel();
        // From here on the canvas no longer holds this battle.
        GameCanvas.battle = null;
        if (outcome == 0) {
            canvas.switchScreen(129);
            return;
        }
        canvas.switchScreen(130);
    }

    /**
     * One logic step, in this order: the end-of-level delay, the player's movement and firing,
     * units and waves, the shield tick, pickups, missiles and finally player shots. Shots fired
     * this step are tested against units at their spawn point. Older shots are tested at the
     * positions they reached last step, because shots move only at the end of update.
     */
    public final void update() {
        // After the last unit is gone, this waits 21 updates, switches to track 2 and asks the
        // canvas to start Settings.mission.
        if (ending) {
            endDelay++;
            if (endDelay > 20) {
                endDelay = 0;
                canvas.currentMusic = 2;
                canvas.playMusic(2, true);
                canvas.startLevel(Settings.mission);
            }
        }
        updatePlayer();
        updateUnits();
        // The shield runs down by one every update, hit or not.
        if (shieldTimer > 0) {
            shieldTimer--;
        }
        // Each active pickup is first tested against the player and applied on contact; one that
        // is not touched moves and is freed once outside the screen.
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i].active == 1) {
                if (player.collides(pickups[i].x, pickups[i].y, pickups[i].width, pickups[i].height)) {
                    // Types 0..10 each map to one effect. Types 1, 3 and 4 grant the sweeper,
                    // vertical and horizontal special shots, and types 8, 9 and 10 select weapon
                    // 0, 1 or 2. Types 1/3/4 and 8/9/10 cycle over time in Pickup.update, so the
                    // effect depends on when the pickup is touched.
                    if (pickups[i].type == 0) {
                        //hp
                        if (Settings.health < 100) {
                            // Health rises by 50 and is capped at 100: at 70 it becomes 120 and
                            // the next test clamps it to 100; at 100 nothing changes.
                            Settings.health += 50;
                        }
                        if (Settings.health > 100) {
                            Settings.health = 100;
                        }
                    } else if (pickups[i].type == 1) {
                        spawnSpecialShot(11);
                    } else if (pickups[i].type == 2) {
                        //life
                        if (Settings.lifeCount < 5) {
                            Settings.lifeCount++;
                        }
                    } else if (pickups[i].type == 3) {
                        spawnSpecialShot(12);
                    } else if (pickups[i].type == 4) {
                        spawnSpecialShot(13);
                    } else if (pickups[i].type == 5) {
                        //ammo
                        if (Settings.ammo < 5) {
                            Settings.ammo++;
                        }
                    } else if (pickups[i].type == 6) {
                        //side shot upgrade
                        if (Settings.sideShotLevel < 2) {
                            // updatePlayer turns level 1 into two side shots and level 2 into
                            // four, every 10 frames.
                            Settings.sideShotLevel++;
                        }
                    } else if (pickups[i].type == 7) {
                        // Shield length falls with difficulty: 150 updates at difficulty 0, 120 at
                        // 1 and 90 at 2.
                        shieldTimer = 150 - (Settings.difficulty * 30);
                    } else if (pickups[i].type == 8) {
                        // Collecting the weapon already held raises its level by one, up to 2.
                        // Collecting another weapon switches to it and keeps the current level:
                        // weapon 1 at level 2 collecting type 8 becomes weapon 0 at level 2.
                        if (Settings.weapon == 0 && Settings.weaponLevel < 2) {
                            Settings.weaponLevel = Settings.weaponLevel + 1;
                        }
                        Settings.weapon = 0;
                    }
                    else if (pickups[i].type == 9) {
                        if (Settings.weapon == 1 && Settings.weaponLevel < 2) {
                            Settings.weaponLevel = Settings.weaponLevel + 1;
                        }
                        Settings.weapon = 1;
                    }
                    else if (pickups[i].type == 10) {
                        if (Settings.weapon == 2 && Settings.weaponLevel < 2) {
                            Settings.weaponLevel = Settings.weaponLevel + 1;
                        }
                        Settings.weapon = 2;
                    } 
                    // Collected pickups are freed, and the break ends the loop, so later pickups
                    // in the pool are neither collected nor moved until the next update.
                    pickups[i].active = 0;
                    break;
                }
                // Reached only when the player did not touch this pickup.
                pickups[i].update();
                if (pickups[i].y > Settings.playHeight || pickups[i].y < 0 || pickups[i].x > Settings.screenWidth || pickups[i].x < 0) {
                    pickups[i].active = 0;
                }
            }
        }
        // A live missile moves first, then survives only while strictly inside the screen, so one
        // exactly on x 0 or y 0 is freed. Contact counts only while the player has health and
        // stateTimer has run out.
        for (int i = 0; i < missiles.length; i++) {
            if (missiles[i].active == 1) {
                missiles[i].update();
                if (missiles[i].y > 0 && missiles[i].y < Settings.playHeight && missiles[i].x > 0 && missiles[i].x < Settings.screenWidth) {
                    if (Settings.health > 0 && player.stateTimer <= 0) {
                        if (player.collides(missiles[i].x, missiles[i].y, missiles[i].width, missiles[i].height)) {
                            // Health is lost only with no shield and no state timer. An active
                            // shield absorbs the hit and loses one extra tick instead. hitFlash 3
                            // keeps the HUD bar red for three paints.
                            if (shieldTimer == 0 && player.stateTimer == 0) {
                                Settings.health -= missiles[i].damage;
                                hitFlash = 3;
                            } else if (shieldTimer > 0) {
                                shieldTimer--;
                            }
                            // Health is floored at 0 so the HUD bar width never goes negative.
                            if (Settings.health < 0) {
                                Settings.health = 0;
                            }
                            // The enclosing test needs health above 0, so the explosion starts
                            // only on the hit that empties health, not on later hits.
                            if (Settings.health <= 0) {
                                player.startExplosion();
                            }
                            // Kinds 0, 1 and 2 vanish on impact. Kinds 3 and 4 keep flying and can
                            // hit again on later updates while they overlap the player.
                            if (missiles[i].kind < 3) {
                                missiles[i].active = 0;
                            }
                        }
                    }
                } else {
                    missiles[i].active = 0;
                }
            }
        }
        // Shots move last. A shot is freed when it reaches y 0 or less or leaves either side; a
        // bomb (type 14) is also freed once its timer has run down.
        for (int i = 0; i < playerShots.length; i++) {
            if (playerShots[i].active == 1) {
                playerShots[i].update();
                if ((playerShots[i].type == 14 && playerShots[i].timer <= 0) || playerShots[i].y <= 0 || playerShots[i].x < 0 || playerShots[i].x > Settings.screenWidth) {
                    playerShots[i].active = 0;
                }
            }
        }
    }

    private void startEnding() {
        ending = true;
    }

    /**
     * Handles every active unit with health: shot hits, contact with the player, movement and
     * firing. A destroyed unit's fadeTimer is run down and its slot is then freed. After the unit
     * loop, the wave script runs: it spawns groups, moves to the next row and detects when the
     * level is over.
     */
    private void updateUnits() {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].active == 1) {
                if (units[i].health > 0) {
                    boolean hasCollision = true;
                    int bulletIndex = 0;
                    // Walks every shot slot for this unit. Index 0 is read before the length test,
                    // so the pool must have at least one slot.
                    while (hasCollision) {
                        boolean hit = false;
                        // Health is tested again for each shot, so a unit killed earlier in this
                        // pass takes no further hits and is scored once.
                        if (playerShots[bulletIndex].active == 1 && units[i].health > 0) {
                            int bulletDamage = shotStats[playerShots[bulletIndex].type][4];
                            // The box depends on the shot type. Bomb and sweeper use their own
                            // position and the shotStats size. The beam (type 2) uses player.x,
                            // player.y/2 and height player.y, with width count*2+4 (22 at count 9,
                            // 10 at count 3). Type 12 uses the full play height at its x, and type
                            // 13 the full width at its y. These types stay active after a hit and
                            // so can strike several units.
                            if (playerShots[bulletIndex].type == 14 || playerShots[bulletIndex].type == 11) {
                                hit = units[i].collides(playerShots[bulletIndex].x, playerShots[bulletIndex].y, shotStats[playerShots[bulletIndex].type][2], shotStats[playerShots[bulletIndex].type][3]);
                            } else if (playerShots[bulletIndex].type == 2) {
                                hit = units[i].collides(player.x, player.y / 2, playerShots[bulletIndex].count * 2 + 4, player.y);
                            } else if (playerShots[bulletIndex].type == 12) {
                                hit = units[i].collides(playerShots[bulletIndex].x, Settings.playHeight / 2, shotStats[playerShots[bulletIndex].type][2], Settings.playHeight);
                            } else if (playerShots[bulletIndex].type == 13) {
                                hit = units[i].collides(Settings.screenWidth / 2, playerShots[bulletIndex].y, Settings.screenWidth, shotStats[playerShots[bulletIndex].type][3]);
                            } else if (hit = units[i].collides(playerShots[bulletIndex].x, playerShots[bulletIndex].y, shotStats[playerShots[bulletIndex].type][2], shotStats[playerShots[bulletIndex].type][3])) {
                                playerShots[bulletIndex].active = 0;
                            }
                            if (hit) {
                                // damage receives the negated column-4 value. The score is added
                                // when health drops to 0 or below, and destroy starts the fade;
                                // otherwise hitFlash asks paint for the flash sprite.
                                units[i].damage(-bulletDamage);
                                if (units[i].health <= 0) {
                                    units[i].destroy();
                                    Settings.score += units[i].score;
                                } else {
                                    units[i].hitFlash = true;
                                }
                            }
                        }
                        bulletIndex++;
                        if (bulletIndex == playerShots.length) {
                            hasCollision = false;
                        }
                    }
                    // Contact is tested after shots, so a unit killed by a shot this pass is not
                    // reached here; types 20 and 21 end the level instead of dealing damage.
                    boolean hitPlayer = units[i].collides(player.x, player.y, player.width, player.height);
                    // Touching type 20 ends with outcome 0 and type 21 with outcome 1. Both first
                    // free the locked units and this unit. The break leaves the unit loop because
                    // endLevel has already detached this battle from the canvas.
                    if (hitPlayer && units[i].type == 20) {
                        clearLocks();
                        if (units[i].type == 20 || units[i].type == 21) {
                            units[i].active = 0;
                        }
                        if (!finished) {
                            endLevel(0);
                        }
                        break;
                    }
                    if (hitPlayer && units[i].type == 21) {
                        clearLocks();
                        if (units[i].type == 20 || units[i].type == 21) {
                            units[i].active = 0;
                        }
                        if (!finished) {
                            endLevel(1);
                        }
                        break;
                    }
                    // Any other unit takes damage(-3) and the player loses
                    // Settings.collisionDamage unless a shield or state timer is running. This
                    // repeats on every update that the two still overlap.
                    if (hitPlayer && Settings.health > 0) {
                        units[i].damage(-3);
                        if (shieldTimer == 0 && player.stateTimer == 0) {
                            Settings.health -= Settings.collisionDamage;
                            hitFlash = 5;
                        } else if (shieldTimer > 0) {
                            shieldTimer--;
                        }
                        if (Settings.health < 0) {
                            Settings.health = 0;
                        }
                        // A unit worn down by contact is destroyed without adding to the score,
                        // unlike a shot kill.
                        if (units[i].health <= 0) {
                            units[i].destroy();
                        }
                        if (Settings.health <= 0) {
                            player.startExplosion();
                        }
                    }
                    // Movement runs before firing, so volleys leave from the unit's new position.
                    moveUnit(i);
                    // Ring size is 4, plus 2 after mission 3 and plus 2 at difficulty 2. Mission 5
                    // on difficulty 2 gives 4+2+2 = 8, the full ring spawnMissileRing supports.
                    int fireFrameOffset = 4;
                    if (Settings.mission > 3) {
                        fireFrameOffset += 2;
                    }
                    if (Settings.difficulty == 2) {
                        fireFrameOffset += 2;
                    }
                    // Frames 0 and 3 of every 30 fire two ring volleys three paints apart. The
                    // type > 0 test limits the paired shots at frames 0, 3 and 6 of every 60 to
                    // type 17. Those pairs use kind 2, which spawnTargetedMissiles always sends
                    // straight down at 10.
                    if (units[i].type == 0 || units[i].type == 17) {
                        if (frame % 30 == 0 || frame % 30 == 3) {
                            spawnMissileRing(units[i].x, units[i].y, fireFrameOffset, 0);
                        }
                        if ((frame % 60 == 0 || frame % 60 == 3 || frame % 60 == 6) && units[i].type > 0) {
                            spawnTargetedMissiles(units[i].x - 11, units[i].y + 10, 2);
                            spawnTargetedMissiles(units[i].x + 11, units[i].y + 10, 2);
                        }
                    } else if (units[i].type == 1 || units[i].type == 16) {
                        if (frame % 30 == 0 || frame % 30 == 3) {
                            spawnMissileRing(units[i].x, units[i].y, fireFrameOffset, 0);
                        }
                    } else if (units[i].type == 2) {
                        if (frame % 30 == 0 || frame % 30 == 3) {
                            spawnMissileRing(units[i].x, units[i].y, fireFrameOffset, 0);
                        }
                    } else if (units[i].type == 3) {
                        // Type 3 drops one straight missile 30 px below itself every 32 frames;
                        // type 4 fires a 4-missile ring every 16 frames whatever the mission or
                        // difficulty.
                        if (frame % 32 == 0) {
                            spawnStraightMissile(units[i].x, units[i].y + 30);
                        }
                    } else if (units[i].type == 4) {
                        if (frame % 16 == 0) {
                            spawnMissileRing(units[i].x, units[i].y, 4, 0);
                        }
                    } else if (units[i].type == 17) {
                        if (frame % 16 == 0 || frame % 16 == 3) {
                            spawnMissileRing(units[i].x, units[i].y, fireFrameOffset, 0);
                        }
                        if (frame % 32 == 0 || frame % 32 == 3 || frame % 32 == 6) {
                            spawnTargetedMissiles(units[i].x - 11, units[i].y + 10, 2);
                            spawnTargetedMissiles(units[i].x + 11, units[i].y + 10, 2);
                        }
                    }
                    // Type 1 adds two trailing aimed missiles from 67 px either side every 10
                    // frames, but only while it is in the top quarter of the play area.
                    if (units[i].type == 1 && units[i].y < Settings.playHeight / 4 && frame % 10 == 0) {
                        spawnAimedMissile(units[i].x - 67, units[i].y + 43);
                        spawnAimedMissile(units[i].x + 67, units[i].y + 43);
                    }
                    // Type 0 adds a straight pair 15 px either side every 40 frames, on top of its
                    // ring volleys.
                    if (units[i].type == 0 && frame % 40 == 0) {
                        spawnStraightMissile(units[i].x - 15, units[i].y + 24);
                        spawnStraightMissile(units[i].x + 15, units[i].y + 24);
                    }
                    // A unit leaving the screen is freed at once and gives no score.
                    if (units[i].x < 0 || units[i].x > Settings.screenWidth || units[i].y < 0 || units[i].y > Settings.playHeight) {
                        units[i].active = 0;
                    }
                } else if (units[i].fadeTimer > 0) {
                    units[i].fadeTimer--;
                } else {
                    units[i].active = 0;
                }
            }
        }
        // When the last row becomes current with no delay left and music 6 is not playing, a
        // 30-update pause is inserted. The same call lowers it to 29 and returns. The next call
        // sees 29 and starts track 6 looping. The pause then runs down from 28, and because
        // currentMusic is now 6 the first branch never fires again.
        if (waveIndex == waves.length - 1 && spawnDelay == 0 && canvas.currentMusic != 6) {
            spawnDelay = 30;
        } else if (waveIndex == waves.length - 1 && spawnDelay == 29) {
            if (canvas.currentMusic != 6) {
                canvas.playMusic(6, true);
            }
            canvas.currentMusic = 6;
        }
        // Once a row has spawned its column-3 count, its column-6 delay is loaded and the next row
        // becomes current. While the delay is above 0 nothing spawns. Otherwise one group spawns
        // on each update where frame is a multiple of 12: a row with 3 groups and delay 40 spawns
        // three times, then waits 40 updates.
        if (waveIndex < waves.length) {
            int waveLength = waves[waveIndex][3];
            if (spawnCount >= waveLength) {
                spawnDelay = waves[waveIndex][6];
                waveIndex++;
                spawnCount = 0;
            }
            if (spawnDelay > 0 && waveIndex < waves.length) {
                spawnDelay--;
                return;
            }
            if (frame % 12 == 0) {
                spawnWave(waves[waveIndex][1]);
                spawnCount++;
            }
        } else {
            // Every row is spent: the level ends once no unit is active. Setting i to the length
            // stops the scan at the first active unit.
            boolean allInactive = true;
            for (int i = 0; i < units.length; i++) {
                if (units[i].active == 1) {
                    allInactive = false;
                    i = units.length;
                }
            }
            if (allInactive && !ending) {
                startEnding();
            }
        }
    }

    /**
     * Frees the up to two units recorded by layout 13 and empties both entries. An entry of 255
     * points past a pool of 255 or fewer slots; the resulting exception is swallowed, so empty
     * entries are simply skipped.
     */
    private void clearLocks() {
        try {
            units[lockedSlots[0]].active = 0;
        } catch (Exception ex) {
        }
        lockedSlots[0] = 255;
        try {
            units[lockedSlots[1]].active = 0;
        } catch (Exception ex) {
        }
        lockedSlots[1] = 255;
    }

    /**
     * Returns the first inactive unit slot. When every slot is busy it returns 0, and spawnUnit
     * then re-initialises whatever unit occupies slot 0.
     */
    private int findFreeUnitSlot() {
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null && units[i].active == 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Calls init(type) on the chosen slot and then sets position, health from column 7 and size
     * from the canvas. The size is looked up for the current row's column-0 type even when a
     * different type is passed in. pattern selects the moveUnit case. The slot index is returned
     * so a layout can set timer or tag afterwards.
     */
    private int spawnUnit(int type, int x, int y, int pattern) {
        int index = findFreeUnitSlot();
        units[index].init(type);
        units[index].x = x;
        units[index].y = y;
        units[index].health = waves[waveIndex][7];
        units[index].width = canvas.enemyWidth(waves[waveIndex][0]);
        units[index].height = canvas.enemyHeight(waves[waveIndex][0]);
        units[index].pattern = pattern;
        return index;
    }

    /**
     * Turns a layout code into one to three spawnUnit calls. Most positions are ninths of the
     * screen: with screenWidth 240 and column 4 equal to 2, x = 240/9*2 = 26*2 = 52, and the
     * mirrored partner sits at 240-52 = 188. Codes with no case spawn nothing. An exception is
     * printed and stops the layout at the call that failed.
     */
    private void spawnWave(int layout) {
        try {
            switch (layout) {
                case 1:
                    // Mirrored pair: the left unit steps right and the right one steps left as
                    // both descend, so they close toward the middle.
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 1);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 2);
                    break;
                case 2:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 13);
                    break;
                case 3:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 16);
                    break;
                case 4:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 10);
                    break;
                case 5:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 3, Settings.playHeight / 9 * waves[waveIndex][5], 9);
                    spawnUnit(waves[waveIndex][7], Settings.screenWidth * 4 / 5, Settings.playHeight, 23);
                    spawnUnit(9, Settings.screenWidth * 3 / 4, Settings.playHeight / 9 * waves[waveIndex][5], 13);
                    break;
                case 7:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 17);
                    break;
                case 8:
                    // The unit on pattern 21 gets 500 updates of sweeping across the upper part of
                    // the screen before it leaves.
                    int bossIndex = spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 21);
                    units[bossIndex].timer = 500;
                    break;
                case 9:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 19);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 19);
                    break;
                case 10:
                    // Three abreast, one ninth of the width apart, all on pattern 14.
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 14);
                    spawnUnit(waves[waveIndex][0], (Settings.screenWidth / 9 * waves[waveIndex][4]) - Settings.screenWidth / 9, Settings.playHeight / 9 * waves[waveIndex][5], 14);
                    spawnUnit(waves[waveIndex][0], (Settings.screenWidth / 9 * waves[waveIndex][4]) + Settings.screenWidth / 9, Settings.playHeight / 9 * waves[waveIndex][5], 14);
                    break;
                case 11:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 8);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 9);
                    break;
                case 13:
                    // The slot is recorded in the first empty lockedSlots entry. A third such unit
                    // is spawned but not recorded, so clearLocks leaves it alone.
                    int index = spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 20);
                    if (lockedSlots[0] == 255) {
                        lockedSlots[0] = index;
                    } else if (lockedSlots[1] == 255) {
                        lockedSlots[1] = index;
                    }
                    break;
                case 15:
                    // Centred horizontally, with a 500-update timer for pattern 22.
                    int centerIndex = spawnUnit(waves[waveIndex][0], Settings.screenWidth / 2, Settings.playHeight / 9 * waves[waveIndex][5], 22);
                    units[centerIndex].timer = 500;
                    break;
                case 16:
                    int leftIndex = spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 23);
                    // tag 1 on both units; paint uses tag to choose the second drone sprite when
                    // the unit type is 5.
                    units[leftIndex].tag = 1;
                    int rightIndex = spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 24);
                    units[rightIndex].tag = 1;
                    break;
                case 17:
                    // Picks one of six edge points: the top at 1/4 and 3/4 width, the right
                    // middle, the bottom at 3/4 and 1/4 width, or the left middle. The unit then
                    // has 10 updates to head for the centre before it starts firing fans.
                    int corner = nextRandom() % 6;
                    int spawnX = 0;
                    int spawnY = 0;
                    if (corner == 0) {
                        spawnX = Settings.screenWidth / 4;
                        spawnY = 0;
                    } else if (corner == 1) {
                        spawnX = Settings.screenWidth * 3 / 4;
                        spawnY = 0;
                    } else if (corner == 2) {
                        spawnX = Settings.screenWidth;
                        spawnY = Settings.playHeight / 2;
                    } else if (corner == 3) {
                        spawnX = Settings.screenWidth * 3 / 4;
                        spawnY = Settings.playHeight;
                    } else if (corner == 4) {
                        spawnX = Settings.screenWidth / 4;
                        spawnY = Settings.playHeight;
                    } else if (corner == 5) {
                        spawnX = 0;
                        spawnY = Settings.playHeight / 2;
                    }
                    int randomIndex = spawnUnit(waves[waveIndex][0], spawnX, spawnY, 257);
                    units[randomIndex].timer = 10;
                    break;
                case 18:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 2, Settings.playHeight / 9 * waves[waveIndex][5], 258);
                    break;
                case 19:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 259);
                    break;
                case 20:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 260);
                    break;
                case 21:
                    // Two units from the top corners on mirrored patterns 261 and 262.
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth, 0, 261);
                    spawnUnit(waves[waveIndex][0], 0, 0, 262);
                    break;
                case 22:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 263);
                    // Layouts 22 and 23 place a pair at the same x, 30 px apart vertically, moving
                    // right (263) or left (264).
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], (Settings.playHeight / 9 * waves[waveIndex][5]) + 30, 263);
                    break;
                case 23:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 264);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], (Settings.playHeight / 9 * waves[waveIndex][5]) + 30, 264);
                    break;
                case 24:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 3);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 3);
                    break;
                case 25:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 10);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 11);
                    break;
                case 26:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 12);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth - Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 13);
                    break;
                case 27:
                    // Three-unit formation at 1/4, 3/4 and 1/2 width; see phaseTwo for how they
                    // start looping together.
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 4, Settings.playHeight / 9 * waves[waveIndex][5], 266);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth * 3 / 4, Settings.playHeight / 9 * waves[waveIndex][5], 267);
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 2, Settings.playHeight / 9 * waves[waveIndex][5], 268);
                    break;
                case 28:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 8);
                    break;
                case 29:
                    spawnUnit(waves[waveIndex][0], Settings.screenWidth / 9 * waves[waveIndex][4], Settings.playHeight / 9 * waves[waveIndex][5], 3);
                    break;
            }
        } catch (Exception ex) {
            System.out.println("em make err:" + ex + "." + 0);
        }
    }

    /**
     * Counts down stateTimer and fires the current weapon on its cadence unless the player is
     * dead. It then moves the player by state, handles death and respawn, and clamps the ship to
     * the play area. Movement is continuous: the state set by handleKey moves the ship on every
     * update until resetPlayerState or another key changes it.
     */
    private void updatePlayer() {
        int moveSpeed = Settings.playerStep;
        if (player.stateTimer > 0) {
            player.stateTimer--;
        }
        if (player.state != Player.DEAD) {
            if (Settings.weapon == 1) {
                // Weapon 1 fires every 6, 8 or 10 frames at level 0, 1 or 2, weapon 2 every 4
                // frames and weapon 0 every 3. A weapon-1 shot is a lasting beam, so higher levels
                // fire less often but draw wider.
                if (frame % (6 + (Settings.weaponLevel * 2)) == 0) {
                    fireShots();
                }
            } else if (Settings.weapon == 2) {
                if (frame % 4 == 0) {
                    fireShots();
                }
            } else if (frame % 3 == 0) {
                fireShots();
            }
            // Side shots come every 10 frames: two at level 1, four at level 2.
            if (Settings.sideShotLevel > 0) {
                if (Settings.sideShotLevel == 1) {
                    if (frame % 10 == 0) {
                        spawnSideShots(2);
                    }
                } else if (Settings.sideShotLevel == 2 && frame % 10 == 0) {
                    spawnSideShots(4);
                }
            }
        }
        // Diagonal states move a full step on both axes, so they cover more ground per update than
        // straight moves.
        switch (player.state) {
            case Player.UPLEFT:
                player.moveX(-moveSpeed);
                player.moveY(-moveSpeed);
                break;
            case Player.UP:
                player.moveY(-moveSpeed);
                break;
            case Player.UPRIGHT:
                player.moveX(moveSpeed);
                player.moveY(-moveSpeed);
                break;
            case Player.LEFT:
                player.moveX(-moveSpeed);
                break;
            case Player.RIGHT:
                player.moveX(moveSpeed);
                break;
            case Player.DOWNLEFT:
                player.moveX(-moveSpeed);
                player.moveY(moveSpeed);
                break;
            case Player.DOWN:
                player.moveY(moveSpeed);
                break;
            case Player.DOWNRIGHT:
                player.moveX(moveSpeed);
                player.moveY(moveSpeed);
                break;
            // Resolves once the explosion timer has run out. A life is taken only when
            // Settings.levelNumber is 1. With no lives left, track 2 starts and the canvas shows
            // game over. Otherwise a type-13 shot sweeps up from the bottom, player.update runs
            // and the player blinks.
            case Player.DEAD:
                if (player.stateTimer <= 0) {
                    if (Settings.levelNumber == 1) {
                        Settings.lifeCount--;
                    }
                    if (Settings.lifeCount <= 0) {
                        canvas.currentMusic = 2;
                        canvas.playMusic(2, true);
                        canvas.gameOver();
                        break;
                    }
                    spawnSpecialShot(13);
                    player.update();
                    player.state = Player.BLINKING;
                    break;
                }
                break;
            // Blinking ends when stateTimer reaches 0; drawPlayer flickers the ship while it is
            // positive.
            case Player.BLINKING:
                if (player.stateTimer <= 0) {
                    player.state = Player.STILL;
                    break;
                }
                break;
        }
        // x is kept between width/2 and screenWidth minus width/2. Vertically the lowest allowed y
        // is playHeight minus a full height: with playHeight 280 and height 30, a ship at y 270 is
        // moved to 250. The top limit is height/2.
        if (player.x + (player.width / 2) > Settings.screenWidth) {
            player.x = Settings.screenWidth - player.width / 2;
        } else if (player.x - (player.width / 2) < 0) {
            player.x = player.width / 2;
        }
        if (player.y + (player.height / 2) > Settings.playHeight - (player.height / 2)) {
            player.y = Settings.playHeight - player.height;
        } else if (player.y - (player.height / 2) < 0) {
            player.y = player.height / 2;
        }
    }

    /**
     * Fills free shot slots in pool order. Weapon 0 fires 2, 4 or 6 bullets in pairs at ±4, ±12
     * and ±20 px, each outer pair 3 px lower. Weapon 1 starts a single beam. Weapon 2 fires 3, 5
     * or 7 spread shots fanning wider pair by pair. If the pool runs out, fewer shots appear.
     */
    private void fireShots() {
        int numShots = 0;
        if (Settings.weapon == 0) {
            if (Settings.weaponLevel == 0) {
                numShots = 2;
            } else if (Settings.weaponLevel == 1) {
                numShots = 4;
            } else if (Settings.weaponLevel == 2) {
                numShots = 6;
            }
            boolean hasShot = true;
            int bulletSlot = 0;
            int shotIndex = 0;
            while (hasShot) {
                if (playerShots[bulletSlot].active == 0) {
                    if (shotIndex == 0) {
                        playerShots[bulletSlot].spawn(player.x - 4, player.y, 0);
                    } else if (shotIndex == 1) {
                        playerShots[bulletSlot].spawn(player.x + 4, player.y, 0);
                    } else if (shotIndex == 2) {
                        playerShots[bulletSlot].spawn(player.x - 12, player.y + 3, 0);
                    } else if (shotIndex == 3) {
                        playerShots[bulletSlot].spawn(player.x + 12, player.y + 3, 0);
                    } else if (shotIndex == 4) {
                        playerShots[bulletSlot].spawn(player.x - 20, player.y + 6, 0);
                    } else if (shotIndex == 5) {
                        playerShots[bulletSlot].spawn(player.x + 20, player.y + 6, 0);
                    }
                    shotIndex++;
                }
                // The scan stops once numShots have been placed or the last slot has been checked.
                if (bulletSlot < playerShots.length - 1 && shotIndex != numShots) {
                    bulletSlot++;
                } else {
                    hasShot = false;
                }
            }
        } else if (Settings.weapon == 1) {
            // The beam takes the first free slot. spawn sets count to 4, which is replaced here by
            // 3, 6 or 9. Each update then lowers count by one while the beam moves 30 up, so it
            // narrows until it reaches the top.
            for (int i = 0; i < playerShots.length; i++) {
                if (playerShots[i].active == 0) {
                    playerShots[i].spawn(player.x, player.y, 2);
                    if (Settings.weaponLevel == 0) {
                        playerShots[i].count = 3;
                        return;
                    } else if (Settings.weaponLevel == 1) {
                        playerShots[i].count = 6;
                        return;
                    } else if (Settings.weaponLevel == 2) {
                        playerShots[i].count = 9;
                        return;
                    } else {
                        return;
                    }
                }
            }
        } else if (Settings.weapon == 2) {
            if (Settings.weaponLevel == 0) {
                numShots = 3;
            } else if (Settings.weaponLevel == 1) {
                numShots = 5;
            } else if (Settings.weaponLevel == 2) {
                numShots = 7;
            }
            boolean hasShot = true;
            int bulletSlot = 0;
            int shotIndex = 0;
            while (hasShot) {
                if (playerShots[bulletSlot].active == 0) {
                    // Shot type sets the direction through shotStats. Type 7 goes straight up at
                    // 9; 6 and 8 lean 1 px sideways, 5 and 9 2 px, and 4 and 10 3 px. Level 0
                    // fires types 7, 6 and 8.
                    if (shotIndex == 0) {
                        playerShots[bulletSlot].spawn(player.x, player.y, 7);
                    } else if (shotIndex == 1) {
                        playerShots[bulletSlot].spawn(player.x - 3, player.y, 6);
                    } else if (shotIndex == 2) {
                        playerShots[bulletSlot].spawn(player.x + 3, player.y, 8);
                    } else if (shotIndex == 3) {
                        playerShots[bulletSlot].spawn(player.x - 6, player.y, 5);
                    } else if (shotIndex == 4) {
                        playerShots[bulletSlot].spawn(player.x + 6, player.y, 9);
                    } else if (shotIndex == 5) {
                        playerShots[bulletSlot].spawn(player.x - 9, player.y, 4);
                    } else if (shotIndex == 6) {
                        playerShots[bulletSlot].spawn(player.x + 9, player.y, 10);
                    }
                    shotIndex++;
                }
                if (bulletSlot < playerShots.length - 1 && shotIndex != numShots) {
                    bulletSlot++;
                } else {
                    hasShot = false;
                }
            }
        }
    }

    /**
     * Places one special shot by code. 14 is the bomb, 30 px above the player, or at y 5 if that
     * would be above the top. 11 is two sweepers at the left and right edges, 3 px either side of
     * mid-height. 12 starts at the left edge and 13 at the bottom. Other codes do nothing, and
     * nothing spawns without a free slot.
     */
    private void spawnSpecialShot(int from) {
        int i;
        if (from == 14) {
            for (i = 0; i < playerShots.length; i++) {
                if (playerShots[i].active == 0) {
                    int y = player.y - 30;
                    if (y < 0) {
                        y = 5;
                    }
                    playerShots[i].spawn(player.x, y, 14);
                    return;
                }
            }
        } else if (from == 11) {
            // Both sweepers start with count 0 from spawn; PlayerShot.update turns count into
            // their horizontal direction.
            int spawnCount = 0;
            for (i = 0; i < playerShots.length; i++) {
                if (playerShots[i].active == 0) {
                    if (spawnCount == 0) {
                        playerShots[i].spawn(6, (Settings.playHeight / 2) - 3, 11);
                    } else if (spawnCount == 1) {
                        playerShots[i].spawn((Settings.screenWidth) - 11, (Settings.playHeight / 2) + 3, 11);
                    }
                    spawnCount++;
                    if (spawnCount == 2) {
                        return;
                    }
                }
            }
        } else {
            if (from == 12) {
                for (i = 0; i < playerShots.length; i++) {
                    if (playerShots[i].active == 0) {
                        playerShots[i].spawn(2, Settings.playHeight / 2, 12);
                        return;
                    }
                }
            } else if (from == 13) {
                for (i = 0; i < playerShots.length; i++) {
                    if (playerShots[i].active == 0) {
                        playerShots[i].spawn(Settings.screenWidth / 2, Settings.playHeight - 2, 13);
                        return;
                    }
                }
            }
        }
    }

    
    /**
     * Places count side shots (type 3) at ±10 and then ±20 px from the player. Each dips 4 px per
     * update for 5 updates, then climbs at 10 per update.
     */
    private void spawnSideShots(int count) {
        int spawnCount = 0;
        for (int i = 0; i < playerShots.length; i++) {
            if (playerShots[i].active == 0) {
                if (spawnCount == 0) {
                    playerShots[i].spawn(player.x - 10, player.y, 3);
                } else if (spawnCount == 1) {
                    playerShots[i].spawn(player.x + 10, player.y, 3);
                } else if (spawnCount == 2) {
                    playerShots[i].spawn(player.x - 20, player.y, 3);
                } else if (spawnCount == 3) {
                    playerShots[i].spawn(player.x + 20, player.y, 3);
                }
                spawnCount++;
                if (spawnCount == count) {
                    return;
                }
            }
        }
    }

    /**
     * Draws the explosion while dead. Otherwise it draws flame, hull and weapon overlay, plus the
     * shield rings while the shield is up.
     */
    private void drawPlayer(Graphics g) {
        if (player.state == Player.DEAD) {
            // stateTimer 6 or more shows explosion image 0, 3..5 image 1 and 0..2 image 2, so the
            // animation advances as the timer falls.
            int cooldown = player.stateTimer / 3;
            if (cooldown > 2) {
                cooldown = 2;
            }
            g.drawImage(canvas.playerExplosionImages[2 - cooldown], player.x, player.y, 3);
            return;
        }
        // blink while invulnerable
        if (!(player.stateTimer <= 0 || frame % 3 >= 2)) {
            return;
        }
        int imgIdx = 0;
        // Sprite row 0 for any leftward state, 2 for any rightward state and 1 for the rest.
        if (player.state == Player.UPLEFT || player.state == Player.LEFT || player.state == Player.DOWNLEFT) {
            imgIdx = 0;
        } else if (player.state == Player.UPRIGHT || player.state == Player.RIGHT || player.state == Player.DOWNRIGHT) {
            imgIdx = 2;
        } else {
            imgIdx = 1;
        }
        if (player.state == Player.UP) {
            // Flame anchor 17 (horizontal centre, top) hangs it from the ship's lower edge; it is
            // drawn before the hull so the hull covers its top. Except when moving straight up, it
            // sits 3 px higher.
            g.drawImage(canvas.flameImages[frame % 2], player.x, player.y + (canvas.playerImages[imgIdx][0].getHeight() / 2), 17);
        } else {
            g.drawImage(canvas.flameImages[frame % 2], player.x, (player.y + (canvas.playerImages[imgIdx][0].getHeight() / 2)) - 3, 17);
        }

        g.drawImage(canvas.playerImages[imgIdx][0], player.x, player.y, 3);

        // Weapon overlay: column 1 for weapon 2, column 2 for weapon 1, none for weapon 0.
        if (Settings.weapon == 2) {
            g.drawImage(canvas.playerImages[imgIdx][1], player.x, player.y, 3);
        } else if (Settings.weapon == 1) {
            g.drawImage(canvas.playerImages[imgIdx][2], player.x, player.y, 3);
        }
        // Three nested rounded rectangles, each 2 px larger on every side, with arcs equal to the
        // inner size, so they look close to circles. The red channel steps 255, 175, 95 with
        // frame%3 to make the ring shimmer.
        if (shieldTimer > 0) {
            int radius = canvas.playerImages[1][0].getHeight() + 10;
            int cx = player.x;
            int cy = player.y;
            int colorStep = frame % 3;
            for (int i = 0; i < 3; i++) {
                g.setColor(255 - (colorStep * 80), i * 120, i * 60);
                g.drawRoundRect((cx - radius / 2) - i, (cy - radius / 2) - i, radius + (i * 2), radius + (i * 2), radius, radius);
            }
        }
    }

    /**
     * Centred draw (anchor 3 = horizontal and vertical centre).
     */
    private static void drawSprite(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 3);
    }

    /**
     * Same centred draw, used for explosion frames.
     */
    private static void drawSpriteAt(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, 3);
    }

    /**
     * Advances frame, then draws pickups, units, player shots, missiles, the player, the optional
     * centre image and the HUD, in that order, so later items cover earlier ones. Drawing errors
     * are caught per section and printed, and the later sections still paint; stage shows where
     * the unit section failed.
     */
    public final void paint(Graphics g) {
        frame++;
        if (frame >= 1000) {
            frame = 0;
        }
        int stage = 0;
        try {
            for (int i = 0; i < pickups.length; i++) {
                if (pickups[i].active == 1) {
                    // The image follows the current type, so cycling pickups change appearance as
                    // they cycle.
                    g.drawImage(canvas.pickupImages[pickups[i].type], pickups[i].x, pickups[i].y, 3);
                }
            }
            stage = 1;
            for (int i = 0; i < units.length; i++) {
                if (units[i].active == 1) {
                    stage = 2;
                    int x = units[i].x;
                    int y = units[i].y;
                    int id = units[i].type;
                    // drawMode 0 draws the living sprite; drawMode 1 draws an explosion frame
                    // chosen from fadeTimer.
                    if (units[i].drawMode == 0) {
                        if (id == 7) {
                            g.drawImage(canvas.mineImages[frame % 2], x, y, 3);
                            stage = 3;
                        } else if (id == 8) {
                            g.drawImage(canvas.orbImages[frame % 2], x, y, 3);
                            stage = 4;
                        } else if (id == 0) {
                            // The flash sprite appears only on even frames, and the flag is
                            // cleared when it is shown, so one hit gives one flash on the next
                            // even frame.
                            if (units[i].hitFlash && frame % 2 == 0) {
                                drawSprite(g, canvas.fighterImages[1], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.fighterImages[0], x, y);
                            }
                        } else if (id == 1) {
                            if (units[i].hitFlash && frame % 2 == 0) {
                                drawSprite(g, canvas.bossImages[1], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.bossImages[0], x, y);
                            }
                            // Three animated parts are anchored to the body's edges: anchor 33
                            // (bottom centre) above it, 24 (top right) on its left and 20 (top
                            // left) on its right.
                            g.drawImage(canvas.bossPartImages[2 + (frame % 2)], x, y - 22, 33);
                            g.drawImage(canvas.bossPartImages[6 + (frame % 2)], x - 37, y + 3, 24);
                            g.drawImage(canvas.bossPartImages[4 + (frame % 2)], x + 37, y + 3, 20);
                            stage = 5;
                        } else if (id == 2) {
                            if (units[i].hitFlash && frame % 2 == 0) {
                                drawSprite(g, canvas.gunshipImages[1], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.gunshipImages[0], x, y);
                            }
                            g.drawImage(canvas.exhaustImages[2][frame % 2], x - 15, y + 6, 17);
                            g.drawImage(canvas.exhaustImages[2][frame % 2], x + 15, y + 6, 17);
                            stage = 6;
                        } else if (id == 3) {
                            if (units[i].hitFlash && frame % 2 == 0) {
                                drawSprite(g, canvas.bomberImages[1], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.bomberImages[0], x, y);
                            }
                            g.drawImage(canvas.exhaustImages[1][frame % 2], x, y - 19, 33);
                            g.drawImage(canvas.exhaustImages[1][frame % 2], x, y - 19, 33);
                        } else if (id == 4) {
                            if (units[i].hitFlash && frame % 2 == 0) {
                                // The flash uses image 6. Otherwise the body gets an overlay
                                // cycling through images 1..5 with frame%5, 13 px below its
                                // centre.
                                drawSprite(g, canvas.tankImages[6], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.tankImages[0], x, y);
                                g.drawImage(canvas.tankImages[1 + (frame % 5)], x, y + 13, 3);
                            }
                            g.drawImage(canvas.exhaustImages[1][frame % 2], x - 6, y - 10, 33);
                            g.drawImage(canvas.exhaustImages[1][frame % 2], x + 6, y - 10, 33);
                        } else if (id == 5) {
                            // tag 0 draws the first drone sprite with exhaust above it; any other
                            // tag draws the second sprite with exhaust below.
                            if (units[i].tag == 0) {
                                g.drawImage(canvas.droneImages[0], x, y, 3);
                                g.drawImage(canvas.exhaustImages[0][frame % 2], x - 4, y - 5, 33);
                                g.drawImage(canvas.exhaustImages[0][frame % 2], x + 2, y - 5, 33);
                            } else {
                                g.drawImage(canvas.droneImages[1], x, y, 3);
                                g.drawImage(canvas.exhaustImages[3][frame % 2], x - 3, y + 5, 17);
                                g.drawImage(canvas.exhaustImages[3][frame % 2], x + 2, y + 5, 17);
                            }
                        } else if (id == 6) {
                            g.drawImage(canvas.scoutImage, x, y, 3);
                            g.drawImage(canvas.exhaustImages[0][frame % 2], x - 2, y - 6, 33);
                            g.drawImage(canvas.exhaustImages[0][frame % 2], x + 2, y - 6, 33);
                        } else if (id == 9) {
                            g.drawImage(canvas.saucerImages[frame % 2], x, y, 3);
                        } else if (id == 10) {
                            g.drawImage(canvas.jetImage, x, y, 3);
                            g.drawImage(canvas.exhaustImages[0][frame % 2], x - 3, y, 33);
                            g.drawImage(canvas.exhaustImages[0][frame % 2], x + 3, y, 33);
                        } else if (id == 11) {
                            g.drawImage(canvas.heliImage, x, y, 3);
                            g.drawImage(canvas.exhaustImages[0][frame % 2], x, y - 8, 33);
                        } else if (id == 13) {
                            g.drawImage(canvas.spinnerImages[frame % 4], x, y, 3);
                        } else if (id == 16) {
                            if (units[i].hitFlash && frame % 2 == 0) {
                                drawSprite(g, canvas.cruiserImages[1], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.cruiserImages[0], x, y);
                                g.drawImage(canvas.exhaustImages[4][frame % 2], x, y - 6, 33);
                            }
                        } else if (id == 17) {
                            if (units[i].hitFlash && frame % 2 == 0) {
                                drawSprite(g, canvas.carrierImages[1], x, y);
                                units[i].hitFlash = false;
                            } else {
                                drawSprite(g, canvas.carrierImages[0], x, y);
                            }
                            g.drawImage(canvas.exhaustImages[1][frame % 2], x - 4, y - 12, 33);
                            g.drawImage(canvas.exhaustImages[1][frame % 2], x + 4, y - 12, 33);
                        } else if (id == 20) {
                            g.drawImage(canvas.gateImages[frame % 4], x, y, 3);
                        } else if (id == 21) {
                            g.drawImage(canvas.portalImages[frame % 4], x, y, 3);
                        }
                    } else if (units[i].drawMode == 1) {
                        // Frame index is 2 minus fadeTimer/3 for the larger types and 2 minus
                        // fadeTimer/2 for the smaller: with /3, fadeTimer 6 shows frame 0, 3 shows
                        // frame 1 and 0 shows frame 2. The index stays in 0..2 only while
                        // fadeTimer is at most 8 (at most 5 with /2); beyond that the access
                        // throws and is logged below. Types not listed draw nothing while fading.
                        int deathProgress = units[i].fadeTimer;
                        if (units[i].type == 0 || units[i].type == 1 || units[i].type == 3 || units[i].type == 16 || units[i].type == 17) {
                            drawSpriteAt(g, canvas.explosionImages[3][2 - (deathProgress / 3)], units[i].x, units[i].y);
                        } else if (units[i].type == 2 || units[i].type == 4) {
                            drawSpriteAt(g, canvas.explosionImages[2][2 - (deathProgress / 3)], units[i].x, units[i].y);
                        } else if (units[i].type == 13 || units[i].type == 5 || units[i].type == 6 || units[i].type == 7 || units[i].type == 8 || units[i].type == 11) {
                            g.drawImage(canvas.explosionImages[1][2 - (deathProgress / 2)], units[i].x, units[i].y, 3);
                        } else if (units[i].type == 9 || units[i].type == 10) {
                            g.drawImage(canvas.explosionImages[0][2 - (deathProgress / 2)], units[i].x, units[i].y, 3);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // stage tells which unit step was running when drawing failed.
            System.out.println("draw obj err:" + ex + "." + stage);
        }
        try {
            for (int i = 0; i < playerShots.length; i++) {
                if (playerShots[i].active == 1) {
                    if (playerShots[i].type == 0) {
                        g.drawImage(canvas.shotImage, playerShots[i].x, playerShots[i].y, 3);
                    } else {
                        if (playerShots[i].type == 2) {
                            // For each j below count, two vertical lines at player.x ± j run from
                            // the top of the screen to 6+2j px above the ship's top edge, so outer
                            // lines are shorter. Red falls by 255/count per line: count 3 gives
                            // 255, 170 and 85. The lines follow the live player, not the shot's
                            // own x and y.
                            for (int j = 0; j < playerShots[i].count; j++) {
                                g.setColor(255 - ((255 / playerShots[i].count) * j), 255 - (255 / playerShots[i].count), 255);
                                g.drawLine(player.x - j, 0, player.x - j, (player.y - (player.height / 2)) - 6 - (j * 2));
                                g.drawLine(player.x + j, 0, player.x + j, (player.y - (player.height / 2)) - 6 - (j * 2));
                            }
                        } else if (playerShots[i].type == 3) {
                            g.drawImage(canvas.sideShotImages[frame % 2], playerShots[i].x, playerShots[i].y, 3);
                        } else if (playerShots[i].type == 4 || playerShots[i].type == 5 || playerShots[i].type == 6 || playerShots[i].type == 7 || playerShots[i].type == 8 || playerShots[i].type == 9 || playerShots[i].type == 10) {
                            // Types 4..10 map to spread images 0..6.
                            g.drawImage(canvas.spreadShotImages[playerShots[i].type - 4], playerShots[i].x, playerShots[i].y, 3);
                        } else if (playerShots[i].type == 11) {
                            g.drawImage(canvas.sweepImages[frame % 2], playerShots[i].x, playerShots[i].y, 3);
                        } else {
                            if (playerShots[i].type == 12) {
                                g.drawImage(canvas.verticalBeamImage, playerShots[i].x, playerShots[i].y, 3);
                            } else {
                                if (playerShots[i].type == 13) {
                                    g.drawImage(canvas.horizontalBeamImage, playerShots[i].x, playerShots[i].y, 3);
                                } else {
                                    if (playerShots[i].type == 14) {
                                        try {
                                            // Image index is 2 minus outer: timer 7 and 6 show
                                            // explosion image 0, 5 and 4 image 1, and 3 down to 1
                                            // image 2.
                                            int timer = playerShots[i].timer;
                                            int outer;
                                            if (timer != 6) {
                                                if (timer == 5 || timer == 4) {
                                                    outer = 1;
                                                } else if (timer < 4) {
                                                    outer = 0;
                                                } else {
                                                    outer = 2;
                                                }
                                            } else {
                                                outer = 2;
                                            }

                                            // The missile clearing below runs on every paint while
                                            // the bomb is alive, in paint rather than update.
                                            drawSpriteAt(g, canvas.explosionImages[3][2 - outer], playerShots[i].x, playerShots[i].y);
                                            // the bomb clears every missile on screen
                                            for (int k = 0; k < missiles.length; k++) {
                                                missiles[k].active = 0;
                                            }
                                        } catch (Exception ex) {
                                            System.out.println("bomb err:" + ex);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Missile item;
            for (int missileIndex = 0, missileCount = missiles.length; missileIndex < missileCount; missileIndex++) {
                if (missiles[missileIndex].active == 1) {
                    item = missiles[missileIndex];
                    // Kind 3 alternates images 4 and 5 by frame parity. Kind 0 shows image 1 one
                    // paint in three and image 0 otherwise, kind 2 alternates images 2 and 3, and
                    // kind 1 always shows image 1. Only the local k changes, so the missile's kind
                    // is left intact.
                    int k = item.kind;
                    if (k != 4) {
                        if (k == 3) {
                            int mi = 1;
                            if (frame % 2 == 1) {
                                mi = 2;
                            }
                            g.drawImage(canvas.missileImages[k + mi], item.x, item.y, 3);
                        } else {
                            if (k == 0 && frame % 3 == 1) {
                                k = 1;
                            }
                            if (k == 2 && frame % 2 == 1) {
                                k = 3;
                            }
                            g.drawImage(canvas.missileImages[k], item.x, item.y, 3);
                        }
                    } else {
                        // Kind 4 draws its five stored points with images 6..10, the newest
                        // position getting image 6.
                        for (int j = 0; j < 5; j++) {
                            g.drawImage(canvas.missileImages[6 + j], item.trailX[j], item.trailY[j], 3);
                        }
                    }
                }
            }
            // Drawn after shots and missiles so the ship stays on top of them.
            drawPlayer(g);

        } catch (Exception ex) {
            System.out.println("fire drawerr:" + ex);
        }

        // While positive, counts down once per paint and, on two of every three values, draws one
        // of two resource images centred on the play area, switching with frame parity. The image
        // is loaded from the resource on every such paint, and a load failure only prints a
        // warning.
        if (endingTimer > 0) {
            endingTimer--;
            if (endingTimer % 3 == 0 || endingTimer % 3 == 1) {
                try {
                    Image img;
                    if (frame % 2 == 0) {
                        img = Image.createImage("/img/0.png");
                    } else {
                        img = Image.createImage("/img/1.png");
                    }
                    g.drawImage(img, Settings.screenWidth / 2, Settings.playHeight / 2, 3);
                } catch (Exception ex) {
                    System.out.println("warning err");
                }
            }
        }
        // Drawn last so the HUD covers everything else.
        drawHud(g);
    }

    /**
     * Anchor 36 (left, bottom) pins the HUD image to the bottom-left corner. Then come the
     * spare-life icons, the health bar, the six-digit score and the ammo count.
     */
    public final void drawHud(Graphics g) {
        g.drawImage(canvas.hudImage, 0, Settings.screenHeight, 36);
        // One icon fewer than lifeCount is shown, so 3 lives draw 2 icons. They step left one icon
        // width at a time from screenWidth minus an eighth, with anchor 0 (top left).
        for (int i = 0; i < Settings.lifeCount - 1; i++) {
            g.drawImage(canvas.lifeIcons[0], (Settings.screenWidth - (i * canvas.lifeIcons[0].getWidth())) - Settings.screenWidth / 8, 0, 0);
        }
        g.setColor(112, 111, 82);
        // Background 33 px wide; the fill starts 1 px in and is health/3 wide, so 100 health fills
        // 33 px and 50 fills 16.
        g.fillRect(GameCanvas.hudX - 63, Settings.screenHeight - 16, 33, 5);
        if (hitFlash > 0) {
            g.setColor(237, 40, 32);
            hitFlash--;
        } else {
            g.setColor(42, 223, 6);
        }
        g.fillRect(GameCanvas.hudX - 62, Settings.screenHeight - 16, Settings.health / 3, 5);
        // Shorter scores are zero-padded to six digits (4321 becomes "004321"); longer ones keep
        // their first six digits (1234567 becomes "123456").
        String s = String.valueOf(Settings.score);
        int scoreLength = s.length();
        if (scoreLength < 6) {
            for (int i = 0; i < 6 - scoreLength; i++) {
                s = "0" + s;
            }
        } else {
            s = s.substring(0, 6);
        }
        TextRenderer.drawText(g, GameCanvas.hudX + 4, Settings.screenHeight - 15, s, 0, 0);
        TextRenderer.drawText(g, GameCanvas.hudX + 52, Settings.screenHeight - 18, String.valueOf(Settings.ammo), 1, 0);
    }

    /**
     * Direction keys set a movement state that lasts until resetPlayerState or another key.
     * Diagonals come only from number keys 1, 3, 7 and 9. A dead player ignores all keys.
     */
    public final void handleKey(int keyCode) {
        if (player.state == Player.DEAD) {
            return;
        }
        if (keyCode == -61 || keyCode == Canvas.KEY_NUM4) {
            player.state = Player.LEFT;
            return;
        }
        if (keyCode == -62 || keyCode == Canvas.KEY_NUM6) {
            player.state = Player.RIGHT;
            return;
        }
        if (keyCode == -59 || keyCode == Canvas.KEY_NUM2) {
            player.state = Player.UP;
            return;
        }
        if (keyCode == -60 || keyCode == Canvas.KEY_NUM8) {
            player.state = Player.DOWN;
            return;
        }
        // Drops a pickup of type frame%11 (0..10) at top centre when Settings.playerSpeed is 0,
        // and another when cheatMode is on, so two drop with both. With neither, the key does
        // nothing.
        if (keyCode == -26 || keyCode == Canvas.KEY_NUM5) {
            if (Settings.playerSpeed == 0) {
                spawnPickup(Settings.screenWidth / 2, 1, frame % 11);
            }
            if (canvas.cheatMode) {
                spawnPickup(Settings.screenWidth / 2, 1, frame % 11);
                return;
            }
            return;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            player.state = Player.UPLEFT;
            return;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            player.state = Player.UPRIGHT;
            return;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            player.state = Player.DOWNLEFT;
            return;
        }
        if (keyCode == Canvas.KEY_NUM9) {
            player.state = Player.DOWNRIGHT;
            return;
        }
        // Fires a bomb only when ammo is above 0. Normally it costs one ammo. With playerSpeed 0
        // it adds one instead, and cheatMode fires an extra bomb that also adds one: ammo 2 with
        // both on ends at 4 after two bombs.
        if (keyCode == Canvas.KEY_NUM0) {
            if (canvas.cheatMode && Settings.ammo > 0) {
                Settings.ammo += 1;
                spawnSpecialShot(14);
            }
            if (Settings.playerSpeed == 0) {
                if (Settings.ammo > 0) {
                    Settings.ammo += 1;
                    spawnSpecialShot(14);
                    return;
                }
                return;
            } else if (Settings.ammo > 0) {
                Settings.ammo -= 1;
                spawnSpecialShot(14);
                return;
            } else {
                return;
            }
        }
        // Opens canvas menu 125.
        if (keyCode == -1) {
            canvas.openMenu(125);
        }
    }

    /**
     * Stops movement unless the player is dead, so a dead player stays in DEAD until updatePlayer
     * resolves it.
     */
    public final void resetPlayerState() {
        if (player.state == Player.DEAD) {
            return;
        }
        player.state = Player.STILL;
    }

    /**
     * Spawns a kind-4 missile with vertical speed 7. Its horizontal speed spreads the x gap over
     * the updates needed to reach the player's height. From (53,60) with the player at (120,250):
     * 190/7 = 27 updates, so 67/27 = 2 px per update. When the height gap is under 7 px the
     * divisor falls back to 1.
     */
    private void spawnAimedMissile(int x, int y) {
        for (int i = 0, count = missiles.length; i < count; i++) {
            if (missiles[i].active == 0) {
                int v = missileParams[4][0];
                int yDiff = player.y - y;
                int horizontalSpeed = (player.x - x) / (yDiff / v != 0 ? yDiff / v : 1);
                missiles[i].spawn(x, y, horizontalSpeed, v, canvas.missileImages[6].getWidth(), canvas.missileImages[6].getHeight(), missileParams[4][1], 4);
                return;
            }
        }
    }

    /**
     * Kind 3 goes straight down at speed 4 with damage 5, sized from missile image 4.
     */
    private void spawnStraightMissile(int x, int y) {
        for (int i = 0, count = missiles.length; i < count; i++) {
            if (missiles[i].active == 0) {
                int speed = missileParams[3][0];
                missiles[i].spawn(x, y, 0, speed, canvas.missileImages[4].getWidth(), canvas.missileImages[4].getHeight(), missileParams[3][1], 3);
                return;
            }
        }
    }

    /**
     * Spawns up to count missiles using six fixed velocity pairs. The first three start at the
     * given point and the next three are nudged a few pixels away. Any further missiles go
     * straight down at 6. Damage and size follow kind.
     */
    private void spawnMissileFan(int x, int y, int count, int kind) {
        int spawned = 0;
        for (int i = 0, total = missiles.length; i < total; i++) {
            if (missiles[i].active == 0) {
                int offsetX = 0;
                int offsetY = 0;
                int dx = 0;
                int dy = 6;
                if (spawned == 0) {
                    dy = 2;
                    dx = 4;
                } else if (spawned == 1) {
                    dy = -2;
                    dx = -4;
                } else if (spawned == 2) {
                    dx = 2;
                    dy = -4;
                } else if (spawned == 3) {
                    offsetX = 5;
                    offsetY = 3;
                    dx = 4;
                    dy = 2;
                } else if (spawned == 4) {
                    offsetX = -3;
                    offsetY = -5;
                    dx = -4;
                    dy = -2;
                } else if (spawned == 5) {
                    offsetX = -5;
                    offsetY = 3;
                    dx = 2;
                    dy = -4;
                }
                missiles[i].spawn(x + offsetX, y + offsetY, dx, dy, canvas.missileImages[kind].getWidth(), canvas.missileImages[kind].getHeight(), missileParams[kind][1], kind);
                spawned++;
                if (spawned >= count) {
                    return;
                }
            }
        }
    }

    /**
     * Spawns mirrored pairs below the given point. The pair at ±5 px falls at 5. The pair at ±10
     * drifts 1 px sideways per update and falls at 4, ±15 drifts 2 and falls at 3, and ±20 drifts
     * 4 and falls at 2. Count 4 gives the two inner pairs. Any missiles beyond eight fall straight
     * at 6.
     */
    private void spawnMissileRing(int startX, int startY, int count, int kind) {
        int spawned = 0;
        for (int i = 0, total = missiles.length; i < total; i++) {
            if (missiles[i].active == 0) {
                int offsetX = 0;
                int spreadY = 0;
                int dx = 0;
                int dy = 6;
                if (spawned == 0) {
                    offsetX = -5;
                    spreadY = 8;
                    dy = 5;
                } else if (spawned == 1) {
                    offsetX = 5;
                    spreadY = 8;
                    dy = 5;
                } else if (spawned == 2) {
                    offsetX = -10;
                    spreadY = 7;
                    dx = -1;
                    dy = 4;
                } else if (spawned == 3) {
                    offsetX = 10;
                    spreadY = 7;
                    dx = 1;
                    dy = 4;
                } else if (spawned == 4) {
                    offsetX = -15;
                    spreadY = 6;
                    dx = -2;
                    dy = 3;
                } else if (spawned == 5) {
                    offsetX = 15;
                    spreadY = 6;
                    dx = 2;
                    dy = 3;
                } else if (spawned == 6) {
                    offsetX = -20;
                    spreadY = 5;
                    dx = -4;
                    dy = 2;
                } else if (spawned == 7) {
                    offsetX = 20;
                    spreadY = 5;
                    dx = 4;
                    dy = 2;
                }
                missiles[i].spawn(startX + offsetX, startY + spreadY, dx, dy, canvas.missileImages[kind].getWidth(), canvas.missileImages[kind].getHeight(), missileParams[kind][1], kind);
                spawned++;
                if (spawned >= count) {
                    return;
                }
            }
        }
    }

    /**
     * Moves at twice the kind's base speed along whichever axis has the larger gap to the player.
     * The other axis gets its gap divided by the number of steps. From (100,50) with the player at
     * (160,250) and kind 0 (speed 2): y dominates, moveY = 4 and moveX = 60/(200/4) = 60/50 = 1.
     */
    private void spawnTargetedMissiles(int x, int y, int kind) {
        if (kind < missileParams.length) {
            for (int i = 0; i < missiles.length; i++) {
                if (missiles[i].active == 0) {
                    int baseSpeed = missileParams[kind][0];
                    int dxPlayer = player.x - x;
                    int dyPlayer = player.y - y;
                    int moveY = 0;
                    int moveX = 0;
                    if (Math.abs(dxPlayer) < Math.abs(dyPlayer)) {
                        moveY = baseSpeed * 2;
                        if (player.y < y) {
                            moveY *= -1;
                        }
                        moveX = dxPlayer / Math.max(1, dyPlayer / moveY);
                    } else {
                        moveX = baseSpeed * 2;
                        if (player.x < x) {
                            moveX *= -1;
                        }
                        moveY = dyPlayer / Math.max(1, dxPlayer / moveX);
                    }
                    // Guards against a missile that would never move.
                    if (moveX == 0 && moveY == 0) {
                        moveY = 5;
                    }
                    // Kinds 2 and 3 ignore the aim and fall straight down at 10.
                    if (kind == 2 || kind == 3) {
                        moveX = 0;
                        moveY = 10;
                    }
                    missiles[i].spawn(x, y, moveX, moveY, canvas.missileImages[kind].getWidth(), canvas.missileImages[kind].getHeight(), missileParams[kind][1], kind);
                    return;
                }
            }
        }
    }

    /**
     * Uses the first free pickup slot and sizes it from the image for type; type must be a valid
     * index into pickupImages.
     */
    private void spawnPickup(int x, int y, int type) {
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i].active == 0) {
                int w = canvas.pickupImages[type].getWidth();
                int h = canvas.pickupImages[type].getHeight();
                pickups[i].spawn(x, y, type, w, h);
                return;
            }
        }
    }

    /**
     * Per-pattern movement and one-off triggers, with phase recording which trigger has fired.
     * Most patterns scale the unit's speed by Settings.maxSpeed. Several, such as 20, 21, 22 and
     * 259..262, use it unscaled. The switch is the method's last statement, so return and break
     * end it the same way.
     */
    private void moveUnit(int i) {
        switch (units[i].pattern) {
            case 1:
                // Patterns 1 and 2 descend at full speed and slide sideways at half speed, in
                // opposite directions. Each fires one targeted missile when it first passes a
                // sixth of the play height.
                if (units[i].y > Settings.playHeight / 6 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                }
                units[i].moveY(units[i].speed * Settings.maxSpeed);
                units[i].moveX(units[i].speed * Settings.maxSpeed / 2);
                return;
            case 2:
                if (units[i].y > Settings.playHeight / 6 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                }
                units[i].moveY(units[i].speed * Settings.maxSpeed);
                units[i].moveX(-units[i].speed * Settings.maxSpeed / 2);
                return;
            case 3:
                // Straight descent, firing once past a fifth of the play height.
                if (units[i].y > Settings.playHeight / 5 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                }
                units[i].moveY(units[i].speed * Settings.maxSpeed);
                return;
            case 4:
                // Steps left until left of centre, then right from then on; vertical speed is not
                // scaled.
                if (units[i].x < Settings.screenWidth / 2) {
                    units[i].phase = 1;
                }
                if (units[i].phase == 0) {
                    units[i].moveX(-units[i].speed * Settings.maxSpeed);
                } else if (units[i].phase == 1) {
                    units[i].moveX(units[i].speed * Settings.maxSpeed);
                }
                units[i].moveY(units[i].speed);
                return;
            case 5:
                // Moves diagonally with negative steps on both axes, firing once past a fifth of
                // the height.
                if (units[i].y > Settings.playHeight / 5 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                }
                units[i].moveY(-units[i].speed * Settings.maxSpeed);
                units[i].moveX(-units[i].speed * Settings.maxSpeed);
                return;
            case 6:
                // Pattern 6 steps right and fires once past three quarters of the width; pattern 7
                // steps left and fires once while right of a quarter.
                units[i].moveX(units[i].speed * Settings.maxSpeed);
                if (units[i].phase == 0 && units[i].x > Settings.screenWidth * 3 / 4) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 7:
                units[i].moveX(-units[i].speed * Settings.maxSpeed);
                if (units[i].phase == 0 && units[i].x > Settings.screenWidth / 4) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 8:
                // Patterns 8 and 9 descend until half the play height, fire once, then also move
                // sideways, right for 8 and left for 9.
                if (units[i].y > Settings.playHeight / 2 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                }
                if (units[i].phase == 0) {
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                    return;
                }
                units[i].moveY(units[i].speed * Settings.maxSpeed);
                units[i].moveX(units[i].speed * Settings.maxSpeed);
                return;
            case 9:
                if (units[i].y > Settings.playHeight / 2 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                }
                if (units[i].phase == 0) {
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                    return;
                }
                units[i].moveY(units[i].speed * Settings.maxSpeed);
                units[i].moveX(-units[i].speed * Settings.maxSpeed);
                return;
            case 10:
                // Patterns 10 and 11 cross sideways until the middle, fire once, then turn back
                // while descending.
                if (units[i].phase == 0) {
                    units[i].moveX(units[i].speed * Settings.maxSpeed);
                } else {
                    units[i].moveX(-units[i].speed * Settings.maxSpeed);
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                }
                if (units[i].phase == 0 && units[i].x > Settings.screenWidth / 2) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 11:
                if (units[i].phase == 0) {
                    units[i].moveX(-units[i].speed * Settings.maxSpeed);
                } else {
                    units[i].moveX(units[i].speed * Settings.maxSpeed);
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                }
                if (units[i].phase == 0 && units[i].x < Settings.screenWidth / 2) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 12:
                // Patterns 12 and 13 descend to three quarters of the height, fire once, then move
                // up and sideways, left for 12 and right for 13.
                if (units[i].phase == 0) {
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                } else {
                    units[i].moveX(-units[i].speed * Settings.maxSpeed);
                    units[i].moveY(-units[i].speed * Settings.maxSpeed);
                }
                if (units[i].phase == 0 && units[i].y > Settings.playHeight * 3 / 4) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 13:
                if (units[i].phase == 0) {
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                } else {
                    units[i].moveX(units[i].speed * Settings.maxSpeed);
                    units[i].moveY(-units[i].speed * Settings.maxSpeed);
                }
                if (units[i].phase == 0 && units[i].y > Settings.playHeight * 3 / 4) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 14:
                // Descends and triples its vertical speed once past a fifth of the height; it
                // never fires here.
                if (units[i].phase == 0) {
                    units[i].moveY(units[i].speed * Settings.maxSpeed);
                } else {
                    units[i].moveY(units[i].speed * Settings.maxSpeed * 3);
                }
                if (units[i].phase == 0 && units[i].y > Settings.playHeight / 5) {
                    units[i].phase = 1;
                    return;
                }
                break;
            case 16:
                // drops three pickups while crossing the screen
                if (units[i].x > Settings.screenWidth / 4 && units[i].phase == 0) {
                    units[i].phase = 1;
                    // With screenWidth 240 the drops happen after x passes 60, 120 and 180. The
                    // else-if chain allows at most one drop per update.
                    spawnPickup(units[i].x, units[i].y, pickupSets[pickupSetIndex][0]);
                } else if (units[i].x > Settings.screenWidth / 4 * 2 && units[i].phase == 1) {
                    units[i].phase = 2;
                    spawnPickup(units[i].x, units[i].y, pickupSets[pickupSetIndex][1]);
                } else if (units[i].x > Settings.screenWidth / 4 * 3 && units[i].phase == 2) {
                    units[i].phase = 3;
                    spawnPickup(units[i].x, units[i].y, pickupSets[pickupSetIndex][2]);
                    pickupSetIndex++;
                    if (pickupSetIndex == pickupSets.length) {
                        pickupSetIndex = 0;
                    }
                }
                units[i].moveX(units[i].speed * Settings.maxSpeed);
                return;
            case 17:
                // Mirror of pattern 16 for a carrier moving left: drops at three quarters, half
                // and a quarter of the width.
                if (units[i].x < Settings.screenWidth / 4 * 3 && units[i].phase == 0) {
                    units[i].phase = 1;
                    spawnPickup(units[i].x, units[i].y, pickupSets[pickupSetIndex][0]);
                } else if (units[i].x < Settings.screenWidth / 4 * 2 && units[i].phase == 1) {
                    units[i].phase = 2;
                    spawnPickup(units[i].x, units[i].y, pickupSets[pickupSetIndex][1]);
                } else if (units[i].x < Settings.screenWidth / 4 && units[i].phase == 2) {
                    units[i].phase = 3;
                    spawnPickup(units[i].x, units[i].y, pickupSets[pickupSetIndex][2]);
                    pickupSetIndex++;
                    if (pickupSetIndex == pickupSets.length) {
                        pickupSetIndex = 0;
                    }
                }
                units[i].moveX(-units[i].speed * Settings.maxSpeed);
                return;
            case 18:
                // Moves diagonally; phase is set past four fifths of the height but does not
                // change the motion.
                if (units[i].y > Settings.playHeight / 5 * 4 && units[i].phase == 0) {
                    units[i].phase = 1;
                }
                units[i].moveY(-units[i].speed * Settings.maxSpeed);
                units[i].moveX(units[i].speed * Settings.maxSpeed);
                return;
            case 19:
                // Moves with a negative y step; in the lowest sixth it also drifts toward the
                // horizontal centre.
                if (units[i].y > Settings.playHeight / 6 * 5) {
                    if (units[i].x < Settings.screenWidth / 2) {
                        units[i].moveX(units[i].speed * Settings.maxSpeed);
                    } else {
                        units[i].moveX(-units[i].speed * Settings.maxSpeed);
                    }
                } else if (units[i].y < Settings.playHeight / 4 && units[i].phase == 0) {
                    units[i].phase = 1;
                }
                units[i].moveY(-units[i].speed * Settings.maxSpeed);
                return;
            case 20:
                // Zigzags between a fifth and four fifths of the width while descending, at
                // unscaled speed.
                if (units[i].x < Settings.screenWidth / 5 && units[i].phase == 0) {
                    units[i].phase = 1;
                } else if (units[i].x > Settings.screenWidth / 5 * 4 && units[i].phase == 1) {
                    units[i].phase = 0;
                }
                if (units[i].phase == 0) {
                    units[i].moveX(-units[i].speed);
                } else {
                    units[i].moveX(units[i].speed);
                }
                units[i].moveY(units[i].speed);
                return;
            case 21:
                // While timer runs, the unit climbs at half speed until above a quarter of the
                // height. It then sweeps 1 px per update between the quarter marks. Once timer
                // reaches 0 it keeps moving up until the bounds check frees it.
                if (units[i].timer > 0) {
                    if (units[i].y > Settings.playHeight / 4) {
                        units[i].moveY(-units[i].speed / 2);
                    } else {
                        if (units[i].x < Settings.screenWidth / 4 && units[i].phase == 0) {
                            units[i].phase = 1;
                        } else if (units[i].x > Settings.screenWidth / 4 * 3 && units[i].phase == 1) {
                            units[i].phase = 0;
                        }
                        if (units[i].phase == 0) {
                            units[i].moveX(-1);
                        } else {
                            units[i].moveX(1);
                        }
                    }
                    units[i].timer--;
                    return;
                }
                units[i].moveY(-units[i].speed);
                return;
            case 22:
                // Mirror of pattern 21 that descends to a quarter of the height first. Once timer
                // reaches 0 it no longer moves.
                if (units[i].timer > 0) {
                    if (units[i].y < Settings.playHeight / 4) {
                        units[i].moveY(units[i].speed);
                    } else {
                        if (units[i].x < Settings.screenWidth / 4 && units[i].phase == 0) {
                            units[i].phase = 1;
                        } else if (units[i].x > Settings.screenWidth / 4 * 3 && units[i].phase == 1) {
                            units[i].phase = 0;
                        }
                        if (units[i].phase == 0) {
                            units[i].moveX(-1);
                        } else {
                            units[i].moveX(1);
                        }
                    }
                    units[i].timer--;
                    return;
                }
                break;
            case 23:
                // Rising unit. Between half and a fifth of the height it also drifts sideways and
                // fires once, setting phase to 1. Above a fifth it fires a second time, resetting
                // phase to 0, so each pass gives two shots.
                if (units[i].y < Settings.playHeight / 5) {
                    if (units[i].phase == 1) {
                        units[i].phase = 0;
                        spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    }
                } else if (units[i].y < Settings.playHeight / 2) {
                    units[i].moveX(-units[i].speed * Settings.maxSpeed);
                    if (units[i].phase == 0) {
                        units[i].phase = 1;
                        spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    }
                }
                units[i].moveY(-units[i].speed * Settings.maxSpeed);
                return;
            case 24:
                if (units[i].y < Settings.playHeight / 5) {
                    if (units[i].phase == 1) {
                        units[i].phase = 0;
                        spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    }
                } else if (units[i].y < Settings.playHeight / 2) {
                    units[i].moveX(units[i].speed * Settings.maxSpeed);
                    if (units[i].phase == 0) {
                        units[i].phase = 1;
                        spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    }
                }
                units[i].moveY(-units[i].speed * Settings.maxSpeed);
                return;
            case 257:
                // move towards the centre first, then fire fans
                if (units[i].timer > 0) {
                    // Moves 3 px per axis toward the centre for the 10 timer updates; an axis
                    // already at the centre value is left alone.
                    units[i].timer--;
                    if (units[i].x > Settings.screenWidth / 2) {
                        units[i].moveX(-3);
                    }
                    if (units[i].x < Settings.screenWidth / 2) {
                        units[i].moveX(3);
                    }
                    if (units[i].y > Settings.playHeight / 2) {
                        units[i].moveY(-3);
                    }
                    if (units[i].y < Settings.playHeight / 2) {
                        units[i].moveY(3);
                        return;
                    }
                    break;
                }
                // Parked: fires a 6-missile fan of kind 0 every 30 frames.
                if (frame % 30 == 0) {
                    spawnMissileFan(units[i].x, units[i].y, 6, 0);
                    return;
                }
                break;
            case 258:
                // Descends at maxSpeed until a fifth of the height, then timer counts 0..1000 and
                // wraps. Type 1 bobs with a small jitter. Types other than 0 and 3 keep
                // descending. Types 0 and 3 patrol between a fifth and four fifths of the width.
                if (units[i].y < Settings.playHeight / 5) {
                    units[i].moveY(Settings.maxSpeed);
                    return;
                }
                if (units[i].timer < 1000) {
                    units[i].timer++;
                } else {
                    units[i].timer = 0;
                }
                if (units[i].type == 1) {
                    if (units[i].phase == 0 && units[i].y < Settings.playHeight / 5 + 3) {
                        units[i].phase = 1;
                    } else if (units[i].phase == 1 && units[i].y > Settings.playHeight * 2 / 5) {
                        units[i].phase = 0;
                    }
                    if (frame % 5 == 1) {
                        units[i].moveX(-1);
                    } else if (frame % 5 == 3) {
                        units[i].moveX(1);
                    }
                    if (units[i].phase == 0) {
                        units[i].moveY(-1);
                        return;
                    }
                    if (units[i].phase == 1) {
                        units[i].moveY(Settings.maxSpeed * 3);
                        return;
                    }
                    break;
                }
                if (units[i].type != 0 && units[i].type != 3) {
                    if (units[i].timer < 1000) {
                        units[i].timer++;
                    } else {
                        units[i].timer = 0;
                    }
                    units[i].moveY(Settings.maxSpeed);
                    return;
                }
                if (units[i].phase == 1 && units[i].x < Settings.screenWidth / 5) {
                    units[i].phase = 0;
                } else if (units[i].phase == 0 && units[i].x > Settings.screenWidth * 4 / 5) {
                    units[i].phase = 1;
                }
                if (units[i].phase == 0) {
                    units[i].moveX(Settings.maxSpeed);
                    return;
                }
                units[i].moveX(-Settings.maxSpeed);
                return;
            case 259:
                // Steps right twice as fast as it descends until three quarters of the width, then
                // climbs with a y step of twice its speed.
                if (units[i].x < Settings.screenWidth * 3 / 4) {
                    units[i].moveX(2 * units[i].speed);
                    units[i].moveY(units[i].speed);
                    return;
                }
                units[i].moveX(units[i].speed);
                units[i].moveY(-2 * units[i].speed);
                return;
            case 260:
                // Mirror of 259 moving left, turning once left of a quarter of the width.
                if (units[i].x < Settings.screenWidth / 4) {
                    units[i].moveX(-units[i].speed);
                    units[i].moveY(-2 * units[i].speed);
                    return;
                }
                units[i].moveX(-2 * units[i].speed);
                units[i].moveY(units[i].speed);
                return;
            case 261:
                // Moves at two thirds of speed, rounded toward zero: speed 3 gives 2 px per axis
                // and speed 1 gives 0. Past the centre the vertical direction flips.
                if (units[i].x > Settings.screenWidth / 2) {
                    units[i].moveX(-1 * units[i].speed * 2 / 3);
                    units[i].moveY(1 * units[i].speed * 2 / 3);
                    return;
                }
                units[i].moveX(-1 * units[i].speed * 2 / 3);
                units[i].moveY(-1 * units[i].speed * 2 / 3);
                return;
            case 262:
                // Mirror of 261 for the unit starting at the left corner.
                if (units[i].x < Settings.screenWidth / 2) {
                    units[i].moveX(1 * units[i].speed * 2 / 3);
                    units[i].moveY(1 * units[i].speed * 2 / 3);
                    return;
                }
                units[i].moveX(1 * units[i].speed * 2 / 3);
                units[i].moveY(-1 * units[i].speed * 2 / 3);
                return;
            case 263:
                units[i].moveX(units[i].speed * Settings.maxSpeed);
                if (units[i].phase == 0 && units[i].x > Settings.screenWidth / 2) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 264:
                units[i].moveX(-units[i].speed * Settings.maxSpeed);
                if (units[i].phase == 0 && units[i].x < Settings.screenWidth / 2) {
                    units[i].phase = 1;
                    spawnTargetedMissiles(units[i].x, units[i].y, units[i].shotType);
                    return;
                }
                break;
            case 265:
                // Descends 3 px per update until its top edge value height/2 is reached, then
                // holds.
                if (units[i].y < units[i].height / 2) {
                    units[i].moveY(3);
                    return;
                }
                break;
            case 266:
                // three units circle together once they are in place
                if (phaseTwo) {
                    // Looping legs: right 3 until past three quarters, up-left 2 until past half,
                    // down-left 2 until past a quarter, then repeat.
                    if (units[i].phase == 0) {
                        units[i].moveX(3);
                        if (units[i].x > Settings.screenWidth * 3 / 4) {
                            units[i].phase = 1;
                            return;
                        }
                        break;
                    }
                    if (units[i].phase == 1) {
                        units[i].moveX(-2);
                        units[i].moveY(-2);
                        if (units[i].x < Settings.screenWidth / 2) {
                            units[i].phase = 2;
                            return;
                        }
                        break;
                    }
                    if (units[i].phase == 2) {
                        units[i].moveX(-2);
                        units[i].moveY(2);
                        if (units[i].x < Settings.screenWidth / 4) {
                            units[i].phase = 0;
                            return;
                        }
                    }
                    break;
                }
                if (units[i].y < Settings.playHeight / 2) {
                    units[i].moveY(3);
                    return;
                }
                break;
            case 267:
                // Same legs as 266 with the phase numbers rotated (2 right, 0 up-left, 1
                // down-left). Equal phase values therefore put the formation's units on different
                // legs.
                if (phaseTwo) {
                    if (units[i].phase == 2) {
                        units[i].moveX(3);
                        if (units[i].x > Settings.screenWidth * 3 / 4) {
                            units[i].phase = 0;
                            return;
                        }
                        break;
                    }
                    if (units[i].phase == 0) {
                        units[i].moveX(-2);
                        units[i].moveY(-2);
                        if (units[i].x < Settings.screenWidth / 2) {
                            units[i].phase = 1;
                            return;
                        }
                        break;
                    }
                    if (units[i].phase == 1) {
                        units[i].moveX(-2);
                        units[i].moveY(2);
                        if (units[i].x < Settings.screenWidth / 4) {
                            units[i].phase = 2;
                            return;
                        }
                    }
                    break;
                }
                if (units[i].y < Settings.playHeight / 2) {
                    units[i].moveY(3);
                    return;
                }
                // Reaching half height sets the shared flag, which starts all three formation
                // units looping.
                phaseTwo = true;
                return;
            case 268:
                // Third rotation of the legs (1 right, 2 up-left, 0 down-left). Before looping it
                // only descends to a quarter of the height.
                if (phaseTwo) {
                    if (units[i].phase == 1) {
                        units[i].moveX(3);
                        if (units[i].x > Settings.screenWidth * 3 / 4) {
                            units[i].phase = 2;
                            return;
                        }
                        break;
                    }
                    if (units[i].phase == 2) {
                        units[i].moveX(-2);
                        units[i].moveY(-2);
                        if (units[i].x < Settings.screenWidth / 2) {
                            units[i].phase = 0;
                            return;
                        }
                        break;
                    }
                    if (units[i].phase == 0) {
                        units[i].moveX(-2);
                        units[i].moveY(2);
                        if (units[i].x < Settings.screenWidth / 4) {
                            units[i].phase = 1;
                            return;
                        }
                    }
                    break;
                }
                if (units[i].y < Settings.playHeight / 4) {
                    units[i].moveY(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the shared Random on first call and returns the absolute value of its next int.
     */
    private static int nextRandom() {
        if (random == null) {
            random = new Random();
        }
        return Math.abs(random.nextInt());
    }

    /**
     * One pooled player shot. type selects its motion in update, its hit box in updateUnits and
     * its sprite in paint. count and timer mean different things per type.
     */
    private class PlayerShot {

        public byte active;
        public int x;
        public int y;
        public int type;
        public int timer;
        public int count;

        public PlayerShot() {
            active = 0;
            timer = 0;
            count = 0;
        }

        /**
         * Resets the shot, then applies per-type defaults. Types 1 and 2 get timer 100, and type 2
         * also count 4, which fireShots overrides. The bomb gets timer 7, which update counts
         * down. The side shot gets count 5, its dip length.
         */
        public final void spawn(int startX, int startY, int bulletType) {
            active = 1;
            timer = 0;
            count = 0;
            x = startX;
            y = startY;
            type = bulletType;
            if (bulletType == 1) {
                timer = 100;
            } else if (bulletType == 2) {
                timer = 100;
                count = 4;
            } else if (bulletType == 14) {
                timer = 7;
            } else if (bulletType == 3) {
                count = 5;
            }
        }

        /**
         * Type 3 dips then climbs, type 11 bounces sideways, type 14 only counts down, and type 2
         * moves while count falls. Every other type moves by its shotStats step.
         */
        public final void update() {
            if (type == 3) {
                if (count > 0) {
                    count--;
                    // The first 5 updates move the side shot 4 px down, after which it climbs 10
                    // per update.
                    y += 4;
                } else {
                    y -= 10;
                }
            } else if (type == 11) {
                // count is the sweeper's direction (0 left, 1 right). It moves 6 sideways and 2
                // away from mid-height, and flips at x below 8 or above screenWidth-10. The left
                // sweeper from x 6 reaches x 0 and y mid-5 in one update, then turns right while
                // still climbing. Exactly on mid-height it does not move.
                if (count == 0 && y > Settings.playHeight / 2) {
                    x -= 6;
                    y += 2;
                } else if (count == 1 && y > Settings.playHeight / 2) {
                    x += 6;
                    y += 2;
                } else if (count == 1 && y < Settings.playHeight / 2) {
                    x += 6;
                    y -= 2;
                } else if (count == 0 && y < Settings.playHeight / 2) {
                    x -= 6;
                    y -= 2;
                }
                if (x < 8) {
                    count = 1;
                    return;
                }
                if (x > (Settings.screenWidth - 10)) {
                    count = 0;
                    return;
                }
                return;
            } else if (type == 14) {
                if (timer > 0) {
                    timer--;
                    return;
                }
                return;
            } else if (type == 2) {
                // The beam narrows by one line per update as it moves; drawing and the hit width
                // both use count.
                x += shotStats[type][0];
                y += shotStats[type][1];
                count--;
                return;
            } else {
                x += shotStats[type][0];
                y += shotStats[type][1];
            }
        }
    }

    /**
     * One pooled enemy missile with constant velocity. kind sets its sprite, its damage source and
     * whether it survives hitting the player; kind 4 also keeps a five-point trail.
     */
    private class Missile {

        public byte active;
        public int damage;
        public int kind;
        public int x;
        public int y;
        public int width;
        public int height;
        public int vx;
        public int vy;
        public int[] trailX;
        public int[] trailY;

        public Missile() {
            active = 0;
            trailX = new int[5];
            trailY = new int[5];
        }

        public final void spawn(int startX, int startY, int dx, int dy, int w, int h, int power, int missileType) {
            active = 1;
            x = startX;
            y = startY;
            vx = dx;
            vy = dy;
            width = w;
            height = h;
            damage = power;
            kind = missileType;
            // The trail starts collapsed onto the spawn point, so the five trail sprites begin
            // stacked and then spread out.
            if (kind == 4) {
                for (int i = 0; i < trailX.length; i++) {
                    trailX[i] = startX;
                    trailY[i] = startY;
                }
            }
        }

        /**
         * Kind 4 trail: entries shift back one and the newest position goes in slot 0, so
         * [a,b,c,d,e] becomes [new,a,b,c,d].
         */
        public final void update() {
            x += vx;
            y += vy;
            if (kind == 4) {
                for (int i = trailX.length - 2; i >= 0; i--) {
                    trailX[i + 1] = trailX[i];
                    trailY[i + 1] = trailY[i];
                }
                trailX[0] = x;
                trailY[0] = y;
            }
        }
    }

    /**
     * One pooled pickup. It falls, bounces off screen edges up to five times and, for some types,
     * cycles its type over time.
     */
    private class Pickup {

        public byte active;
        public int x;
        public int y;
        public int type;
        public int width;
        public int height;
        public int timer;
        public int bounces;
        public int dx;
        public int dy;

        public Pickup() {
            timer = 0;
            bounces = 5;
            dx = 0;
            dy = 7;
        }

        public final void spawn(int startX, int startY, int pickupType, int w, int h) {
            active = 1;
            timer = 0;
            bounces = 5;
            dx = 0;
            dy = 7;
            x = startX;
            y = startY;
            type = pickupType;
            width = w;
            height = h;
        }

        /**
         * Moves first. Near the bottom it starts drifting 3 px right if it had no sideways motion.
         * Each edge contact with bounces left moves it back inside, reverses that axis and uses
         * one bounce. With none left it drifts off and BattleScreen.update frees it.
         */
        public final void update() {
            y += dy;
            x += dx;
            if (y > Settings.playHeight - (Settings.playHeight / 8)) {
                if (dx == 0) {
                    dx = 3;
                }
                if (bounces > 0) {
                    bounces--;
                    y = Settings.playHeight - (Settings.playHeight / 9);
                    dy = -3;
                }
            }
            if (y < 0 && bounces > 0) {
                bounces--;
                y = 0;
                dy = 3;
            }
            if (x > Settings.screenWidth - (Settings.screenWidth / 8) && bounces > 0) {
                bounces--;
                x = Settings.screenWidth - (Settings.screenWidth / 9);
                dx = -3;
            }
            if (x < Settings.screenWidth / 8 && bounces > 0) {
                bounces--;
                x = Settings.screenWidth / 9;
                dx = 3;
            }
            // some pickups cycle their type every 40 frames
            if (type == 8) {
                // timer passes 40 on the 41st update, so each type lasts 41 updates. Types 8, 9
                // and 10 form one loop, and 1, 3 and 4 form another further down.
                timer++;
                if (timer > 40) {
                    timer = 0;
                    type = 9;
                    return;
                }
                return;
            }
            if (type == 9) {
                timer++;
                if (timer > 40) {
                    timer = 0;
                    type = 10;
                    return;
                }
                return;
            }
            if (type == 10) {
                timer++;
                if (timer > 40) {
                    timer = 0;
                    type = 8;
                    return;
                }
            } else if (type == 1) {
                timer++;
                if (timer > 40) {
                    timer = 0;
                    type = 3;
                    return;
                }
                return;
            } else if (type == 3) {
                timer++;
                if (timer > 40) {
                    timer = 0;
                    type = 4;
                    return;
                }
                return;
            } else if (type == 4) {
                timer++;
                if (timer > 40) {
                    timer = 0;
                    type = 1;
                    return;
                }
                return;
            }
        }
    }
}
