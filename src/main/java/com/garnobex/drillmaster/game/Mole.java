package com.garnobex.drillmaster.game;

import android.util.FloatMath;
import com.garnobex.drillmaster.LevelState;

/**
 * Moves through a state machine: 0 follows its path, 1 waits out timer, 2 rises off the top
 * of the screen, 3 looks for a new spawn spot, 4 waits out timer before going back to 0. Positions
 * are in world units, 600 per grid cell.
 */
public class Mole {
	public float posX;
	public float posY;
	public int cellX;
	public int cellY;

	public boolean fresh;
	public boolean fast;
	public int state;
	public float timer;

	public int threshold;
	public int kind;
	public int speedIndex;
	public char[] path;
	public float progress;
	public boolean movingRight;
	public float cooldown;
	public int markX;
	public int markY;
	public char lastTile;
	public float stuckTime;
	public int spawnPathLimit;

	public int hitWidth;
	public int hitHeight;
	public int frameWidth;
	public int frameHeight;

	/**
	 * Slow moles use speeds[speedIndex] and fast moles use speeds[speedIndex + 3], so speedIndex
	 * must be 0 to 2.
	 */
	public static final float[] speeds = new float[]{0.065F, 0.075F, 0.09F, 0.1F, 0.11F, 0.12F};
	/**
	 * This is indexed by kind, so kind must be 0 or 1.
	 */
	public static final int[] stuckLimits = new int[]{300, 300};

	public Mole(int x, int y, int kind, int speedIndex, int threshold) {
		this.posX = (float)(x * 600);
		this.posY = (float)(y * 600);
		// cellX and cellY hold the cell-aligned world position, not grid indices.
		this.cellX = (int)this.posX;
		this.cellY = (int)this.posY;
		this.fast = false;
		this.state = 0;
		this.timer = 0.0F;
		this.stuckTime = 0.0F;
		this.fresh = true;
		this.threshold = threshold;
		this.kind = kind;
		this.speedIndex = speedIndex;
		// This is a 0-terminated list of moves: 1 left, 2 right, 3 up, 4 down. findPath gets 255
		// as its size, which leaves one slot beyond that.
		this.path = new char[256];
		this.path[0] = 0;
		this.progress = 0.0F;
		this.movingRight = false;
		this.cooldown = 0.0F;
		this.markX = -1;
		this.markY = -1;
		this.lastTile = 0;
		if(kind == 0) {
			this.hitWidth = 220;
			this.hitHeight = 290;
			this.frameWidth = 78;
			this.frameHeight = 78;
		} else {
			this.hitWidth = 220;
			this.hitHeight = 290;
			this.frameWidth = 78;
			this.frameHeight = 78;
		}

	}

