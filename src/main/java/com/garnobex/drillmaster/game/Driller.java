package com.garnobex.drillmaster.game;

import android.content.Context;

import com.garnobex.drillmaster.GameResources;
import com.garnobex.drillmaster.LevelState;
import com.garnobex.drillmaster.TouchState;

import static com.garnobex.drillmaster.LevelState.TILE_BAR;
import static com.garnobex.drillmaster.LevelState.CELL_BAR;
import static com.garnobex.drillmaster.LevelState.TILE_BAR_NUT;
import static com.garnobex.drillmaster.LevelState.CELL_CRACKED_ICE;
import static com.garnobex.drillmaster.LevelState.CELL_DUG;
import static com.garnobex.drillmaster.LevelState.CELL_EMPTY;
import static com.garnobex.drillmaster.LevelState.TILE_LOG;
import static com.garnobex.drillmaster.LevelState.CELL_LOG;
import static com.garnobex.drillmaster.LevelState.TILE_NUT;
import static com.garnobex.drillmaster.LevelState.TILE_ICE;
import static com.garnobex.drillmaster.LevelState.CELL_ICE;
import static com.garnobex.drillmaster.LevelState.MAX_OPEN_KIND;
import static com.garnobex.drillmaster.LevelState.MIN_SOLID_KIND;
import static com.garnobex.drillmaster.LevelState.MIN_GROUND_KIND;
import static com.garnobex.drillmaster.LevelState.TILE_LADDER;
import static com.garnobex.drillmaster.LevelState.TILE_RENEWING_STRONG_BRICK;
import static com.garnobex.drillmaster.LevelState.TILE_KIND_BY_CODE;
import static com.garnobex.drillmaster.LevelState.TILE_WEAK_BRICK;
import static com.garnobex.drillmaster.LevelState.TILE_STRONG_BRICK;
import static com.garnobex.drillmaster.LevelState.TILE_RENEWING_WEAK_BRICK;
import static com.garnobex.drillmaster.LevelState.TILE_CRACKED_ICE;
import static com.garnobex.drillmaster.LevelState.CELL_TELEPORT_BACK;
import static com.garnobex.drillmaster.LevelState.CELL_TELEPORT;
import static com.garnobex.drillmaster.LevelState.TILE_HIDDEN_HOLE;

/**
 * The player's driller: movement, drilling and picking up items.
 */
public class Driller {

    // === Movement and position ===
    public float posX;
    public float posY;
    public int slot;               // 0-5: the drilling direction's slot
    public boolean alignX;         // snap X to the grid
    public boolean alignY;         // snap Y to the grid
    public boolean facingRight;    // facing direction

    // === Drilling ===
    public int targetCol;          // column of the cell being drilled
    public int targetRow;          // row of the cell being drilled
    public int targetTile;         // code of the cell being drilled
    public float breakTimer;       // drilling time left (<= 0 when done)
    public int pocketX0, pocketY0; // drillable cell 0 (-1 when none)
    public int pocketX1, pocketY1; // drillable cell 1
    public int pocketX2, pocketY2; // drillable cell 2
    public int pocketX3, pocketY3; // drillable cell 3
    public int pocketX4, pocketY4; // drillable cell 4
    public int pocketX5, pocketY5; // drillable cell 5

    // === State ===
    public int state;              // 0 alive, 1 dead, 2 walking to the exit, 3 leaving
    // mode: 0 standing, 1 on a ladder (can move up and down), 2 falling, 3 hanging, 4 dropping
    // from a bar, 5/6 drilling (the previous mode + 5)
    public int mode;
    public int moveDir;            // 0 none, ±1 left/right, ±2 up/down
    public int nuts;               // golden nuts collected
    public int charges;            // dynamite
    public int drills;             // one is spent on every drilled cell
    public int keysLeft;           // keys still to collect
    public int extraLives;         // each one absorbs a hit
    public int stars;              // stars collected (item type 3)
    public int drillStream;        // stream id of the drilling sound
    public float deathTimer;       // time left before level failed
    public float invincibleTimer;  // invincibility time
    public float stunTimer;        // stun time

    // === Improvements ===
    public float speedScale;       // speed multiplier
    public float powerScale;       // drilling power (item 8: ×1.5 each)
    public boolean hasVision;      // shows hidden holes and off-screen items
    public int tipCount;           // tips picked up (item type 20)

