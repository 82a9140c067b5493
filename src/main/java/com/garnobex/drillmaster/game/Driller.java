package com.garnobex.drillmaster.game;

import android.content.Context;

import com.garnobex.drillmaster.GameResources;
import com.garnobex.drillmaster.LevelState;
import com.garnobex.drillmaster.TouchState;

import static com.garnobex.drillmaster.LevelState.TILE_RAMP;
import static com.garnobex.drillmaster.LevelState.CELL_MARK_A;
import static com.garnobex.drillmaster.LevelState.TILE_BRIDGE;
import static com.garnobex.drillmaster.LevelState.CELL_MARK_C;
import static com.garnobex.drillmaster.LevelState.DIR_RIGHT;
import static com.garnobex.drillmaster.LevelState.CELL_EMPTY;
import static com.garnobex.drillmaster.LevelState.TILE_GATE;
import static com.garnobex.drillmaster.LevelState.CELL_MARK_E;
import static com.garnobex.drillmaster.LevelState.TILE_WALL;
import static com.garnobex.drillmaster.LevelState.TILE_ICE;
import static com.garnobex.drillmaster.LevelState.CELL_MARK_B;
import static com.garnobex.drillmaster.LevelState.TILE_HOLE;
import static com.garnobex.drillmaster.LevelState.MAX_STEP_HEIGHT;
import static com.garnobex.drillmaster.LevelState.TILE_PIT;
import static com.garnobex.drillmaster.LevelState.TILE_ROCK;
import static com.garnobex.drillmaster.LevelState.TILE_DOOR;
import static com.garnobex.drillmaster.LevelState.TILE_KIND_BY_CODE;
import static com.garnobex.drillmaster.LevelState.TILE_PORTAL;
import static com.garnobex.drillmaster.LevelState.TILE_SWITCH;
import static com.garnobex.drillmaster.LevelState.TILE_TRAP;
import static com.garnobex.drillmaster.LevelState.TILE_TRIGGER;
import static com.garnobex.drillmaster.LevelState.CELL_MARK_J;
import static com.garnobex.drillmaster.LevelState.CELL_MARK_I;
import static com.garnobex.drillmaster.LevelState.TILE_WATER;

/**
 * 玩家角色 - 包含移动、挖掘、收集道具等核心游戏逻辑
 */
public class Driller {

    // === 移动与位置 ===
    public float posX;
    public float posY;
    public int slot;               // 0-5: 六个方向的槽位
    public boolean alignX;         // 是否需要对齐X轴到格子
    public boolean alignY;         // 是否需要对齐Y轴到格子
    public boolean facingRight;    // 面朝方向

    // === 挖掘系统 ===
    public int targetCol;          // 正在挖掘的格子列
    public int targetRow;          // 正在挖掘的格子行
    public int targetTile;         // 正在挖掘的瓦片类型
    public float breakTimer;       // 挖掘进度计时器 (<=0表示挖完)
    public int pocketX0, pocketY0; // 可挖洞位置0 (-1表示不可用)
    public int pocketX1, pocketY1; // 可挖洞位置1
    public int pocketX2, pocketY2; // 可挖洞位置2
    public int pocketX3, pocketY3; // 可挖洞位置3
    public int pocketX4, pocketY4; // 可挖洞位置4
    public int pocketX5, pocketY5; // 可挖洞位置5

    // === 状态 ===
    public int state;              // 0=存活 1=死亡 2=走向出口 3=离场
    public int mode;               // 模式 (0=站立 1=在ROCK格上(可上下移动) 2=下落 3=悬挂 4=从悬挂处下落 5/6=挖掘中(原模式+5))
    public int moveDir;            // 移动方向 (0=无 ±1=左右 ±2=上下)
    public int nuts;           // 收集钻石数
    public int charges;            // 炸弹数
    public int drills;             // 体力值 (每次挖掘消耗1)
    public int keysLeft;           // 剩余钥匙数
    public int extraLives;          // 受伤时可抵扣的生命数
    public int stars;         // 类型3道具收集数
    public int drillStream;         // 动画帧计数
    public float deathTimer;     // 复活等待时间
    public float invincibleTimer;  // 无敌时间
    public float stunTimer;        // 眩晕时间

