/*
 * Runs one level of a side-scrolling shooter: update() advances the counters, tests enemy shots
 * against the player, moves and auto-fires the player, spawns and resolves enemies, then moves
 * player shots, while paint() draws the scrolling backdrop, enemies, shots, player and HUD. All
 * live objects sit in three static fixed-size arrays where null marks a free slot; new objects
 * take the first free slot and are dropped when none is left. Health, score, lives and weapon
 * levels live in Settings and are shared with the nested PlayerShip. The constructor must run
 * before update(), paint() or onKey(), since it sets the static canvas and player they all read.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
	// Per shot type: hitbox width at [2], hitbox height at [3], damage at [4].
	public static int[][] shotStats;
	/**
	 * Live enemies of the randomly spawned kinds (below 12); only those spawns raise it and only
	 * their removal lowers it, so wave enemies never count against the random-spawn cap.
	 */
	private int enemyCount = 0;
	/**
	 * Ticks between wave spawns: starts at 50, drops by 4 after each wave and is floored at 30.
	 */
	private int spawnDelay = 50;
	/**
	 * Tick counter cycling 0 to 1000; drives fire rates, spawn timing and two-frame animations
	 * through modulo tests.
	 */
	private int frameCount = 0;
	/**
	 * Waves started so far; its value modulo 6 and 8 picks the next wave's make-up.
	 */
	private int waveCount = 0;
	/**
	 * Height of the top backdrop image, used as the margin the player must stay inside and that
	 * random spawns keep clear of.
	 */
	private int backdropHeight;
	/**
	 * Ticks since the level began; never reset, compared against timeLimit to stop spawning and
	 * end the level.
	 */
	private int elapsed;
	private int timeLimit;
	public static GameCanvas canvas;
	public static SideEnemy[] enemies;
	public static SideShot[] playerShots;
	public static EnemyShot[] enemyShots;
	public static PlayerShip player;
	public Random random ;

	/**
	 * Backdrop offset in [0, backdrop width), lowered by 3 on each paint; its parity also flips
	 * thruster and shot animation frames.
	 */
	private int scrollX;

	/**
	 * step records how far loading got, so the alert on failure shows which stage threw.
	 */
	public GameEngine(GameCanvas gameCanvas) {
		this.timeLimit = Settings.levelLength;
		this.random = new Random();
		this.scrollX = 10;
		int step = 0;
		try {
			GameEngine.canvas = gameCanvas;
			System.gc();
			step = 1;
			// The shot array is static and outlives earlier engines, so leftover player shots are
			// cleared before the new level.
			for (int j = 0; j < GameEngine.playerShots.length; ++j) {
				GameEngine.playerShots[j] = null;
			}
			step = 2;
			GameEngine.canvas.loadTiles();
			GameEngine.canvas.loadPlayerImages();
			GameEngine.canvas.loadEnemyImages();
			step = 3;
			GameEngine.canvas.loadEffects();
			GameEngine.canvas.loadShots();
			step = 4;
			GameEngine.canvas.loadBombs();
			GameEngine.canvas.loadBullets();
			step = 5;
			GameEngine.canvas.loadMenus();
			GameEngine.canvas.loadHud();
			step = 6;
			// This height becomes the margin used by spawning and player clamping.
			this.backdropHeight = GameEngine.canvas.backgrounds[0].getHeight();
			step = 7;
			// PlayerShip reads canvas.playerImages for its size, so it has to be built after
			// canvas is set and the player images are loaded.
			GameEngine.player = new PlayerShip();
			GameEngine.canvas.startScreen = 4;
			gameCanvas.setScreen(4, true);
		}
		catch (Exception ex) {
			GameEngine.canvas.midlet.showAlert("dun0 :" + ex + ":" + step + "   :" + GameEngine.canvas.debugInfo);
		}
	}
	
	/**
	 * Returns a value in [min, max) from the remainder of a non-negative random int; e.g.
	 * randomRange(0, 5) yields 0 to 4. max must exceed min, since equal bounds make the modulo
	 * throw ArithmeticException.
	 */
	private int randomRange(final int min, final int max) {
		final int abs = Math.abs(this.random.nextInt());
		return min + abs % (max - min);
	}
	
	/**
	 * Moves each player shot and frees its slot once a type 14 shot's timer runs out or the shot
	 * passes the top, the right edge or the bottom of the play area.
	 */
	private static void updatePlayerShots() {
		for (int i = 0; i < GameEngine.playerShots.length; ++i) {
			if (GameEngine.playerShots[i] != null) {
				GameEngine.playerShots[i].move();
				if ((GameEngine.playerShots[i].type == 14 && GameEngine.playerShots[i].timer <= 0) || GameEngine.playerShots[i].y <= 0 || GameEngine.playerShots[i].x > Settings.screenWidth || GameEngine.playerShots[i].y > Settings.playHeight) {
					GameEngine.playerShots[i] = null;
				}
			}
		}
	}
	
	/**
	 * Three phases per tick: spawning while elapsed is below timeLimit, then hit, ram, firing and
	 * removal checks for each enemy, then movement and expiry of enemy shots.
	 */
	private void updateEnemies() {
		final int length = enemies.length;
		if (elapsed < timeLimit) {
			// Every third tick a random enemy of type 0 to 4 appears at the right edge if the
			// small-enemy count is under the array size. Its y lies in [backdropHeight, playHeight
			// - backdropHeight); e.g. playHeight 200 and backdrop 20 give 20 to 179. Its
			// horizontal argument is minus a fifth of the sprite width, so a 40-pixel sprite
			// passes -8.
			if (enemyCount < length && frameCount % 3 == 0) {
				int spawnY = backdropHeight + randomRange(0, Settings.playHeight - backdropHeight * 2);
				final int enemyType = randomRange(0, 5);
				Image image = GameEngine.canvas.enemyImages[enemyType];
				final int velocity = image.getWidth() / 5;
				// If wave enemies fill every slot no random enemy is placed, even though
				// enemyCount is below the cap.
				for (int i = 0; i < length; ++i) {
					if (enemies[i] == null) {
						enemies[i] = new SideEnemy(this, Settings.screenWidth, spawnY, image.getWidth(), image.getHeight(), (Settings.difficulty + 1) * 3, -velocity, enemyType);
						++enemyCount;
						break;
					}
				}
			}
			// A wave starts when frameCount modulo spawnDelay is 1, with the delay shrinking right
			// after; from frame 1 with delay 50 the next waves fall at frames 47 (delay 46), 85
			// (42), 115 (38), 137 (34), 151 (30), then every 30 ticks.
			if (frameCount % spawnDelay == 1) {
				spawnDelay -= 4;
				if (spawnDelay < 30) {
					spawnDelay = 30;
				}
				// The turret test comes first, so a waveCount matching both tests, such as 11 (11
				// % 6 = 5, 11 % 8 = 3), brings a turret; 3 brings tanks, 5 a turret, others a
				// flyer formation.
				if (waveCount % 6 == 5) {
					boolean searching = true;
					for (int j = 0; j < length; ++j) {
						if (!searching) {
							break;
						}
						if (j < length && enemies[j] == null) {
							final int turretY = Settings.playHeight / 2;
							enemies[j] = new SideEnemy(this, Settings.screenWidth, turretY, GameEngine.canvas.turretImage.getWidth(), GameEngine.canvas.turretImage.getHeight(), (Settings.difficulty + 1) * 15, -2, 15);
							searching = false;
						}
					}
				}
				else if (waveCount % 8 == 3) {
					boolean searching = true;
					// remaining counts the two tanks down: the first free slot gets kind 13 at a
					// quarter of the play height, the second kind 14 at three quarters; with only
					// one free slot just the upper tank appears.
					int remaining = 2;
					for (int k = 0; k < length; ++k) {
						if (!searching) {
							break;
						}
						if (k < length && enemies[k] == null) {
							int tankY = Settings.playHeight / 4;
							int tankKind = 13;
							if (remaining == 1) {
								tankY = Settings.playHeight / 4 * 3;
								tankKind = 14;
							}
							enemies[k] = new SideEnemy(this, Settings.screenWidth, tankY, GameEngine.canvas.tankImage.getWidth(), GameEngine.canvas.tankImage.getHeight(), (Settings.difficulty + 1) * 4, -2, tankKind);
							if(--remaining == 0) searching = false;
						}
					}
				}
				else {
					int count = 3;
					// Three flyers are placed below baseY at offsets 60, 40 and 20 as count drops
					// from 3; baseY 50 gives y 110, 90 and 70. Fewer appear if slots run out.
					int baseY = randomRange(backdropHeight + 10, Settings.playHeight - backdropHeight - 60);
					Image image = GameEngine.canvas.flyerImages[0];
					for (int l = 0; l < length; ++l) {
						if (enemies[l] == null) {
							enemies[l] = new SideEnemy(this, Settings.screenWidth, baseY + count * 20, image.getWidth(), image.getHeight(), (Settings.difficulty + 1) * 4, -6, 12);
							if(--count <= 0) break;
						}
					}
				}
				// Counted even when no slot was free, so the wave pattern keeps advancing.
				++waveCount;
			}
		}
		// The inner loop runs shot from 0 to the array length, testing every player shot while the
		// enemy still has health.
		for (int i = 0; i < length; ++i) {
			if (enemies[i] != null) {
				boolean scanning;
				int shot;
				for (scanning = true, shot = 0; scanning; ++shot) {
					if (shot == GameEngine.playerShots.length) {
						scanning = false;
					}
					else if (GameEngine.playerShots[shot] != null && enemies[i].health > 0) {
						final int damage = GameEngine.shotStats[GameEngine.playerShots[shot].type][4];
						boolean hit;
						if (GameEngine.playerShots[shot].type == 2) {
							// Type 2 is a beam tested as a box from the player to the right edge:
							// player.x 40 on a 240-wide screen gives centre 140 and width 200, and
							// count 6 gives height 16. The beam is not freed on a hit, so it can
							// strike several enemies in one tick.
							hit = enemies[i].collides(GameEngine.player.x + (Settings.screenWidth - GameEngine.player.x) / 2, GameEngine.player.y, Settings.screenWidth - GameEngine.player.x, GameEngine.playerShots[shot].count * 2 + 4);
						}
						else {
							// Other shots use the width and height from shotStats columns 2 and 3
							// and are freed on a hit, so each one hits at most one enemy.
							hit = enemies[i].collides(GameEngine.playerShots[shot].x, GameEngine.playerShots[shot].y, GameEngine.shotStats[GameEngine.playerShots[shot].type][2], GameEngine.shotStats[GameEngine.playerShots[shot].type][3]);
							if (hit) {
								GameEngine.playerShots[shot] = null;
							}
						}
						if (hit) {
							enemies[i].damage(-damage);
							// Score is added only where the explosion is started, under the same
							// health and timer test.
							if (enemies[i].health <= 0 && enemies[i].timer == 0) {
								enemies[i].startExplosion();
								Settings.score += enemies[i].score;
							}
						}
					}
				}
				boolean touched = false;
				// Ramming is tested only while the player's timer is 0, i.e. not during the death
				// or respawn countdown.
				if (enemies[i] != null && enemies[i].health > 0 && GameEngine.player.timer == 0) {
					touched = enemies[i].collides(GameEngine.player.x, GameEngine.player.y, GameEngine.player.width, GameEngine.player.height);
				}
				// A ram costs the enemy 3 and the player Settings.collisionDamage; player health
				// is clamped at 0 and reaching 0 starts the player's death.
				if (touched && Settings.health > 0 && enemies[i] != null) {
					enemies[i].damage(-3);
					if (enemies[i].health <= 0 && enemies[i].timer == 0) {
						enemies[i].startExplosion();
						Settings.score += enemies[i].score;
					}
					if (GameEngine.player.timer == 0) {
						Settings.health -= Settings.collisionDamage;
					}
					if (Settings.health < 0) {
						Settings.health = 0;
					}
					if (Settings.health <= 0) {
						GameEngine.player.startDeath();
					}
				}
				// An enemy is freed once dead and its timer is spent; only kinds below 12 lower
				// enemyCount, matching how it was raised.
				if (enemies[i].health <= 0 && enemies[i].timer <= 0) {
					if (enemies[i].kind < 12) {
						--enemyCount;
					}
					enemies[i] = null;
				}
				else {
					enemies[i].update();
					// The firing flag is cleared here so each signal produces one volley: tanks
					// (13, 14) fire a laser of kind 0, the turret (15) fires fragments of kinds 1
					// to 5 in a fan.
					if (enemies[i].firing) {
						enemies[i].firing = false;
						int kind = enemies[i].kind;
						if (kind == 13 || kind == 14) {
							spawnEnemyShot(0, enemies[i].x, enemies[i].y);
						}
						else if (kind == 15) {
							for (int k = 0; k < 5; ++k) {
								spawnEnemyShot(k + 1, enemies[i].x, enemies[i].y);
							}
						}
					}
					// Enemies past the left edge are freed, taking the same count rule as killed
					// ones.
					if (enemies[i].x < 0) {
						if (enemies[i].kind < 12) {
							--enemyCount;
						}
						enemies[i] = null;
						System.gc();
					}
				}
			}
		}
		for (int i = 0; i < GameEngine.enemyShots.length; ++i) {
			if (GameEngine.enemyShots[i] != null) {
				GameEngine.enemyShots[i].update();
				// The conditional binds loosest, so lasers (kind 0) expire only by timer while
				// fragments expire only by leaving the left edge, the bottom or the top. A laser
				// made this tick has its timer taken from 2 to 1 here, survives to be tested
				// against the player next tick, and is freed at the next update when it reaches 0.
				if (GameEngine.enemyShots[i].kind == 0 ? GameEngine.enemyShots[i].timer <= 0 : GameEngine.enemyShots[i].x <= 0 || GameEngine.enemyShots[i].y > Settings.playHeight || GameEngine.enemyShots[i].y <= 0) {
					GameEngine.enemyShots[i] = null;
				}
			}
		}
	}
	
	/**
	 * Puts the shot in the first free slot; when every slot is taken the shot is dropped.
	 */
	private void spawnEnemyShot(final int kind, final int x, final int y) {
		for (int i = 0; i < GameEngine.enemyShots.length; ++i) {
			if (GameEngine.enemyShots[i] == null) {
				GameEngine.enemyShots[i] = new EnemyShot(kind, x, y);
				break;
			}
		}
	}
	
	/**
	 * Runs before the player moves each tick, so shots are tested against last tick's ship
	 * position.
	 */
	private static void updateEnemyShots() {
		for (int i = 0; i < GameEngine.enemyShots.length; ++i) {
			if (GameEngine.enemyShots[i] != null) {
				boolean hit = false;
				if (GameEngine.enemyShots[i].kind == 0) {
					// The laser is tested as a 3-pixel-high box given x/2 and width x, the same
					// span its line is drawn over, from 0 to x; e.g. x 150 gives 75 and 150. It is
					// not freed on a hit.
					hit = GameEngine.player.collides(GameEngine.enemyShots[i].x / 2, GameEngine.enemyShots[i].y, GameEngine.enemyShots[i].x, 3);
				}
				else {
					// Fragments use a point test and are freed on a hit; each hit costs 5 health
					// unless the player timer is running.
					hit = GameEngine.player.collides(GameEngine.enemyShots[i].x, GameEngine.enemyShots[i].y);
					if (hit) {
						GameEngine.enemyShots[i] = null;
					}
				}
				if (hit && Settings.health > 0) {
					if (GameEngine.player.timer == 0) {
						Settings.health -= 5;
					}
					if (Settings.health < 0) {
						Settings.health = 0;
					}
					if (Settings.health <= 0) {
						GameEngine.player.startDeath();
					}
				}
			}
		}
	}
	
	/**
	 * Order matters: enemy shots hit the player before the player moves, and enemies are tested
	 * against player shots before those shots move this tick.
	 */
	public final void update() {
		// frameCount goes 999, 1000, then back to 0.
		if (this.frameCount < 1000) {
			++this.frameCount;
		}
		else {
			this.frameCount = 0;
		}
		++this.elapsed;
		updateEnemyShots();
		updatePlayer();
		updateEnemies();
		updatePlayerShots();
		// The level ends 100 ticks before timeLimit, e.g. at elapsed 2901 for a limit of 3000. It
		// switches screenMode to 11 and blocks for about a second with ten repaints 100 ms apart
		// before handing control to the menu.
		if (this.elapsed + 100 > this.timeLimit) {
			GameCanvas.screenMode = 11;
			for (int i = 0; i < 10; ++i) {
				GameEngine.canvas.repaint();
				GameEngine.canvas.serviceRepaints();
				try {
					Thread.sleep(100L);
				}
				catch (Exception ex) {}
			}
			GameEngine.canvas.nextScreen = 0;
			GameEngine.canvas.showMenu();
		}
	}
	
	private void updatePlayer() {
		final int playerStep = Settings.playerStep;
		// The player timer counts down to 0 and never below, driving the death animation, respawn
		// blinking and damage immunity.
		if (GameEngine.player.timer > 0) {
			--GameEngine.player.timer;
		}
		if (GameEngine.player.state != Player.DEAD) {
			// Auto-fire rates: weapon 1 every 10 + 2 × level ticks (14 at level 2), weapon 2 every
			// 8 ticks, any other weapon every 5. Side shots come every 10 ticks, 2 at level 1 and
			// 4 at level 2.
			if (Settings.weapon == 1) {
				if (this.frameCount % (10 + Settings.weaponLevel * 2) == 0) {
					fireWeapon();
				}
			}
			else if (Settings.weapon == 2) {
				if (this.frameCount % 8 == 0) {
					fireWeapon();
				}
			}
			else if (this.frameCount % 5 == 0) {
				fireWeapon();
			}
			if (Settings.sideShotLevel > 0) {
				if (Settings.sideShotLevel == 1) {
					if (this.frameCount % 10 == 0) {
						spawnSideShots(2);
					}
				}
				else if (Settings.sideShotLevel == 2 && this.frameCount % 10 == 0) {
					spawnSideShots(4);
				}
			}
		}
		switch (GameEngine.player.state) {
			case Player.UPRIGHT: {
				GameEngine.player.moveX(playerStep);
				GameEngine.player.moveY(-playerStep);
				break;
			}
			case Player.UP: {
				GameEngine.player.moveY(-playerStep);
				break;
			}
			case Player.UPLEFT: {
				GameEngine.player.moveX(-playerStep);
				GameEngine.player.moveY(-playerStep);
				break;
			}
			case Player.RIGHT: {
				GameEngine.player.moveX(playerStep);
				break;
			}
			case Player.LEFT: {
				GameEngine.player.moveX(-playerStep);
				break;
			}
			case Player.DOWNRIGHT: {
				GameEngine.player.moveX(playerStep);
				GameEngine.player.moveY(playerStep);
				break;
			}
			case Player.DOWN: {
				GameEngine.player.moveY(playerStep);
				break;
			}
			case Player.DOWNLEFT: {
				GameEngine.player.moveX(-playerStep);
				GameEngine.player.moveY(playerStep);
				break;
			}
			case Player.DEAD: {
				// Once the death countdown ends a life is taken only when levelNumber is 1; with
				// lives left the ship respawns through update() and blinks until its new timer of
				// 20 runs out.
				if (GameEngine.player.timer <= 0) {
					if (Settings.levelNumber == 1) {
						--Settings.lifeCount;
					}
					if (Settings.lifeCount <= 0) {
						GameEngine.canvas.gameOver();
						break;
					}
					GameEngine.player.update();
					GameEngine.player.state = Player.BLINKING;
				}
				break;
			}
			case Player.BLINKING: {
				if (GameEngine.player.timer <= 0) {
					GameEngine.player.state = Player.STILL;
				}
				break;
			}
		}
		// Straying above the top margin or below the bottom one pushes the ship 10 pixels back
		// inside and costs 30 health each time; e.g. backdrop 20 and y 15 moves it to 30.
		int outOfBounds = 0;
		if (GameEngine.player.y < this.backdropHeight) {
			outOfBounds = 1;
			GameEngine.player.y = this.backdropHeight + 10;
		}
		else if (GameEngine.player.y > Settings.playHeight - this.backdropHeight) {
			outOfBounds = 1;
			GameEngine.player.y = Settings.playHeight - this.backdropHeight - 10;
		}
		if (Settings.health > 0 && outOfBounds != 0) {
			Settings.health -= 30;
			if (Settings.health < 0) {
				Settings.health = 0;
			}
			if (Settings.health <= 0) {
				GameEngine.player.startDeath();
			}
		}
		// Clamps use half the ship size, keeping its centred sprite fully on screen and inside the
		// play height.
		if (GameEngine.player.x + GameEngine.player.width / 2 > Settings.screenWidth) {
			GameEngine.player.x = Settings.screenWidth - GameEngine.player.width / 2;
		}
		else if (GameEngine.player.x - GameEngine.player.width / 2 < 0) {
			GameEngine.player.x = GameEngine.player.width / 2;
		}
		if (GameEngine.player.y + GameEngine.player.height / 2 > Settings.playHeight) {
			GameEngine.player.y = Settings.playHeight - GameEngine.player.height / 2;
		}
		else if (GameEngine.player.y - GameEngine.player.height / 2 < 0) {
			GameEngine.player.y = GameEngine.player.height / 2;
		}
	}
	
	/**
	 * Each movement key sets a state that updatePlayer turns into motion every tick until stop()
	 * resets it; negative codes are device key codes matched alongside the number keys. Keys are
	 * ignored while the ship is dead.
	 */
	public static void onKey(final int key) {
		if (GameEngine.player.state != Player.DEAD) {
			if(key == -61 || key == Canvas.KEY_NUM4) {
				GameEngine.player.state = Player.LEFT;
				return;
			}
			if(key == -62 || key == Canvas.KEY_NUM6) {
				GameEngine.player.state = Player.RIGHT;
				return;
			}
			if(key == -59 || key == Canvas.KEY_NUM2) {
				GameEngine.player.state = Player.UP;
				return;
			}
			if(key == -60 || key == Canvas.KEY_NUM8) {
				GameEngine.player.state = Player.DOWN;
				return;
			}
			if(key == -26 || key == Canvas.KEY_NUM5) {
				GameEngine.player.state = 5;
				return;
			}
			if(key == Canvas.KEY_NUM1) {
				GameEngine.player.state = Player.UPLEFT;
				return;
			}
			if(key == Canvas.KEY_NUM3) {
				GameEngine.player.state = Player.UPRIGHT;
				return;
			}
			if(key == Canvas.KEY_NUM7) {
				GameEngine.player.state = Player.DOWNLEFT;
				return;
			}
			if(key == Canvas.KEY_NUM9) {
				GameEngine.player.state = Player.DOWNRIGHT;
				return;
			}
			// The condition reduces to key == -1, which opens menu 125.
			if(key != Canvas.KEY_NUM0 && key == -1) {
				GameEngine.canvas.openMenu(125);
			}
		}
	}
	
	/**
	 * Leaves a dead ship in its death state; exceptions, such as a null player before any engine
	 * is built, are swallowed.
	 */
	public static void stop() {
		try {
			if (GameEngine.player.state == Player.DEAD) {
				return;
			}
			GameEngine.player.state = Player.STILL;
		}
		catch (Exception ex) {}
	}
	
	/**
	 * The backdrop scrolls 3 pixels per paint, not per update.
	 */
	public final void paint(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, Settings.screenWidth, Settings.playHeight);
		final int width = GameEngine.canvas.backgrounds[0].getWidth();
		this.scrollX -= 3;
		if (this.scrollX < 0) {
			this.scrollX += width;
		}
		// Anchor 24 is TOP|RIGHT and 40 is BOTTOM|RIGHT, so scrollX is each tile's right edge.
		// With width 100 on a 240-wide screen, four tiles end at scrollX up to scrollX + 300,
		// covering from below 0 to past 240.
		for (int tile = 0; tile < Settings.screenWidth / width + 2; ++tile) {
			graphics.drawImage(GameEngine.canvas.backgrounds[0], this.scrollX + tile * width, 0, 24);
			graphics.drawImage(GameEngine.canvas.backgrounds[1], this.scrollX + tile * width, Settings.playHeight, 40);
		}
		for (int length = enemies.length, i = 0; i < length; ++i) {
			if (enemies[i] != null) {
				final int x = enemies[i].x;
				final int y = enemies[i].y;
				int kind = enemies[i].kind;
				if (kind < 12) {
					if (enemies[i].health <= 0) {
						// Explosion frame is timer / 3 clamped to 0..2 and drawn as image 2 -
						// frame: timer 7 shows image 0, timer 4 image 1, timer 1 image 2.
						int frame = enemies[i].timer / 3;
						if (frame > 2) {
							frame = 2;
						}
						if (frame < 0) {
							frame = 0;
						}
						graphics.drawImage(GameEngine.canvas.explosionImages[1][2 - frame], enemies[i].x, enemies[i].y, 3);
					}
					else {
						graphics.drawImage(GameEngine.canvas.enemyImages[kind], x, y, 3);
					}
				}
				else if (kind == 12) {
					if (enemies[i].health <= 0) {
						int frame = enemies[i].timer / 3;
						if (frame > 2) {
							frame = 2;
						}
						if (frame < 0) {
							frame = 0;
						}
						graphics.drawImage(GameEngine.canvas.explosionImages[1][2 - frame], enemies[i].x, enemies[i].y, 3);
					}
					else {
						graphics.drawImage(GameEngine.canvas.flyerImages[this.frameCount % 2], x, y, 3);
					}
				}
				else if (kind == 15) {
					if (enemies[i].health <= 0) {
						int frame = enemies[i].timer / 3;
						if (frame > 2) {
							frame = 2;
						}
						if (frame < 0) {
							frame = 0;
						}
						graphics.drawImage(GameEngine.canvas.explosionImages[1][2 - frame], enemies[i].x, enemies[i].y, 3);
					}
					else {
						graphics.drawImage(GameEngine.canvas.turretImage, x, y, 3);
						// Anchor 6 is LEFT|VCENTER, so the flash starts near the sprite's right
						// edge.
						graphics.drawImage(GameEngine.canvas.flashImages[this.frameCount % 2], x + GameEngine.canvas.turretImage.getWidth() / 2 - 2, y, 6);
					}
				}
				else if (kind == 13 || kind == 14) {
					if (enemies[i].health <= 0) {
						int frame = enemies[i].timer / 3;
						if (frame > 2) {
							frame = 2;
						}
						if (frame < 0) {
							frame = 0;
						}
						graphics.drawImage(GameEngine.canvas.explosionImages[1][2 - frame], enemies[i].x, enemies[i].y, 3);
					}
					else {
						graphics.drawImage(GameEngine.canvas.tankImage, x, y, 3);
						graphics.drawImage(GameEngine.canvas.flashImages[this.frameCount % 2], x + GameEngine.canvas.tankImage.getWidth() / 2, y - 2, 6);
					}
				}
			}
		}
		// Later draws cover earlier ones: shots, then the ship, then enemy shots, with the HUD on
		// top.
		drawShots(graphics);
		drawPlayer(graphics);
		drawEnemyShots(graphics);
		drawHud(graphics);
	}
	
	private void drawEnemyShots(final Graphics graphics) {
		for (int i = 0; i < GameEngine.enemyShots.length; ++i) {
			if (GameEngine.enemyShots[i] != null) {
				// A laser is a white line from the left edge to x, flanked one pixel above and
				// below by lines whose colour switches on frameCount % 3.
				if (GameEngine.enemyShots[i].kind == 0) {
					graphics.setColor(255, 255, 255);
					graphics.drawLine(0, GameEngine.enemyShots[i].y, GameEngine.enemyShots[i].x, GameEngine.enemyShots[i].y);
					if (this.frameCount % 3 == 1) {
						graphics.setColor(8, 152, 60);
					}
					else {
						graphics.setColor(8, 42, 252);
					}
					graphics.drawLine(0, GameEngine.enemyShots[i].y - 1, GameEngine.enemyShots[i].x, GameEngine.enemyShots[i].y - 1);
					graphics.drawLine(0, GameEngine.enemyShots[i].y + 1, GameEngine.enemyShots[i].x, GameEngine.enemyShots[i].y + 1);
				}
				else {
					graphics.drawImage(GameEngine.canvas.fragmentImages[0], GameEngine.enemyShots[i].x, GameEngine.enemyShots[i].y, 3);
				}
			}
		}
	}
	
	private static void drawHud(final Graphics graphics) {
		GameCanvas.hud.drawHud(graphics);
	}
	
	private void drawPlayer(final Graphics graphics) {
		if (GameEngine.player.state == Player.DEAD) {
			// The timer never goes below 0, so only the upper clamp is needed; timer 7 from
			// startDeath shows image 0 first.
			int frame = GameEngine.player.timer / 3;
			if (frame > 2) {
				frame = 2;
			}
			graphics.drawImage(GameEngine.canvas.playerExplosionImages[2 - frame], GameEngine.player.x, GameEngine.player.y, 3);
			return;
		}
		// While the respawn timer runs the ship is hidden two ticks out of three, making it blink.
		if (GameEngine.player.timer > 0 && this.frameCount % 3 < 2) {
			return;
		}
		if (Settings.health > 0) {
			int pose;
			// Pose 0 is used for upward states, 2 for downward ones and 1 otherwise; the thruster
			// set follows, anchored right-centre 13 pixels behind the ship's centre.
			if (GameEngine.player.state == Player.UPLEFT || GameEngine.player.state == Player.UP || GameEngine.player.state == Player.UPRIGHT) {
				pose = 0;
			}
			else if (GameEngine.player.state == Player.DOWNLEFT || GameEngine.player.state == Player.DOWN || GameEngine.player.state == Player.DOWNRIGHT) {
				pose = 2;
			}
			else {
				pose = 1;
			}
			if (pose != 0 && pose != 2) {
				graphics.drawImage(GameEngine.canvas.thrusterImages[1][this.scrollX % 2], GameEngine.player.x - 13, GameEngine.player.y, 10);
			}
			else {
				graphics.drawImage(GameEngine.canvas.thrusterImages[0][this.scrollX % 2], GameEngine.player.x - 13, GameEngine.player.y, 10);
			}
			graphics.drawImage(GameEngine.canvas.playerImages[pose][0], GameEngine.player.x, GameEngine.player.y, 3);
		}
		else {
			int frame = GameEngine.player.timer / 3;
			if (frame > 2) {
				frame = 2;
			}
			graphics.drawImage(GameEngine.canvas.playerExplosionImages[2 - frame], GameEngine.player.x, GameEngine.player.y, 3);
		}
	}
	
	private void drawShots(final Graphics graphics) {
		for (int i = 0; i < GameEngine.playerShots.length; ++i) {
			if (GameEngine.playerShots[i] != null) {
				if (GameEngine.playerShots[i].type == 0) {
					graphics.drawImage(GameEngine.canvas.bulletImage, GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
				}
				else {
					if (GameEngine.playerShots[i].type == 2) {
						for (int j = 0; j < GameEngine.playerShots[i].count; ++j) {
							// Red falls by 255 / count per inner line with integer division first:
							// count 3 gives step 85 and reds 255, 170, 85, with green fixed at
							// 170. The beam is drawn from the ship's current position, not the
							// shot's.
							graphics.setColor(255 - 255 / GameEngine.playerShots[i].count * j, 255 - 255 / GameEngine.playerShots[i].count, 255);
							graphics.drawLine(GameEngine.player.x + j, GameEngine.player.y - j, Settings.screenWidth, GameEngine.player.y - j);
							graphics.drawLine(GameEngine.player.x + j, GameEngine.player.y + j, Settings.screenWidth, GameEngine.player.y + j);
						}
						continue;
					}
					if (GameEngine.playerShots[i].type == 3) {
						graphics.drawImage(GameEngine.canvas.scrollerSideShotImages[this.scrollX % 2], GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
					}
					else if (GameEngine.playerShots[i].type == 4 || GameEngine.playerShots[i].type == 5 || GameEngine.playerShots[i].type == 6 || GameEngine.playerShots[i].type == 7 || GameEngine.playerShots[i].type == 8 || GameEngine.playerShots[i].type == 9 || GameEngine.playerShots[i].type == 10) {
						// Spread types 4 to 10 map to image indices 0 to 6.
						graphics.drawImage(GameEngine.canvas.scrollerSpreadImages[GameEngine.playerShots[i].type - 4], GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
					}
					else if (GameEngine.playerShots[i].type == 11) {
						graphics.drawImage(GameEngine.canvas.scrollerSweepImages[this.scrollX % 2], GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
					}
					else if (GameEngine.playerShots[i].type == 12) {
						graphics.drawImage(GameEngine.canvas.scrollerVerticalBeamImage, GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
					}
					else if (GameEngine.playerShots[i].type == 13) {
						graphics.drawImage(GameEngine.canvas.scrollerHorizontalBeamImage, GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
					}
					else if (GameEngine.playerShots[i].type == 14) {
						int frame = 0;
						try {
							int timer = GameEngine.playerShots[i].timer;
							// Timer 6 or more shows image 0, 5 and 4 image 1, below 4 image 2;
							// drawing errors are printed and the loop goes on.
							if (timer != 6) {
								if (timer == 5 || timer == 4) {
									frame = 1;
								}
								else if (timer < 4) {
									frame = 0;
								}
								else {
									frame = 2;
								}
							}
							else {
								frame = 2;
							}
							graphics.drawImage(GameEngine.canvas.explosionImages[3][2 - frame], GameEngine.playerShots[i].x, GameEngine.playerShots[i].y, 3);
						}
						catch (Exception ex) {
							System.out.println("bomb err:" + ex);
						}
					}
				}
			}
		}
	}
	
	private void fireWeapon() {
		int count = 0;
		// Weapon 0 fires 2, 4 or 6 bullets for levels 0 to 2 as mirrored pairs at ±4, ±12 (3 px
		// back) and ±20 (6 px back).
		if (Settings.weapon == 0) {
			if (Settings.weaponLevel == 0) {
				count = 2;
			}
			else if (Settings.weaponLevel == 1) {
				count = 4;
			}
			else if (Settings.weaponLevel == 2) {
				count = 6;
			}
			boolean searching = true;
			int slot = 0;
			int fired = 0;
			while (searching) {
				if (GameEngine.playerShots[slot] == null) {
					if (fired == 0) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y - 4, 0);
					}
					else if (fired == 1) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y + 4, 0);
					}
					else if (fired == 2) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x - 3, GameEngine.player.y - 12, 0);
					}
					else if (fired == 3) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x - 3, GameEngine.player.y + 12, 0);
					}
					else if (fired == 4) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x - 6, GameEngine.player.y - 20, 0);
					}
					else if (fired == 5) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x - 6, GameEngine.player.y + 20, 0);
					}
					++fired;
				}
				// The scan stops once count shots are placed or the last slot is checked, so a
				// crowded array yields a partial volley.
				if (slot < GameEngine.playerShots.length - 1 && fired != count) {
					++slot;
				}
				else {
					searching = false;
				}
			}
			return;
		}
		if (Settings.weapon == 1) {
			for (int i = 0; i < GameEngine.playerShots.length; ++i) {
				if (GameEngine.playerShots[i] == null) {
					// Weapon 1 places one beam; its count of 3, 6 or 9 sets both its hit height
					// (count × 2 + 4) and the lines drawn each side.
					GameEngine.playerShots[i] = new SideShot(this, GameEngine.player.x + 12, GameEngine.player.y, 2);
					if (Settings.weaponLevel == 0) {
						GameEngine.playerShots[i].count = 3;
						break;
					}
					if (Settings.weaponLevel == 1) {
						GameEngine.playerShots[i].count = 6;
						break;
					}
					if (Settings.weaponLevel == 2) {
						GameEngine.playerShots[i].count = 9;
						break;
					}
					break;
				}
			}
			return;
		}
		// Weapon 2 adds shots centre-out, types 7, 6, 8, 5, 9, 4, 10. shotStats column 0 runs from
		// -3 to 3 across types 4 to 10 with 7 at 0, so each added pair has opposite values of
		// growing size.
		if (Settings.weapon == 2) {
			if (Settings.weaponLevel == 0) {
				count = 3;
			}
			else if (Settings.weaponLevel == 1) {
				count = 5;
			}
			else if (Settings.weaponLevel == 2) {
				count = 7;
			}
			boolean searching = true;
			int slot = 0;
			int fired = 0;
			while (searching) {
				if (GameEngine.playerShots[slot] == null) {
					if (fired == 0) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 7);
					}
					else if (fired == 1) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 6);
					}
					else if (fired == 2) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 8);
					}
					else if (fired == 3) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 5);
					}
					else if (fired == 4) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 9);
					}
					else if (fired == 5) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 4);
					}
					else if (fired == 6) {
						GameEngine.playerShots[slot] = new SideShot(this, GameEngine.player.x, GameEngine.player.y, 10);
					}
					++fired;
				}
				if (slot < GameEngine.playerShots.length - 1 && fired != count) {
					++slot;
				}
				else {
					searching = false;
				}
			}
		}
	}
	
	/**
	 * Places type 3 shots at 10 pixels each side of the ship, then at 30 each side when count is
	 * 4; fewer when slots run out.
	 */
	private void spawnSideShots(final int count) {
		int spawned = 0;
		for (int i = 0; i < GameEngine.playerShots.length; ++i) {
			if (GameEngine.playerShots[i] == null) {
				if (spawned == 0) {
					GameEngine.playerShots[i] = new SideShot(this, GameEngine.player.x - 10, GameEngine.player.y, 3);
				}
				else if (spawned == 1) {
					GameEngine.playerShots[i] = new SideShot(this, GameEngine.player.x + 10, GameEngine.player.y, 3);
				}
				else if (spawned == 2) {
					GameEngine.playerShots[i] = new SideShot(this, GameEngine.player.x - 30, GameEngine.player.y, 3);
				}
				else if (spawned == 3) {
					GameEngine.playerShots[i] = new SideShot(this, GameEngine.player.x + 30, GameEngine.player.y, 3);
				}
				if (++spawned == count) {
					break;
				}
			}
		}
	}
	
	/**
	 * Lets code holding an engine read its frame counter.
	 */
	public static int frameOf(final GameEngine gameEngine) {
		return gameEngine.frameCount;
	}
	
	static {
		// Rows are indexed by shot type 0 to 14. The arrays are sized from Settings when the class
		// loads, so those sizes must be set before GameEngine is first used; the same arrays then
		// serve every level.
		GameEngine.shotStats = new int[][] {
			{0, 9, 19, 6, 3}, {0, 30, 320, 2, 3}, {0, 30, 320, 2, 3}, {0, 0, 17, 7, 8}, {-3, 6, 22, 14, 2},
			{-2, 7, 23, 12, 2}, {-1, 8, 24, 8, 2}, {0, 9, 25, 4, 2}, {1, 8, 24, 8, 2}, {2, 7, 23, 12, 2},
			{3, 6, 22, 14, 2}, {0, 0, 34, 58, 10}, {10, 0, 26, 320, 10}, {0, 10, 240, 36, 10}, {0, 0, 108, 99, 10}};
		GameEngine.enemies = new SideEnemy[Settings.enemySlots];
		GameEngine.playerShots = new SideShot[Settings.playerShotSlots];
		GameEngine.enemyShots = new EnemyShot[Settings.enemyShotSlots];
	}

	/** The player's ship with its movement state and respawn timer. */
	public static final class PlayerShip extends GameObject {
		/**
		 * Holds one of the Player state constants.
		 */
		public int state ;
		/**
		 * Set to 7 by startDeath and 20 on respawn, counted down in updatePlayer; while above 0
		 * contact and enemy shots cause no damage.
		 */
		public int timer ;

		PlayerShip() {
			this.x = Settings.screenWidth / 4;
			this.y = Settings.playHeight / 2;
			this.width = GameEngine.canvas.playerImages[1][0].getWidth();
			this.height = GameEngine.canvas.playerImages[1][0].getHeight();
			// A player left at zero health starts the level with 10.
			if (Settings.health <= 0) {
				Settings.health = 10;
			}
		}
		
		/**
		 * Respawn: lowers the weapon level by one (not below 0) and side shots from 2 to 1,
		 * restores health to 100 and returns the ship to its start point with a 20-tick blink.
		 */
		public final void update() {
			if (Settings.weaponLevel > 0) {
				--Settings.weaponLevel;
			}
			else {
				Settings.weaponLevel = 0;
			}
			if (Settings.sideShotLevel == 2) {
				--Settings.sideShotLevel;
			}
			Settings.health = 100;
			this.health = 100;
			this.x = Settings.screenWidth / 4;
			this.y = Settings.playHeight / 2;
			this.timer = 20;
		}
		
		public final void startDeath() {
			// Timer 7 plays the three-frame explosion in drawPlayer before updatePlayer handles
			// the respawn.
			this.state = Player.DEAD;
			this.timer = 7;
			if (Settings.sideShotLevel == 2) {
				--Settings.sideShotLevel;
			}
		}
	}

	/** A laser flash (kind 0) or a fragment flying off in one of five directions (kinds 1 to 5). */
	public static final class EnemyShot {
		public int x ;
		public int y ;
		public int kind ;
		public int timer ;
		
		/**
		 * Only lasers get a timer; fragments keep 0 and expire by position.
		 */
		EnemyShot(final int kind, final int x, final int y) {
			this.kind = kind;
			this.x = x;
			this.y = y;
			if (kind == 0) {
				this.timer = 2;
			}
		}

		public final void update() {
			if (this.kind == 0) {
				if (this.timer > 0) {
					--this.timer;
				}
			}
			// Fragments move left and fan out: kind 1 goes 2 left and 2 up per update, 3 straight
			// left by 4, 5 2 left and 2 down, so kind 5 from (100, 50) reaches (98, 52). Lasers do
			// not move.
			int dy = 0;
			int dx;
			if (this.kind == 1) {
				dx = 2;
				dy = 2;
			}
			else if (this.kind == 2) {
				dx = 3;
				dy = 1;
			}
			else if (this.kind == 3) {
				dx = 4;
				dy = 0;
			}
			else if (this.kind == 4) {
				dx = 3;
				dy = -1;
			}
			else if (this.kind == 5) {
				dx = 2;
				dy = -2;
			}
			else {
				dx = 0;
				dy = 0;
			}
			this.x -= dx;
			this.y -= dy;
		}
	}
}