    public Driller() {
        tipCount = 0;
        powerScale = 1.0f;
        speedScale = 1.0f;
        hasVision = false;
        drillStream = 0;
        state = 0;
        mode = 0;
        alignX = false;
        alignY = false;
        facingRight = true;
        nuts = 0;
        charges = 0;
        drills = 0;
        keysLeft = 0;
        targetTile = 0;
        extraLives = 0;
        stars = 0;
        deathTimer = 0.0f;
        invincibleTimer = 0.0f;
        stunTimer = 0.0f;
        moveDir = 0;
        this.resetPockets();
    }

    /**
     * Marks every drillable cell as none.
     */
    private void resetPockets() {
        pocketX0 = -1; pocketY0 = -1;
        pocketX1 = -1; pocketY1 = -1;
        pocketX2 = -1; pocketY2 = -1;
        pocketX3 = -1; pocketY3 = -1;
        pocketX4 = -1; pocketY4 = -1;
        pocketX5 = -1; pocketY5 = -1;
    }

    /**
     * Starts drilling a cell.
     * @param level the level
     * @param slot the direction's slot
     * @param col target column
     * @param row target row
     */
    private void mineTile(LevelState level, int slot, int col, int row) {
        targetCol = col;
        targetRow = row;
        targetTile = level.tileGrid[row][col];
        --drills;
        // Mining turns mode 0 into 5 and mode 1 into 6. drill() subtracts 5 when the break timer
        // runs out, which restores the mode the driller had before.
        mode += 5;
        // The tile code must be read here and passed to dugBricks.add before the cell is
        // overwritten with CELL_DUG below.
        breakTimer = level.dugBricks.delayFor(TILE_KIND_BY_CODE[level.tileGrid[row][col]], this);
        drillStream = level.sound.playDrillSound(30.0f / breakTimer);
        alignX = true;
        alignY = true;
        this.slot = slot;
        // Slots 0-2 are the left column (up, same row, down) and slots 3-5 are the right column.
        facingRight = (slot >= 3);
        level.dugBricks.add(col, row, level.tileGrid[row][col], this);
        level.tileGrid[row][col] = CELL_DUG;
    }