	public void update(LevelState levelState, int moleIndex) {
		float timeScale = levelState.timeScale;
		if(this.state == 2) {
			this.posY -= 50.0F * timeScale;
			// The sway follows the shared animTimer, so all rising moles sway together, 100 units
			// to each side.
			this.posX = this.cellX + FloatMath.sin(levelState.animTimer) * 100.0F;
			// The mole counts as off screen at two hit heights above the top (-580).
			if(this.posY <= -this.hitHeight * 2) {
				this.state = 3;
				// spawnPathLimit starts at 15 and caps the accepted path length. Each failed round
				// raises it by one. Once it passes 30, any top-row spot that passes the
				// MIN_SOLID_KIND check is taken.
				this.spawnPathLimit = 15;
			}
		} else if(this.state == 1) {
			this.timer -= timeScale;
			if(this.timer <= 0.0F) {
				this.timer = 0.0F;
				this.state = 2;
			}
		} else if(this.state == 3) {
			if(this.cooldown > 0.0F) {
				this.cooldown -= timeScale;
			}

			if(this.cooldown <= 0.0F) {
				// There is at most one round of 10 attempts per time unit.
				this.cooldown = 1.0F;

				// try random spots on the top row until a usable path to the player is found
				for(int attempt = 0; attempt < 10; ++attempt) {
					this.posX = (int)(Math.random() * levelState.gridWidth) * 600;
					this.posY = 0.0F;
					// Adding half a cell before dividing rounds to the nearest cell: 899 gives 1,
					// 900 gives 2.
					if(levelState.tileKindAt(this.posX, this.posY) < LevelState.MIN_SOLID_KIND) {
						if(this.kind == 0) {
							levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, ((int)levelState.player.posX + 300) / 600, ((int)levelState.player.posY + 300) / 600, 255, this.path, -1, false);
						} else {
							levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, ((int)levelState.player.posX + 300) / 600, ((int)levelState.player.posY + 300) / 600, 255, this.path, -1, true);
						}

						int pathLength;
						for(pathLength = 0; pathLength < this.path.length && this.path[pathLength] != 0; ++pathLength) {
						}

						// && binds tighter than ||. A path of 5 to spawnPathLimit-1 moves is accepted,
						// or any path once spawnPathLimit exceeds 30.
						if(pathLength > 4 && pathLength < this.spawnPathLimit || this.spawnPathLimit > 30) {
							this.state = 4;
							this.timer = 12.0F;
							this.progress = 0.0F;
							this.cellX = (int)this.posX;
							this.cellY = (int)this.posY;
							break;
						}
					}
				}

				++this.spawnPathLimit;
				return;
			}
		} else if(this.state == 4) {
			this.timer -= timeScale;
			if(this.timer < 0.0F) {
				this.timer = 0.0F;
				this.stuckTime = 0.0F;
				this.state = 0;
			}
		} else {
			// The integer part of progress indexes path, and the fraction is how far into that
			// move the mole is.
			int prevStep = (int)this.progress;
			if(this.fast) {
				this.progress += speeds[this.speedIndex + 3] * timeScale;
			} else {
				this.progress += speeds[this.speedIndex] * timeScale;
			}

			int step = (int)this.progress;
			// When step advances, the move applied is the one just completed, at prevStep.
			char move = this.path[prevStep];
			if(step > prevStep) {
				if(move == 1) {
					this.cellX -= 600;
				} else if(move == 2) {
					this.cellX += 600;
				} else if(move == 3) {
					this.cellY -= 600;
				} else if(move == 4) {
					this.cellY += 600;
				}

				// These use last frame's posX and posY, not the cell just moved into.
				int gridX = (int)(this.posX + 300.0F) / 600;
				int gridY = (int)(this.posY + 300.0F) / 600;
				if(gridX >= 0 && gridX < levelState.gridWidth && gridY >= 0 && gridY < levelState.gridHeight) {
					char cell = levelState.tileGrid[gridY][gridX];
					if(cell == LevelState.CELL_TELEPORT) {
						// jump forward to the next teleport, wrapping around the grid
						do {
							++gridX;
							if(gridX >= levelState.gridWidth) {
								gridX = 0;
								++gridY;
							}

							if(gridY >= levelState.gridHeight) {
								gridY = 0;
							}
						} while(levelState.tileGrid[gridY][gridX] != LevelState.CELL_TELEPORT);

						this.cellX = gridX * 600;
						this.cellY = gridY * 600;
						this.posX = (float)this.cellX;
						this.posY = (float)this.cellY;
						// Cutting the path here makes the mole plan anew from the new spot.
						this.path[step] = 0;
					} else if(cell == LevelState.CELL_TELEPORT_BACK) {
						// jump backward to the previous teleport, wrapping around the grid
						do {
							--gridX;
							if(gridX < 0) {
								gridX = levelState.gridWidth - 1;
								--gridY;
							}

							if(gridY < 0) {
								gridY = levelState.gridHeight - 1;
							}
						} while(levelState.tileGrid[gridY][gridX] != LevelState.CELL_TELEPORT_BACK);

						this.cellX = gridX * 600;
						this.cellY = gridY * 600;
						this.posX = (float)this.cellX;
						this.posY = (float)this.cellY;
						this.path[step] = 0;
					}
				}
			}

			char direction = this.path[step];
			this.posX = (float)this.cellX;
			this.posY = (float)this.cellY;
			int above = levelState.tileKindAt((float)this.cellX, (float)(this.cellY - 600));
			int below = levelState.tileKindAt((float)this.cellX, (float)(this.cellY + 600));
			int left = levelState.tileKindAt((float)(this.cellX - 600), (float)this.cellY);
			int right = levelState.tileKindAt((float)(this.cellX + 600), (float)this.cellY);
			int here = levelState.tileKindAt((float)this.cellX, (float)this.cellY);
			// The mole is supported if the tile below is MIN_GROUND_KIND or higher (except a hidden
			// hole), or if it stands on a ladder, a bar or a bar with a nut. Otherwise it falls.
			if(below >= LevelState.MIN_GROUND_KIND && below != LevelState.TILE_HIDDEN_HOLE || here == LevelState.TILE_LADDER || here == LevelState.TILE_BAR || here == LevelState.TILE_BAR_NUT) {
				// If the next move runs into a tile of MIN_SOLID_KIND or more, the path ends
				// here.
				if(below >= LevelState.MIN_SOLID_KIND && direction == 4) {
					this.path[step] = 0;
					this.path[step + 1] = 0;
					direction = this.path[step];
				} else if(left >= LevelState.MIN_SOLID_KIND && direction == 1) {
					this.path[step] = 0;
					this.path[step + 1] = 0;
					direction = this.path[step];
				} else if(right >= LevelState.MIN_SOLID_KIND && direction == 2) {
					this.path[step] = 0;
					this.path[step + 1] = 0;
					direction = this.path[step];
				} else if(above >= LevelState.MIN_SOLID_KIND && direction == 3) {
					this.path[step] = 0;
					this.path[step + 1] = 0;
					direction = this.path[step];
				} else {
					// Once step reaches this, the path is replanned before it ends. It is set to 1
					// when the player is near.
					int repathStep = this.threshold;
					// Stuck time grows only while the path is empty and the mole has already
					// followed a path once.
					if(this.path[step] == 0 && !this.fresh) {
						this.stuckTime += timeScale;
					} else {
						this.stuckTime = 0.0F;
					}

					// After stuckLimits[kind] time units stuck, the mole waits 20 and then rises
					// away.
					if(this.stuckTime >= stuckLimits[this.kind]) {
						this.state = 1;
						this.timer = 20.0F;
						return;
					}

					if(this.fresh && this.path[step] != 0) {
						this.fresh = false;
					}

					// 3.24E06 is 1800 squared, so this is 3 cells. A fast mole wanders when its
					// path is done or the player is farther away than that.
					if(this.fast && (this.path[step] == 0 || Math.abs((levelState.player.posX - this.posX) * (levelState.player.posX - this.posX) + (levelState.player.posY - this.posY) * (levelState.player.posY - this.posY)) > 3.24E06F)) {
						// Replanning happens only on entering a new step and after the 4-unit
						// cooldown.
						if(this.cooldown <= 0.0F && step > prevStep && this.path[step] == 0) {
							this.progress = 0.0F;
							int targetX = 0;
							int targetY = 0;

							// pick a random standable cell above the current depth
							for(int attempt = 0; attempt < 40; ++attempt) {
								// The column is between 1 and gridWidth-2, and the row is between
								// 0 and the current row. If all 40 attempts fail, the last pick is
								// used anyway.
								targetX = (int)(Math.random() * (levelState.gridWidth - 2)) + 1;
								targetY = (int)(Math.random() * (this.posY / 600.0F + 1.0F));
								if(levelState.tileKindAtCell(targetX, targetY) < LevelState.MIN_SOLID_KIND && levelState.tileKindAtCell(targetX, targetY + 1) >= LevelState.MIN_GROUND_KIND) {
									break;
								}
							}

							if(this.kind == 0) {
								levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, targetX, targetY, 255, this.path, -1, false);
							} else {
								levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, targetX, targetY, 255, this.path, -1, true);
							}

							this.cooldown = 4.0F;
							direction = this.path[0];
						}
					} else {
						int playerX = ((int)levelState.player.posX + 300) / 600;
						int playerY = ((int)levelState.player.posY + 300) / 600;
						int targetY;
						// This is the same 3-cell radius as above, in squared cells: 9 = 3².
						if(Math.abs((levelState.player.posX - this.posX) * (levelState.player.posX - this.posX) + (levelState.player.posY - this.posY) * (levelState.player.posY - this.posY)) / 360000.0F <= 9.0F) {
							repathStep = 1;
							targetY = playerY;
						} else if(this.kind == 1 && this.path[step] == 0) {
							// For kind 1 with no path, the target moves down under the player to
							// the cell whose next tile below is above MAX_OPEN_KIND.
							for(targetY = playerY; levelState.tileKindAtCell(playerX, targetY + 1) <= LevelState.MAX_OPEN_KIND; ++targetY) {
							}
						} else {
							targetY = playerY;
						}

						if(this.cooldown <= 0.0F && step > prevStep && (this.path[step] == 0 || step >= repathStep)) {
							if(step >= repathStep) {
								// The fraction is kept when cutting an unfinished path, so the
								// motion goes on without a jump.
								this.progress %= 1.0F;
							} else {
								this.progress = 0.0F;
							}

							if(this.kind == 0) {
								// The first search keeps off the other moles' cells. If it returns
								// true but leaves no moves, a search that ignores them goes straight
								// to the player's own cell.
								if(levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, playerX, targetY, 255, this.path, moleIndex, false) && this.path[0] == 0) {
									levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, playerX, playerY, 255, this.path, -1, false);
								}
							} else if(levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, playerX, targetY, 255, this.path, moleIndex, true) && this.path[0] == 0) {
								levelState.findPath(((int)this.posX + 300) / 600, ((int)this.posY + 300) / 600, playerX, playerY, 255, this.path, -1, true);
							}

							this.cooldown = 4.0F;
							// The new path starts at index 0, which matches progress after the
							// reset above.
							direction = this.path[0];
						}
					}
				}
			} else if(direction != 4) {
				// nothing underneath: fall
				this.path[step] = 4;
				this.path[step + 1] = 0;
				direction = this.path[step];
			}

			// The drawn offset from the cell is the fraction times 600. For example, progress 3.25
			// moving right draws 150 units right of the cell.
			float fraction = this.progress % 1.0F;
			if(this.cooldown > 0.0F) {
				this.cooldown -= timeScale;
			}

			if(direction == 1) {
				this.posX -= fraction * 600.0F;
				this.movingRight = false;
			} else if(direction == 2) {
				this.posX += fraction * 600.0F;
				this.movingRight = true;
			} else if(direction == 3) {
				this.posY -= fraction * 600.0F;
			} else if(direction == 4) {
				this.posY += fraction * 600.0F;
			}

			int currentKind = levelState.tileKindAt(this.posX, this.posY);
			// This reads as (a solid kind other than a hidden hole) or (lava on and within half a
			// cell of its level). Either one sends the mole into the wait-and-rise sequence.
			if(currentKind >= LevelState.MIN_SOLID_KIND && currentKind < LevelState.TILE_HIDDEN_HOLE || levelState.lava.scrolling && this.posY >= levelState.lava.scrollY - 300.0F) {
				this.state = 1;
				this.timer = 20.0F;
			}

			// This samples the tile under the mole's centre: half a cell right and 1.5 cells down.
			int floorKind = levelState.tileKindAt(this.posX + 300.0F, this.posY + 900.0F);
			if(levelState.player.mode >= 5 && floorKind == LevelState.TILE_DUG && levelState.player.breakTimer > 10.0F) {
				int floorX = ((int)this.posX + 300) / 600;
				int floorY = ((int)this.posY + 900) / 600;
				if(floorY == ((int)levelState.player.posY + 900) / 600) {
					// 64 is the number of dugBricks slots scanned. Every matching slot restores the
					// tile and lowers mode by 5.
					for(int index = 0; index < 64; ++index) {
						if(levelState.dugBricks.columns[index] == floorX && levelState.dugBricks.rows[index] == floorY && levelState.dugBricks.timers[index] < 0.0F) {
							levelState.dugBricks.columns[index] = -1;
							levelState.tileGrid[floorY][floorX] = (char)levelState.player.targetTile;
							levelState.player.mode -= 5;
							levelState.player.breakTimer = 0.0F;
							levelState.sound.stopSound(levelState.player.drillStream);
						}
					}
				}
			}
		}
	}
}