    // === 道具效果 ===
    public float speedScale;       // 速度倍率
    public float powerScale;       // 倍率 (道具8每次×1.5)
    public boolean hasVision;      // 是否有护盾
    public int tipCount;         // 收集到的类型20道具数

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
     * 重置所有可挖洞位置为不可用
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
     * 开始挖掘指定格子
     * @param level 当前关卡
     * @param slot 方向槽位
     * @param col 目标列
     * @param row 目标行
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
        // overwritten with DUG below.
        breakTimer = level.dugBricks.delayFor(TILE_KIND_BY_CODE[level.tileGrid[row][col]], this);
        drillStream = level.sound.playDrillSound(30.0f / breakTimer);
        alignX = true;
        alignY = true;
        this.slot = slot;
        // Slots 0-2 are the left column (up, same row, down) and slots 3-5 are the right column.
        facingRight = (slot >= 3);
        level.dugBricks.add(col, row, level.tileGrid[row][col], this);
        level.tileGrid[row][col] = DIR_RIGHT;
    }

    /**
     * 扫描可挖洞位置 - 根据当前模式更新可挖掘的方向
     * 每个方向对应一个槽位 (0-5)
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
            // own and lower rows). So tileLeftDown is the left cell on the same row.
            int tileLeftUp = level.tileKindAt(posX - 300.0f, posY - 300.0f);
            int tileLeftDown = level.tileKindAt(posX - 300.0f, posY + 300.0f);
            int tileRightUp = level.tileKindAt(posX + 300.0f, posY - 300.0f);
            // A diagonal pocket opens only if at least one of the two cells between the driller
            // and the diagonal is passable (below MAX_STEP_HEIGHT), and the diagonal cell is one
            // of the four diggable kinds.
            if ((tileLeftDown < MAX_STEP_HEIGHT || tileRightUp < MAX_STEP_HEIGHT) &&
                    (tileLeftUp == TILE_SWITCH || tileLeftUp == TILE_DOOR ||
                            tileLeftUp == TILE_PORTAL || tileLeftUp == TILE_TRAP)) {
                pocketX0 = col - 1;
                pocketY0 = row - 1;
            }
            int tileLeft = level.tileKindAt(posX - 300.0f, posY + 300.0f);
            if (tileLeft == TILE_SWITCH || tileLeft == TILE_DOOR ||
                    tileLeft == TILE_PORTAL || tileLeft == TILE_TRAP) {
                pocketX1 = col - 1;
                pocketY1 = row;
            }
            int tileLeftDown2 = level.tileKindAt(posX - 300.0f, posY + 900.0f);
            int tileLeft2 = level.tileKindAt(posX - 300.0f, posY + 300.0f);
            int tileRightDown = level.tileKindAt(posX + 300.0f, posY + 900.0f);
            if ((tileLeft2 < MAX_STEP_HEIGHT || tileRightDown < MAX_STEP_HEIGHT) &&
                    (tileLeftDown2 == TILE_SWITCH || tileLeftDown2 == TILE_DOOR ||
                            tileLeftDown2 == TILE_PORTAL || tileLeftDown2 == TILE_TRAP)) {
                pocketX2 = col - 1;
                pocketY2 = row + 1;
            }
            int tileRightUpUp = level.tileKindAt(posX + 900.0f, posY - 300.0f);
            int tileRightDown2 = level.tileKindAt(posX + 900.0f, posY + 300.0f);
            int tileAboveUp = level.tileKindAt(posX + 300.0f, posY - 300.0f);
            if ((tileRightDown2 < MAX_STEP_HEIGHT || tileAboveUp < MAX_STEP_HEIGHT) &&
                    (tileRightUpUp == TILE_SWITCH || tileRightUpUp == TILE_DOOR ||
                            tileRightUpUp == TILE_PORTAL || tileRightUpUp == TILE_TRAP)) {
                pocketX3 = col + 1;
                pocketY3 = row - 1;
            }
            int tileRightDownUp = level.tileKindAt(posX + 900.0f, posY + 300.0f);
            if (tileRightDownUp == TILE_SWITCH || tileRightDownUp == TILE_DOOR ||
                    tileRightDownUp == TILE_PORTAL || tileRightDownUp == TILE_TRAP) {
                pocketX4 = col + 1;
                pocketY4 = row;
            }
            int tileRightDownBack = level.tileKindAt(posX + 900.0f, posY + 900.0f);
            int tileRightDown3 = level.tileKindAt(posX + 900.0f, posY + 300.0f);
            int tileDownBack = level.tileKindAt(posX + 300.0f, posY + 900.0f);
            if ((tileRightDown3 < MAX_STEP_HEIGHT || tileDownBack < MAX_STEP_HEIGHT) &&
                    (tileRightDownBack == TILE_SWITCH || tileRightDownBack == TILE_DOOR ||
                            tileRightDownBack == TILE_PORTAL || tileRightDownBack == TILE_TRAP)) {
                pocketX5 = col + 1;
                pocketY5 = row + 1;
            }
        }
    }

    /**
     * 过关退场 - 先移动到出口位置, 再向右走出
     */
    public void walkOut(LevelState level, Context context, GameResources resources) {
        float dt = level.timeScale;
        int spawnX = level.items.exitX;
        int spawnY = (int)level.items.exitY;
        float oldX = posX;
        float oldY = posY;
        if (state == 2) {
            if (posX > spawnX) {
                posX -= dt * 30.0f;
            } else if (posX < spawnX) {
                posX += dt * 30.0f;
            }
            int xArrived = 0;
            // The driller has arrived when this frame crossed the target or already sits on it. On
            // later frames the equality keeps an axis counted, so xArrived reaches 2 once both
            // axes match in the same frame.
            if ((posX > spawnX && oldX <= spawnX) || (posX <= spawnX && oldX > spawnX) || posX == spawnX) {
                posX = spawnX;
                xArrived = 1;
            }
            if (posY > spawnY) {
                posY -= dt * 30.0f;
            } else if (posY < spawnY) {
                posY += dt * 30.0f;
            }
            if ((posY > spawnY && oldY <= spawnY) || (posY <= spawnY && oldY > spawnY) || posY == spawnY) {
                ++xArrived;
                posY = spawnY;
            }
            if (xArrived == 2) {
                posX = spawnX;
                posY = spawnY;
                state = 3;
                mode = 0;
                moveDir = 1;
                facingRight = true;
            }
        }
        if (state == 3) {
            posX += dt * 30.0f;
            // The level is completed once the driller is 800 units right of the exit point.
            if (posX > spawnX + 800) {
                level.completeLevel(resources, context);
            }
        }
    }

    /**
     * 每帧更新 - 处理移动、重力、地形对齐等物理逻辑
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

        // X轴对齐到格子
        if (alignX) {
            // col holds the position from before this frame's step, so the snap below rounds that
            // earlier value to the nearest multiple of 600.
            int col = (int)posX;
            // This is the offset from the nearest grid line, in the range -300 to 300. For
            // example, posX 1250 gives 1550 % 600 - 300 = 50, so the driller moves left until it
            // crosses 1200.
            float frac = (posX + 300.0f) % 600.0f - 300.0f;
            if (frac > 0.0f) {
                posX -= 100.0f * dt;
                float frac2 = (posX + 300.0f) % 600.0f - 300.0f;
                if (frac2 <= 0.0f) {
                    alignX = false;
                    col += 300;
                    posX = (col / 600) * 600;
                }
            } else {
                posX += 100.0f * dt;
                float frac2 = (posX + 300.0f) % 600.0f - 300.0f;
                if (frac2 > 0.0f) {
                    alignX = false;
                    col += 300;
                    posX = (col / 600) * 600;
                }
            }
        }

        // Y轴对齐到格子
        if (alignY) {
            int row = (int)posY;
            float frac = (posY + 300.0f) % 600.0f - 300.0f;
            if (frac > 0.0f) {
                posY -= 100.0f * dt;
                float frac2 = (posY + 300.0f) % 600.0f - 300.0f;
                if (frac2 <= 0.0f) {
                    alignY = false;
                    row += 300;
                    posY = (row / 600) * 600;
                }
            } else {
                posY += 100.0f * dt;
                float frac2 = (posY + 300.0f) % 600.0f - 300.0f;
                if (frac2 > 0.0f) {
                    alignY = false;
                    row += 300;
                    posY = (row / 600) * 600;
                }
            }
        }

        // 模式5/6: 挖掘中, 不移动
        if (mode == 5 || mode == 6) {
            return;
        }

        // 模式3: 悬挂中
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
            int floorTile = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            if (floorTile == TILE_ROCK) {
                mode = 1;
            } else if (floorTile <= TILE_HOLE) {
                mode = 2;
                alignX = true;
            }
        }
        // 模式2/4: 下降中
        else if (mode == 2 || mode == 4) {
            moveDir = 0;
            posY += 80.0f * dt * speedScale;
            int floorTile = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            // The driller lands on kinds from PIT up to but not including WATER, so water below
            // does not stop a fall.
            if (floorTile >= TILE_PIT && floorTile < TILE_WATER) {
                if (floorTile == TILE_ROCK) {
                    mode = 1;
                } else {
                    mode = 0;
                }
                // The integer division truncates, so the driller lands on the top of the row it is
                // falling through.
                posY = ((int)posY / 600) * 600;
            }
            if (mode == 4) {
                int tileAhead = level.tileKindAt(posX + 300.0f, posY + 300.0f);
                if (tileAhead != TILE_RAMP && tileAhead != TILE_BRIDGE) {
                    mode = 2;
                }
            }
        }
        // 模式0/1: 地面移动
        else {
            if (touch.swipeDirection == 1) {
                moveDir = 1;
                facingRight = true;
                // Left or right input leaves rock mode only when the driller's own cell is open.
                if (level.tileKindAt(posX + 300.0f, posY + 300.0f) <= TILE_HOLE) {
                    mode = 0;
                }
            } else if (touch.swipeDirection == -1) {
                moveDir = -1;
                facingRight = false;
                if (level.tileKindAt(posX + 300.0f, posY + 300.0f) <= TILE_HOLE) {
                    mode = 0;
                }
            } else if (touch.swipeDirection == 2 && (TILE_ROCK == level.tileKindAt(posX + 300.0f, posY + 300.0f) ||
                    TILE_ROCK == level.tileKindAt(posX + 300.0f, posY) ||
                    TILE_ROCK == level.tileKindAt(posX + 300.0f, posY + 900.0f))) {
                moveDir = 2;
                mode = 1;
            } else if (touch.swipeDirection == -2 && (TILE_ROCK == level.tileKindAt(posX + 300.0f, posY + 300.0f) ||
                    TILE_ROCK == level.tileKindAt(posX + 300.0f, posY + 600 - 1))) {
                moveDir = -2;
                mode = 1;
            } else {
                moveDir = 0;
            }
            int aheadTile = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            int underTile = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            // The driller starts falling when the cell below is open or water and neither its own
            // cell nor the one below is ROCK.
            if ((aheadTile < TILE_PIT || aheadTile == TILE_WATER) && underTile != TILE_ROCK && aheadTile != TILE_ROCK) {
                mode = 2;
                alignX = true;
            }
            if (mode == 0) {
                aheadTile = level.tileKindAt(posX + 300.0f, posY + 600.0f);
                // A solid cell below snaps the driller to the nearest row, so it rests on the
                // floor.
                if (aheadTile >= MAX_STEP_HEIGHT) {
                    posY = ((int)posY + 300) / 600 * 600;
                }
                if (level.tileKindAt(posX + 300.0f, posY + 300.0f) == TILE_ROCK && aheadTile < MAX_STEP_HEIGHT) {
                    mode = 1;
                }
            }
        }

        // 非模式4/1时, 进入悬挂格则切换为悬挂
        if (mode != 4 && mode != 1) {
            int tileUnder = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            if (tileUnder == TILE_RAMP || tileUnder == TILE_BRIDGE) {
                alignX = false;
                mode = 3;
                // Hanging snaps the driller to the nearest row so it lines up with the bar.
                posY = ((int)posY + 300) / 600 * 600;
            }
        }

        // 移动与碰撞
        if (moveDir == -2 || moveDir == 2) {
            alignX = true;
            // Positive y is downward (direction 2 drops from a bar). Vertical speed is 40 × 2 = 80
            // per unit of dt, the same as horizontal speed of 80 × 1.
            posY += 40.0f * speedScale * moveDir * dt;
            int tileTop = level.tileKindAt(posX + 300.0f, posY);
            int tileBottom = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            if (tileTop >= MAX_STEP_HEIGHT || tileBottom >= MAX_STEP_HEIGHT) {
                posY = ((int)posY + 300) / 600 * 600;
            }
            tileBottom = level.tileKindAt(posX + 300.0f, posY + 600.0f);
            tileTop = level.tileKindAt(posX + 300.0f, posY);
            if (tileBottom < TILE_PIT && tileTop < TILE_PIT) {
                posY = ((int)posY + 300) / 600 * 600;
            }
        } else {
            posX += 80.0f * speedScale * moveDir * dt;
            // Horizontal collision samples the left edge (posX) and the right edge (posX + 600) at
            // heights 150 and 450 inside the cell. Any solid sample snaps to the nearest column.
            int tileLeftMid = level.tileKindAt(posX, posY + 150.0f);
            int tileLeftBot = level.tileKindAt(posX, posY + 450.0f);
            if (tileLeftMid >= MAX_STEP_HEIGHT || tileLeftBot >= MAX_STEP_HEIGHT) {
                posX = ((int)posX + 300) / 600 * 600;
            }
            int tileRightMid = level.tileKindAt(posX + 600.0f, posY + 150.0f);
            int tileRightBot = level.tileKindAt(posX + 600.0f, posY + 450.0f);
            if (tileRightMid >= MAX_STEP_HEIGHT || tileRightBot >= MAX_STEP_HEIGHT) {
                posX = ((int)posX + 300) / 600 * 600;
            }
        }

        // 离开脚下的易碎格时使其碎裂
        int moveX = (int)(oldX + 300.0f);
        int moveY = (int)(oldY + 900.0f);
        int tileX = moveX / 600;
        int tileY = moveY / 600;
        int currentTileX = (int)(posX + 300.0f) / 600;
        // The bounds check keeps the tileGrid writes below inside the grid.
        if (tileX >= 0 && tileX < level.gridWidth && tileY >= 0 && tileY < level.gridHeight) {
            int footTile = level.tileKindAt(moveX, moveY);
            if (footTile == TILE_ICE && currentTileX != tileX) {
                level.sound.playSound(level.sound.iceSound, 0.99f);
                // Ice cracks first. A second step-off from the cracked tile is handled by the
                // TRIGGER branch, which clears it.
                level.tileGrid[tileY][tileX] = CELL_MARK_C;
                for (int i = 0; i < 8; i++) {
                    level.fragments.emit(tileX * 600, tileY * 600, CELL_MARK_B, false);
                }
            } else if (footTile == TILE_TRIGGER && currentTileX != tileX) {
                level.sound.playSound(level.sound.iceSound, 0.99f);
                level.tileGrid[tileY][tileX] = CELL_EMPTY;
                for (int i = 0; i < 8; i++) {
                    level.fragments.emit(tileX * 600, tileY * 600, CELL_MARK_C, true);
                }
            } else if (footTile == TILE_GATE && currentTileX != tileX) {
                level.sound.playSound(level.sound.logSound, 0.99f);
                level.tileGrid[tileY][tileX] = CELL_EMPTY;
                for (int i = 0; i < 8; i++) {
                    level.fragments.emit(tileX * 600, tileY * 600, CELL_MARK_E, true);
                }
            }
        }

        // 传送
        int oldTileX = (int)(oldX + 300.0f) / 600;
        int oldTileY = (int)(oldY + 300.0f) / 600;
        int newTileY = (int)(posY + 300.0f) / 600;
        if (currentTileX >= 0 && currentTileX < level.gridWidth && newTileY >= 0 && newTileY < level.gridHeight) {
            char gridVal = level.tileGrid[newTileY][currentTileX];
            // Warps only when the driller has just entered a new cell. After a jump, the next
            // frame starts and ends in the target cell, so it does not bounce straight back.
            if (gridVal == CELL_MARK_I && (currentTileX != oldTileX || newTileY != oldTileY)) {
                level.sound.playSound(level.sound.teleportSound, 0.99f);
                // Scans cells in reading order (left to right, then the next row, wrapping to row
                // 0) for the next WARP_FORWARD cell. The start cell is itself WARP_FORWARD, so the
                // loop always ends. With only one such cell, the driller lands back where it was.
                do {
                    ++currentTileX;
                    if (currentTileX >= level.gridWidth) {
                        ++newTileY;
                        currentTileX = 0;
                    }
                    if (newTileY >= level.gridHeight) {
                        newTileY = 0;
                    }
                } while (level.tileGrid[newTileY][currentTileX] != CELL_MARK_I);
                posX = currentTileX * 600;
                posY = newTileY * 600;
                oldX = posX;
                oldY = posY;
                level.centerCameraOnPlayer();
            } else if (gridVal == CELL_MARK_J && (currentTileX != oldTileX || newTileY != oldTileY)) {
                level.sound.playSound(level.sound.teleportSound, 0.99f);
                do {
                    --currentTileX;
                    if (currentTileX < 0) {
                        currentTileX = level.gridWidth - 1;
                        --newTileY;
                    }
                    if (newTileY < 0) {
                        newTileY = level.gridHeight - 1;
                    }
                } while (level.tileGrid[newTileY][currentTileX] != CELL_MARK_J);
                posX = currentTileX * 600;
                posY = newTileY * 600;
                oldX = posX;
                oldY = posY;
                level.centerCameraOnPlayer();
            }
        }
    }

    /**
     * 收集道具 - 检测玩家与掉落物、钻石的碰撞
     */
    public void collectItems(LevelState level) {
        if (state == 0) {
            DropPool drops = level.items;
            int floorTile = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            if (floorTile == TILE_WALL || floorTile == TILE_BRIDGE) {
                int col = ((int)posX + 300) / 600;
                int row = ((int)posY + 300) / 600;
                if (col >= 0 && col < level.gridWidth && row >= 0 && row < level.gridHeight) {
                    level.sound.playSound(level.sound.nutPickupSound, 0.99f);
                    nuts++;
                    if (floorTile == TILE_WALL) {
                        level.tileGrid[row][col] = CELL_EMPTY;
                    } else {
                        // A gem on a bar leaves the bar behind, so the driller keeps hanging.
                        level.tileGrid[row][col] = CELL_MARK_A;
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
                level.player.state = 2;
            }
        }
    }

    /**
     * 挖掘 - 处理挖掘输入与进度
     */
    public void drill(LevelState level, TouchState touch, float dt) {
        if (mode == 0 || mode == 1) {
            if (drills > 0 && touch.dragEnded && touch.tapAllowed) {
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
            // Dust is emitted only while the fragments' emit timer has run out, which keeps
            // mining particles throttled.
            if (level.fragments.count <= 0.0f) {
                for (int i = 0; i < 2; i++) {
                    level.fragments.emit(targetCol * 600, targetRow * 600, targetTile, false);
                }
            }
            breakTimer -= dt;
            if (breakTimer <= 0.0f) {
                mode -= 5;
                int pt = TILE_KIND_BY_CODE[targetTile];
                if (pt == TILE_TRAP || pt == TILE_PORTAL) {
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
     * 放置炸弹
     */
    public void placeBomb(LevelState level, TouchState touch, float dt) {
        if ((mode == 0 || mode == 1) && charges > 0) {
            // Subtracting posX after adding cameraX compares the tap in world units with the
            // driller. The tap must fall within 300 units on each axis.
            if (touch.dragEnded && Math.abs(touch.posX - posX + level.cameraX) < 300.0f &&
                    Math.abs(touch.posY - posY + level.cameraY) < 300.0f) {
                int col = (int)(posX + 300.0f) / 600;
                int row = (int)(posY + 300.0f) / 600;
                // The charge is spent before hintAt is consulted, whatever it returns. The sound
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
     * 死亡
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
     * 受伤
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
     * 检测碰撞 - 与敌人和环境障碍物的碰撞
     */
    public void checkCollisions(LevelState level) {
        if (state == 0) {
            int floorTile = level.tileKindAt(posX + 300.0f, posY + 300.0f);
            // Being crushed by a solid cell or reaching water kills even during invincibility. The
            // water test fires when the driller's centre (posY + 300) reaches waterLevel.
            if ((floorTile >= MAX_STEP_HEIGHT && floorTile < TILE_WATER) ||
                    (level.lava.scrolling && posY >= level.lava.scrollY - 300.0f)) {
                die(level);
            } else if (invincibleTimer <= 0.0f) {
                for (int i = 0; i < level.moles.size(); i++) {
                    // Every entry in level.entities must be a Mole, or this cast throws.
                    Mole m = (Mole)level.moles.get(i);
                    // Active moles (state 0) use a box widened by their sprite size. State 2 uses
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
                // The hazard box is 440 × 470 around the hazard's position.
                if (level.lava.strikePhase != 0 &&
                        Math.abs(level.player.posX - level.lava.strikeX) < 440.0f &&
                        Math.abs(level.player.posY - level.lava.strikeY) < 470.0f) {
                    level.player.hurt(level);
                }
            }
        }
    }
}