    /**
     * Finds the drillable cells around the driller, one per direction slot (0-5), for the
     * current mode.
     */
    public void scanPockets(LevelState level) {
        this.resetPockets();
        // Pockets exist only with drills left, no movement, and mode 0 or 1. Otherwise all stay
        // -1, and taps in drill() match nothing.
        if (drills > 0 && moveDir == 0 && (mode == 0 || mode == 1)) {
            // Adding 300 before dividing rounds to the nearest cell: posX 899 gives column 1, and
            // posX 900 gives column 2.
            int col = ((int)posX + 300) / 600;
            int row = ((int)posY + 300) / 600;
            // posX/posY is the top-left corner of the driller's 600-unit cell. Offsets of -300,
            // +300 and +900 land on the centres of the left, own and right columns (or the upper,
            // own and lower rows). So tileLeft is the left cell on the same row.
            int tileLeftUp = level.tileKindAt(posX - 300.0f, posY - 300.0f);
            int tileLeft = level.tileKindAt(posX - 300.0f, posY + 300.0f);
            int tileUp = level.tileKindAt(posX + 300.0f, posY - 300.0f);
            // A diagonal pocket opens only if at least one of the two cells between the driller
            // and the diagonal is passable (below MIN_SOLID_KIND), and the diagonal cell is one
            // of the four diggable kinds.
            if ((tileLeft < MIN_SOLID_KIND || tileUp < MIN_SOLID_KIND) &&
                    (tileLeftUp == TILE_STRONG_BRICK || tileLeftUp == TILE_RENEWING_STRONG_BRICK ||
                            tileLeftUp == TILE_WEAK_BRICK || tileLeftUp == TILE_RENEWING_WEAK_BRICK)) {
                pocketX0 = col - 1;
                pocketY0 = row - 1;
            }
            if (tileLeft == TILE_STRONG_BRICK || tileLeft == TILE_RENEWING_STRONG_BRICK ||
                    tileLeft == TILE_WEAK_BRICK || tileLeft == TILE_RENEWING_WEAK_BRICK) {
                pocketX1 = col - 1;
                pocketY1 = row;
            }
            int tileLeftDown = level.tileKindAt(posX - 300.0f, posY + 900.0f);
            int tileDown = level.tileKindAt(posX + 300.0f, posY + 900.0f);
            if ((tileLeft < MIN_SOLID_KIND || tileDown < MIN_SOLID_KIND) &&
                    (tileLeftDown == TILE_STRONG_BRICK || tileLeftDown == TILE_RENEWING_STRONG_BRICK ||
                            tileLeftDown == TILE_WEAK_BRICK || tileLeftDown == TILE_RENEWING_WEAK_BRICK)) {
                pocketX2 = col - 1;
                pocketY2 = row + 1;
            }
            int tileRightUp = level.tileKindAt(posX + 900.0f, posY - 300.0f);
            int tileRight = level.tileKindAt(posX + 900.0f, posY + 300.0f);
            if ((tileRight < MIN_SOLID_KIND || tileUp < MIN_SOLID_KIND) &&
                    (tileRightUp == TILE_STRONG_BRICK || tileRightUp == TILE_RENEWING_STRONG_BRICK ||
                            tileRightUp == TILE_WEAK_BRICK || tileRightUp == TILE_RENEWING_WEAK_BRICK)) {
                pocketX3 = col + 1;
                pocketY3 = row - 1;
            }
            if (tileRight == TILE_STRONG_BRICK || tileRight == TILE_RENEWING_STRONG_BRICK ||
                    tileRight == TILE_WEAK_BRICK || tileRight == TILE_RENEWING_WEAK_BRICK) {
                pocketX4 = col + 1;
                pocketY4 = row;
            }
            int tileRightDown = level.tileKindAt(posX + 900.0f, posY + 900.0f);
            if ((tileRight < MIN_SOLID_KIND || tileDown < MIN_SOLID_KIND) &&
                    (tileRightDown == TILE_STRONG_BRICK || tileRightDown == TILE_RENEWING_STRONG_BRICK ||
                            tileRightDown == TILE_WEAK_BRICK || tileRightDown == TILE_RENEWING_WEAK_BRICK)) {
                pocketX5 = col + 1;
                pocketY5 = row + 1;
            }
        }
    }

    /**
     * Level completed: walks to the exit, then out to the right.
     */
    public void walkOut(LevelState level, Context context, GameResources resources) {
        float dt = level.timeScale;
        int exitX = level.items.exitX;
        int exitY = (int)level.items.exitY;
        float oldX = posX;
        float oldY = posY;
        if (state == 2) {
            if (posX > exitX) {
                posX -= dt * 30.0f;
            } else if (posX < exitX) {
                posX += dt * 30.0f;
            }
            int axesArrived = 0;
            // The driller has arrived when this frame crossed the target or already sits on it. On
            // later frames the equality keeps an axis counted, so axesArrived reaches 2 once both
            // axes match in the same frame.
            if ((posX > exitX && oldX <= exitX) || (posX <= exitX && oldX > exitX) || posX == exitX) {
                posX = exitX;
                axesArrived = 1;
            }
            if (posY > exitY) {
                posY -= dt * 30.0f;
            } else if (posY < exitY) {
                posY += dt * 30.0f;
            }
            if ((posY > exitY && oldY <= exitY) || (posY <= exitY && oldY > exitY) || posY == exitY) {
                ++axesArrived;
                posY = exitY;
            }
            if (axesArrived == 2) {
                posX = exitX;
                posY = exitY;
                state = 3;
                mode = 0;
                moveDir = 1;
                facingRight = true;
            }
        }
        if (state == 3) {
            posX += dt * 30.0f;
            // The level is completed once the driller is 800 units right of the exit point.
            if (posX > exitX + 800) {
                level.completeLevel(resources, context);
            }
        }
    }

    /**
     * Per-frame update: movement, falling and snapping to the grid.
     */
    public void update(LevelState level, TouchState touch, float dt) {
        if (invincibleTimer > 0.0f) {
            invincibleTimer -= dt;
        }
        if (stunTimer > 0.0f) {
            stunTimer -= dt;
        }
        float oldX = posX;
        float oldY = posY;

        // snap X to the grid
        if (alignX) {
            // prevX holds the position from before this frame's step, so the snap below rounds that
            // earlier value to the nearest multiple of 600.
            int prevX = (int)posX;
            // This is the offset from the nearest grid line, in the range -300 to 300. For
            // example, posX 1250 gives 1550 % 600 - 300 = 50, so the driller moves left until it
            // crosses 1200.
            float frac = (posX + 300.0f) % 600.0f - 300.0f;
            if (frac > 0.0f) {
                posX -= 100.0f * dt;
                float frac2 = (posX + 300.0f) % 600.0f - 300.0f;
                if (frac2 <= 0.0f) {
                    alignX = false;
                    prevX += 300;
                    posX = (prevX / 600) * 600;
                }
            } else {
                posX += 100.0f * dt;
                float frac2 = (posX + 300.0f) % 600.0f - 300.0f;
                if (frac2 > 0.0f) {
                    alignX = false;
                    prevX += 300;
                    posX = (prevX / 600) * 600;
                }
            }
        }

        // snap Y to the grid
        if (alignY) {
            int prevY = (int)posY;
            float frac = (posY + 300.0f) % 600.0f - 300.0f;
            if (frac > 0.0f) {
                posY -= 100.0f * dt;
                float frac2 = (posY + 300.0f) % 600.0f - 300.0f;
                if (frac2 <= 0.0f) {
                    alignY = false;
                    prevY += 300;
                    posY = (prevY / 600) * 600;
                }
            } else {
                posY += 100.0f * dt;
                float frac2 = (posY + 300.0f) % 600.0f - 300.0f;
                if (frac2 > 0.0f) {
                    alignY = false;
                    prevY += 300;
                    posY = (prevY / 600) * 600;
                }
            }
        }

        // modes 5/6: drilling, no movement
        if (mode == 5 || mode == 6) {
            return;
        }

        // mode 3: hanging
        if (mode == 3) {
            if (touch.swipeDirection == 1) {
                moveDir = 1;
                facingRight = true;
            } else if (touch.swipeDirection == -1) {
                moveDir = -1;
                facingRight = false;
            } else if (touch.swipeDirection == 2) {
                alignX = true;
                moveDir = 2;
                mode = 4;
            } else {
                moveDir = 0;
            }
            int tileHere = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            if (tileHere == TILE_LADDER) {
                mode = 1;
            } else if (tileHere <= MAX_OPEN_KIND) {
                mode = 2;
                alignX = true;
            }
        }
        // modes 2/4: falling
        else if (mode == 2 || mode == 4) {
            moveDir = 0;
            posY += 80.0f * dt * speedScale;
            int floorTile = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            // The driller lands on kinds from MIN_GROUND_KIND up to but not including
            // TILE_HIDDEN_HOLE, so a hidden hole below does not stop a fall.
            if (floorTile >= MIN_GROUND_KIND && floorTile < TILE_HIDDEN_HOLE) {
                if (floorTile == TILE_LADDER) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                // The integer division truncates, so the driller lands on the top of the row it is
                // falling through.
                posY = ((int)posY / 600) * 600;
            }
            if (mode == 4) {
                int tileHere = level.tileKindAt(posX + 300.0f, posY + 300.0f);
                if (tileHere != TILE_BAR && tileHere != TILE_BAR_NUT) {
                    mode = 2;
                }
            }
        }
        // modes 0/1: on the ground
        else {
            if (touch.swipeDirection == 1) {
                moveDir = 1;
                facingRight = true;
                // Left or right input leaves ladder mode only when the driller's own cell is open.
                if (level.tileKindAt(posX + 300.0f, posY + 300.0f) <= MAX_OPEN_KIND) {
                    mode = 0;
                }
            } else if (touch.swipeDirection == -1) {
                moveDir = -1;
                facingRight = false;
                if (level.tileKindAt(posX + 300.0f, posY + 300.0f) <= MAX_OPEN_KIND) {
                    mode = 0;
                }
            } else if (touch.swipeDirection == 2 && (TILE_LADDER == level.tileKindAt(posX + 300.0f, posY + 300.0f) ||
                    TILE_LADDER == level.tileKindAt(posX + 300.0f, posY) ||
                    TILE_LADDER == level.tileKindAt(posX + 300.0f, posY + 900.0f))) {
                moveDir = 2;
                mode = 1;
            } else if (touch.swipeDirection == -2 && (TILE_LADDER == level.tileKindAt(posX + 300.0f, posY + 300.0f) ||
                    TILE_LADDER == level.tileKindAt(posX + 300.0f, posY + 600 - 1))) {
                moveDir = -2;
                mode = 1;
            } else {
                moveDir = 0;
            }
            int tileBelow = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            int tileHere = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            // The driller starts falling when the cell below is open or a hidden hole and neither
            // its own cell nor the one below is a ladder.
            if ((tileBelow < MIN_GROUND_KIND || tileBelow == TILE_HIDDEN_HOLE) && tileHere != TILE_LADDER && tileBelow != TILE_LADDER) {
                mode = 2;
                alignX = true;
            }
            if (mode == 0) {
                // A solid cell below snaps the driller to the nearest row, so it rests on the
                // floor.
                if (tileBelow >= MIN_SOLID_KIND) {
                    posY = ((int)posY + 300) / 600 * 600;
                }
                if (level.tileKindAt(posX + 300.0f, posY + 300.0f) == TILE_LADDER && tileBelow < MIN_SOLID_KIND) {
                    mode = 1;
                }
            }
        }

        // Outside modes 4 and 1, entering a bar cell makes the driller hang.
        if (mode != 4 && mode != 1) {
            int tileHere = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            if (tileHere == TILE_BAR || tileHere == TILE_BAR_NUT) {
                alignX = false;
                mode = 3;
                // Hanging snaps the driller to the nearest row so it lines up with the bar.
                posY = ((int)posY + 300) / 600 * 600;
            }
        }

        // movement and collisions
        if (moveDir == -2 || moveDir == 2) {
            alignX = true;
            // Positive y is downward (direction 2 drops from a bar). Vertical speed is 40 × 2 = 80
            // per unit of dt, the same as horizontal speed of 80 × 1.
            posY += 40.0f * speedScale * moveDir * dt;
            int tileTop = level.tileKindAt(posX + 300.0f, posY);
            int tileBottom = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            if (tileTop >= MIN_SOLID_KIND || tileBottom >= MIN_SOLID_KIND) {
                posY = ((int)posY + 300) / 600 * 600;
            }
            tileBottom = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            tileTop = level.tileKindAt(posX + 300.0f, posY);
            if (tileBottom < MIN_GROUND_KIND && tileTop < MIN_GROUND_KIND) {
                posY = ((int)posY + 300) / 600 * 600;
            }
        } else {
            posX += 80.0f * speedScale * moveDir * dt;
            // Horizontal collision samples the left edge (posX) and the right edge (posX + 600) at
            // heights 150 and 450 inside the cell. Any solid sample snaps to the nearest column.
            int tileLeftMid = level.tileKindAt(posX, posY + 150.0f);
            int tileLeftBot = level.tileKindAt(posX, posY + 450.0f);
            if (tileLeftMid >= MIN_SOLID_KIND || tileLeftBot >= MIN_SOLID_KIND) {
                posX = ((int)posX + 300) / 600 * 600;
            }
            int tileRightMid = level.tileKindAt(posX + 600.0f, posY + 150.0f);
            int tileRightBot = level.tileKindAt(posX + 600.0f, posY + 450.0f);
            if (tileRightMid >= MIN_SOLID_KIND || tileRightBot >= MIN_SOLID_KIND) {
                posX = ((int)posX + 300) / 600 * 600;
            }
        }

        // stepping off a fragile cell breaks it
        int footX = (int)(oldX + 300.0f);
        int footY = (int)(oldY + 900.0f);
        int footCol = footX / 600;
        int footRow = footY / 600;
        int newCol = (int)(posX + 300.0f) / 600;
        // The bounds check keeps the tileGrid writes below inside the grid.
        if (footCol >= 0 && footCol < level.gridWidth && footRow >= 0 && footRow < level.gridHeight) {
            int footTile = level.tileKindAt(footX, footY);
            if (footTile == TILE_ICE && newCol != footCol) {
                level.sound.playSound(level.sound.iceSound, 0.99f);
                // Ice cracks first. A second step-off from the cracked tile is handled by the
                // TILE_CRACKED_ICE branch, which clears it.
                level.tileGrid[footRow][footCol] = CELL_CRACKED_ICE;
                for (int i = 0; i < 8; i++) {
                    level.fragments.emit(footCol * 600, footRow * 600, CELL_ICE, false);
                }
            } else if (footTile == TILE_CRACKED_ICE && newCol != footCol) {
                level.sound.playSound(level.sound.iceSound, 0.99f);
                level.tileGrid[footRow][footCol] = CELL_EMPTY;
                for (int i = 0; i < 8; i++) {
                    level.fragments.emit(footCol * 600, footRow * 600, CELL_CRACKED_ICE, true);
                }
            } else if (footTile == TILE_LOG && newCol != footCol) {
                level.sound.playSound(level.sound.logSound, 0.99f);
                level.tileGrid[footRow][footCol] = CELL_EMPTY;
                for (int i = 0; i < 8; i++) {
                    level.fragments.emit(footCol * 600, footRow * 600, CELL_LOG, true);
                }
            }
        }

        // teleports
        int oldCol = (int)(oldX + 300.0f) / 600;
        int oldRow = (int)(oldY + 300.0f) / 600;
        int newRow = (int)(posY + 300.0f) / 600;
        if (newCol >= 0 && newCol < level.gridWidth && newRow >= 0 && newRow < level.gridHeight) {
            char gridVal = level.tileGrid[newRow][newCol];
            // Warps only when the driller has just entered a new cell. After a jump, the next
            // frame starts and ends in the target cell, so it does not bounce straight back.
            if (gridVal == CELL_TELEPORT && (newCol != oldCol || newRow != oldRow)) {
                level.sound.playSound(level.sound.teleportSound, 0.99f);
                // Scans cells in reading order (left to right, then the next row, wrapping to row
                // 0) for the next CELL_TELEPORT cell. The start cell is itself CELL_TELEPORT, so
                // the loop always ends. With only one such cell, the driller lands back where it
                // was.
                do {
                    ++newCol;
                    if (newCol >= level.gridWidth) {
                        ++newRow;
                        newCol = 0;
                    }
                    if (newRow >= level.gridHeight) {
                        newRow = 0;
                    }
                } while (level.tileGrid[newRow][newCol] != CELL_TELEPORT);
                posX = newCol * 600;
                posY = newRow * 600;
                oldX = posX;
                oldY = posY;
                level.centerCameraOnPlayer();
            } else if (gridVal == CELL_TELEPORT_BACK && (newCol != oldCol || newRow != oldRow)) {
                level.sound.playSound(level.sound.teleportSound, 0.99f);
                do {
                    --newCol;
                    if (newCol < 0) {
                        newCol = level.gridWidth - 1;
                        --newRow;
                    }
                    if (newRow < 0) {
                        newRow = level.gridHeight - 1;
                    }
                } while (level.tileGrid[newRow][newCol] != CELL_TELEPORT_BACK);
                posX = newCol * 600;
                posY = newRow * 600;
                oldX = posX;
                oldY = posY;
                level.centerCameraOnPlayer();
            }
        }
    }

    /**
     * Picks up items and nuts.
     */
    public void collectItems(LevelState level) {
        if (state == 0) {
            DropPool drops = level.items;
            int tileHere = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            if (tileHere == TILE_NUT || tileHere == TILE_BAR_NUT) {
                int col = ((int)posX + 300) / 600;
                int row = ((int)posY + 300) / 600;
                if (col >= 0 && col < level.gridWidth && row >= 0 && row < level.gridHeight) {
                    level.sound.playSound(level.sound.nutPickupSound, 0.99f);
                    nuts++;
                    if (tileHere == TILE_NUT) {
                        level.tileGrid[row][col] = CELL_EMPTY;
                    } else {
                        // A nut on a bar leaves the bar behind, so the driller keeps hanging.
                        level.tileGrid[row][col] = CELL_BAR;
                    }
                }
            }
            for (int i = 0; i < drops.count; i++) {
                int dropType = drops.types[i];
                if (dropType != -1 && Math.abs(posX - drops.xs[i]) < 390.0f &&
                        Math.abs(posY - drops.ys[i]) < 470.0f) {
                    if (dropType == 0) {
                        level.sound.playSound(level.sound.bonusSound, 0.99f);
                        drops.remove(i);
                        drills += 10;
                    } else if (dropType == 1) {
                        level.sound.playSound(level.sound.keySound, 0.99f);
                        drops.remove(i);
                        keysLeft--;
                        if (keysLeft <= 0) {
                            level.sound.playSound(level.sound.doorSound, 0.99f);
                        }
                    } else if (dropType == 2) {
                        level.sound.playSound(level.sound.itemSound, 0.99f);
                        drops.remove(i);
                        extraLives++;
                    } else if (dropType == 3) {
                        drops.remove(i);
                        stars++;
                        if (stars == 1) {
                            level.sound.playSound(level.sound.star1Sound, 0.99f);
                        } else if (stars == 2) {
                            level.sound.playSound(level.sound.star2Sound, 0.99f);
                        } else {
                            level.sound.playSound(level.sound.star3Sound, 0.99f);
                        }
                    } else if (dropType == 20) {
                        level.sound.playSound(level.sound.helpSound, 0.99f);
                        level.startX = drops.xs[i];
                        level.startY = (int)drops.ys[i];
                        drops.remove(i);
                        tipCount++;
                        level.overlayButtons.schedule(drops.xs[i] - level.cameraX,
                                (int)drops.ys[i] - level.cameraY);
                        level.mode = 6;
                        level.regions.pressedId = 0;
                        level.sound.setMusicDucked(true);
                    } else if (dropType == 21) {
                        level.sound.playSound(level.sound.helpSound, 0.99f);
                        level.startX = drops.xs[i];
                        level.startY = (int)drops.ys[i];
                        drops.remove(i);
                        level.overlayButtons.schedule(drops.xs[i] - level.cameraX,
                                (int)drops.ys[i] - level.cameraY);
                        level.mode = 7;
                        level.regions.pressedId = 0;
                        level.sound.setMusicDucked(true);
                    } else if (dropType == 6) {
                        level.sound.playSound(level.sound.itemSound, 0.99f);
                        drops.remove(i);
                        // Each pickup multiplies speed by 1.25, capped at 2.0: 1.25, 1.5625,
                        // 1.953, then 2.0.
                        speedScale *= 1.25f;
                        if (speedScale > 2.0f) {
                            speedScale = 2.0f;
                        }
                    } else if (dropType == 8) {
                        level.sound.playSound(level.sound.itemSound, 0.99f);
                        drops.remove(i);
                        // There is no cap here: 1.5, 2.25, 3.375 after one, two and three pickups.
                        powerScale *= 1.5f;
                    } else if (dropType == 9) {
                        level.sound.playSound(level.sound.itemSound, 0.99f);
                        drops.remove(i);
                        charges++;
                    } else if (dropType == 7) {
                        level.sound.playSound(level.sound.itemSound, 0.99f);
                        drops.remove(i);
                        hasVision = true;
                    }
                }
            }
            // The exit opens once every key is collected. Reaching the exit point, the same point
            // walkOut() heads for, starts the exit walk.
            if (keysLeft <= 0 && Math.abs(posX - drops.exitX) < 390.0f &&
                    Math.abs(posY - drops.exitY) < 470.0f) {
                state = 2;
            }
        }
    }

    /**
     * Drilling: taps on a drillable cell and the drilling progress.
     */
    public void drill(LevelState level, TouchState touch, float dt) {
        if (mode == 0 || mode == 1) {
            if (drills > 0 && touch.tapped && touch.tapAllowed) {
                // The tap is converted to a world cell with the same +300 rounding used by
                // scanPockets(), so it compares directly with the pocket cells.
                int tapCol = (touch.posX + level.cameraX + 300) / 600;
                int tapRow = (touch.posY + level.cameraY + 300) / 600;
                if (tapCol == pocketX0 && tapRow == pocketY0) {
                    mineTile(level, 0, tapCol, tapRow);
                } else if (tapCol == pocketX1 && tapRow == pocketY1) {
                    mineTile(level, 1, tapCol, tapRow);
                } else if (tapCol == pocketX2 && tapRow == pocketY2) {
                    mineTile(level, 2, tapCol, tapRow);
                } else if (tapCol == pocketX3 && tapRow == pocketY3) {
                    mineTile(level, 3, tapCol, tapRow);
                } else if (tapCol == pocketX4 && tapRow == pocketY4) {
                    mineTile(level, 4, tapCol, tapRow);
                } else if (tapCol == pocketX5 && tapRow == pocketY5) {
                    mineTile(level, 5, tapCol, tapRow);
                }
            }
        } else if (mode == 5 || mode == 6) {
            // Dust is emitted only once the fragments' recentSpawns has run down, which keeps
            // mining particles throttled.
            if (level.fragments.recentSpawns <= 0.0f) {
                for (int i = 0; i < 2; i++) {
                    level.fragments.emit(targetCol * 600, targetRow * 600, targetTile, false);
                }
            }
            breakTimer -= dt;
            if (breakTimer <= 0.0f) {
                mode -= 5;
                int pt = TILE_KIND_BY_CODE[targetTile];
                if (pt == TILE_RENEWING_WEAK_BRICK || pt == TILE_WEAK_BRICK) {
                    level.sound.playSound(level.sound.brick2Sound, 0.99f);
                } else {
                    level.sound.playSound(level.sound.brick1Sound, 0.99f);
                }
                // The break finishes with a 16-particle burst of the original tile's code.
                for (int i = 0; i < 16; i++) {
                    level.fragments.emit(targetCol * 600, targetRow * 600, targetTile, true);
                }
            }
        }
    }

    /**
     * Places dynamite.
     */
    public void placeBomb(LevelState level, TouchState touch, float dt) {
        if ((mode == 0 || mode == 1) && charges > 0) {
            // Subtracting posX after adding cameraX compares the tap in world units with the
            // driller. The tap must fall within 300 units on each axis.
            if (touch.tapped && Math.abs(touch.posX - posX + level.cameraX) < 300.0f &&
                    Math.abs(touch.posY - posY + level.cameraY) < 300.0f) {
                int col = (int)(posX + 300.0f) / 600;
                int row = (int)(posY + 300.0f) / 600;
                // The charge is spent before addCell is consulted, whatever it returns. The sound
                // plays only when it returns true.
                charges--;
                if (level.bombs.addCell(col, row)) {
                    level.sound.playSound(level.sound.setBombSound, 0.99f);
                }
            }
        }
        // The bombs update on every call, whatever the mode or charge count.
        level.bombs.update(level, dt);
    }

    /**
     * Death.
     */
    public void die(LevelState level) {
        level.sound.playSound(level.sound.deadSound, 0.99f);
        state = 1;
        deathTimer = 20.0f;
        // Death wipes any stored extra hits and stops a dig in progress.
        extraLives = 0;
        breakTimer = 0.0f;
    }

    /**
     * A hit.
     */
    public void hurt(LevelState level) {
        // Each extra life absorbs one hit and grants 40 units of invincibility and 10 of stun.
        // With none left, the hit kills.
        if (extraLives > 0) {
            level.sound.playSound(level.sound.heartLostSound, 0.99f);
            --extraLives;
            invincibleTimer = 40.0f;
            stunTimer = 10.0f;
        } else {
            this.die(level);
        }
    }

    /**
     * Collisions with moles, the lava and its fireball.
     */
    public void checkCollisions(LevelState level) {
        if (state == 0) {
            int tileHere = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            // Being crushed by a solid cell or reaching the lava kills even during invincibility.
            // The lava test fires when the driller's centre (posY + 300) reaches lava.scrollY.
            if ((tileHere >= MIN_SOLID_KIND && tileHere < TILE_HIDDEN_HOLE) ||
                    (level.lava.scrolling && posY >= level.lava.scrollY - 300.0f)) {
                die(level);
            } else if (invincibleTimer <= 0.0f) {
                for (int i = 0; i < level.moles.size(); i++) {
                    Mole m = level.moles.get(i);
                    // Active moles (state 0) use a box widened by their hit size. State 2 uses
                    // a fixed 400 × 530 box.
                    if (m.state == 0 && Math.abs(posX - m.posX) < m.hitWidth + 210 &&
                            Math.abs(posY - m.posY) < m.hitHeight + 290) {
                        this.hurt(level);
                        // Returning after the first hit limits damage to one per frame.
                        return;
                    }
                    if (m.state == 2 && Math.abs(posX - m.posX) < 400.0f &&
                            Math.abs(posY - m.posY) < 530.0f) {
                        this.hurt(level);
                        return;
                    }
                }
                // The fireball's box is 440 × 470 around its position.
                if (level.lava.strikePhase != 0 &&
                        Math.abs(posX - level.lava.strikeX) < 440.0f &&
                        Math.abs(posY - level.lava.strikeY) < 470.0f) {
                    this.hurt(level);
                }
            }
        }
    }
}
