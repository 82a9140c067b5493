/*
 * Holds the shared state of one game session: the level as character codes in tileGrid, the camera
 * and view sizes, level progress and star arrays, and the managers updated each frame. Cell codes
 * become tile kinds through TILE_KIND_BY_CODE, and the movement rules compare those kinds against
 * MIN_SOLID_KIND and MIN_GROUND_KIND. findPath runs a breadth-first search that uses markGrid and
 * the two frontier lists as scratch, overwriting them on each call. World coordinates use 600
 * units per cell; updateScreenMetrics converts screen pixels into that space, and the clamp
 * methods keep the camera over the grid. completeLevel records stars, saves and switches to mode
 * 2.
 */
package com.garnobex.drillmaster;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.garnobex.drillmaster.ads.AdManager;
import com.garnobex.drillmaster.game.BombManager;
import com.garnobex.drillmaster.game.Driller;
import com.garnobex.drillmaster.game.DropPool;
import com.garnobex.drillmaster.game.EffectTimers;
import com.garnobex.drillmaster.game.LevelScroll;
import com.garnobex.drillmaster.game.Mole;
import com.garnobex.drillmaster.game.ParticleSystem;
import com.garnobex.drillmaster.game.PurchaseManager;
import com.garnobex.drillmaster.game.ScorePopups;

import java.util.ArrayList;

public class LevelState {
    public PurchaseManager resources;
    public int languageId;
    public SoundManager sound;
    public NumberView gameView;
    public AdManager adManager;
    public ScorePopups dugBricks;
    public ParticleSystem fragments;
    /**
     * This is pixels per 60 world units, picked from the display's shorter side, so one 600-unit
     * cell is drawn 10 * tileSize pixels wide.
     */
    public int tileSize;
    public int densityDpi;
    public int zoomLevel;
    /**
     * View size in world units: width from the longer screen side, height from the shorter.
     */
    public int viewWidth;
    public int viewHeight;
    public DropPool items;
    public LevelScroll lava;
    public EffectTimers inventory;
    public BombManager bombs;
    public int gridHeight;
    public int gridWidth;
    /**
     * Cell codes indexed [y][x], sized for 32 rows of 256 cells; only the first gridHeight rows
     * and gridWidth columns are read.
     */
    public char[][] tileGrid;
    public int spawnDelay = 2;
    public int startX;
    public int startY;
    /**
     * findPath scratch per cell: 0 unvisited, 1 to 4 the move that entered the cell, 5 the start,
     * 6 a cell held by another mole.
     */
    public char[][] markGrid;
    /**
     * There are two lists, each with an x array and a y array of 128 entries, so one search layer
     * holds at most 128 cells. frontierSize holds their lengths.
     */
    public int[][][] frontier;
    public int[] frontierSize;
    public int rateCounter;
    public int[] routeTime;
    /**
     * updateLogoAndLoading reads this as a phase: 1 or -1 for the logo, 2 or -2 for loading, and 3
     * after either. The constructor's 100 matches neither.
     */
    public int pathBudget;
    public ArrayList<Mole> moles;
    public Driller player;
    public int cameraX;
    public int cameraY;
    public int levelStatus;
    public int levelBackdrop;
    public boolean proLevelsOpened;
    /**
     * Screen within a running level: 0 play, 1 camera fly-over, 2 after completeLevel, and 3 to 7
     * overlay screens handled in updateFrame.
     */
    public int mode;
    public boolean exploding;
    public int frameStep;
    public int musicTrack;
    public int shownLevelNumber;
    public int levelNumber;
    public int levelGroup;
    public int trainingLevelCount;
    public int basicLevelCount;
    public int proLevelCount;
    public byte[] trainingStars;
    public byte[] basicStars;
    public byte[] proStars;
    public boolean finished;
    public HitRegions regions;
    public int hitCount;
    public float elapsed;
    public float segmentTime;
    public float segmentDuration;
    public int screenMaxSide;
    public int screenMinSide;
    public boolean soundMuted;
    public int controls;
    public float timeScale;
    public float prevTimeScale1;
    public float prevTimeScale2;
    public float prevTimeScale3;
    public float prevTimeScale4;
    public float baseDuration;
    public float durationA;
    public float durationB;
    public float durationC;
    public float animTimer;
    public int frameCount;
    /**
     * Six route points for the mode 1 fly-over, giving five segments, each from point i to point i
     * + 1.
     */
    public int[] routeX;
    public int[] routeY;
    public int routeIndex;
    public float logoTimer;
    public ButtonSpawner overlayButtons;
    public boolean improvementsExplained;
    public boolean wonFlag;
    public int networkErrorReturn;
    public int spareValue;
    public boolean restartRequested;
    public boolean metricsLocked;

    public LevelState(Context activity, SoundManager sound, NumberView gameView, AdManager adManager, PurchaseManager resources) {
        this.adManager = adManager;
        this.gameView = gameView;
        this.sound = sound;
        this.resources = resources;
        this.frameStep = 1;
        this.proLevelsOpened = false;
        this.wonFlag = false;
        this.improvementsExplained = false;
        this.soundMuted = false;
        this.musicTrack = 2;
        this.levelBackdrop = -1;
        this.startX = 0;
        this.startY = 0;
        this.hitCount = 0;
        this.controls = 0;
        this.languageId = -1;
        this.elapsed = 0.0F;
        this.timeScale = 1.0F;
        this.prevTimeScale1 = 1.0F;
        this.prevTimeScale2 = 1.0F;
        this.prevTimeScale3 = 1.0F;
        this.prevTimeScale4 = 1.0F;
        this.baseDuration = 60.0F;
        this.durationA = this.baseDuration;
        this.durationB = this.baseDuration;
        this.durationC = this.baseDuration;
        this.animTimer = 0.0F;
        this.frameCount = 0;
        this.exploding = false;
        this.finished = false;
        this.levelGroup = 0;
        this.levelNumber = 0;
        // These arrays bound the level number per group. completeLevel writes entry levelNumber,
        // so levelNumber may reach at most 4, 15 and 20.
        this.trainingStars = new byte[5];
        this.basicStars = new byte[16];
        this.proStars = new byte[21];
        this.routeX = new int[6];
        this.routeY = new int[6];
        this.routeTime = new int[6];
        this.tileGrid = new char[32][256];
        this.markGrid = new char[32][256];
        this.frontier = new int[2][2][128];
        this.frontierSize = new int[2];
        this.dugBricks = new ScorePopups();
        this.fragments = new ParticleSystem();
        this.items = new DropPool();
        this.lava = new LevelScroll();
        this.inventory = new EffectTimers();
        this.bombs = new BombManager();
        this.pathBudget = 100;
        this.levelStatus = 0;
        // metricsLocked is cleared before updateScreenMetrics runs, so tileSize is set before the
        // view sizes are divided by it.
        this.metricsLocked = false;
        this.regions = new HitRegions();
        this.overlayButtons = new ButtonSpawner();
        // The Context must be an Activity, because it is cast here to read the display size.
        Activity hostActivity = (Activity) activity;
        int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = hostActivity.getWindowManager().getDefaultDisplay().getHeight();
        this.updateScreenMetrics(activity, width, height);
    }

    /**
     * Records the move that reached a cell and appends the cell to frontier list listIndex. There
     * is no duplicate check here, so callers mark only cells whose mark is still 0.
     */
    private void markCell(char dir, int x, int y, int listIndex) {
        this.markGrid[y][x] = dir;
        // The new cell goes at index frontierSize, so each list must stay within its 128 entries
        // per layer.
        int idx = this.frontierSize[listIndex];
        this.frontier[listIndex][0][idx] = x;
        this.frontier[listIndex][1][idx] = y;
        ++this.frontierSize[listIndex];
    }

    public float alignToGrid(float x) {
        // Rounds down to the start of the 600-unit cell: 1250 gives 1200. The int cast truncates
        // toward zero, so -100 gives 0.
        return 600 * ((int)x / 600);
    }

    public int tileKindAt(float x, float y) {
        int cellX = (int)x / 600;
        int cellY = (int)y / 600;
        // The explicit x < 0 and y < 0 tests matter because integer division truncates toward
        // zero: x = -100 would otherwise read column 0. Anything outside the grid reads as
        // TILE_BLOCKED.
        return !(x < 0.0F) && cellX >= 0 && cellX < this.gridWidth ? (!(y < 0.0F) && cellY >= 0 && cellY < this.gridHeight ? TILE_KIND_BY_CODE[this.tileGrid[cellY][cellX]] : TILE_BLOCKED) : TILE_BLOCKED;
    }

    /**
     * Limits x to the range from -300 to gridWidth * 600 - viewWidth - 300. For example, gridWidth
     * 20 and viewWidth 7200 allow x from -300 to 12000 - 7200 - 300 = 4500.
     */
    public int clampCameraX(int x) {
        if (x < -300) {
            x = -300;
        }

        if (x > this.gridWidth * 600 - this.viewWidth - 300) {
            x = this.gridWidth * 600 - this.viewWidth - 300;
        }

        // a level narrower than the view is centred
        if (this.gridWidth * 600 <= this.viewWidth) {
            // Example: gridWidth 10 and viewWidth 7200 give (6000 - 7200) / 2 - 300 = -900, which
            // replaces both limits above.
            x = (this.gridWidth * 600 - this.viewWidth) / 2 - 300;
        }

        return x;
    }

    public int tileKindAtCell(int cellX, int cellY) {
        // Cells outside the grid read as TILE_BLOCKED, which is at least MIN_GROUND_KIND, so
        // findPath treats the space under the bottom row as ground.
        return cellX >= 0 && cellX < this.gridWidth && cellY >= 0 && cellY < this.gridHeight ? TILE_KIND_BY_CODE[this.tileGrid[cellY][cellX]] : TILE_BLOCKED;
    }

    public void centerCameraOnPlayer() {
        // The player is placed at the view centre before clamping, so near an edge the player sits
        // off centre.
        this.cameraX = (int)this.player.posX - this.viewWidth / 2;
        this.cameraY = (int)this.player.posY - this.viewHeight / 2;
        this.cameraX = this.clampCameraX(this.cameraX);
        this.cameraY = this.clampCameraY(this.cameraY);
    }

    public void detectLanguage(Context activity) {
        try {
            // Only a languageId still at -1 is set, so an earlier value is kept. The locale codes
            // ru, uk and be get 1, the second entry of LANGUAGE_NAMES; every other code gets 0.
            if (this.languageId == -1) {
                String lang = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                if (lang.equals("ru") || lang.equals("uk") || lang.equals("be")) {
                    this.languageId = 1;
                } else {
                    this.languageId = 0;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the locale falls back to 0.
            this.languageId = 0;
        }
    }

    /**
     * wa and ha are the caller's window sizes, while tileSize comes from the display's own
     * metrics. While metricsLocked is set, tileSize and gameView.scale keep their previous
     * values.
     */
    public void updateScreenMetrics(Context activity, int wa, int ha) {
        DisplayMetrics mm = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(mm);
        this.densityDpi = mm.densityDpi;
        // ha becomes the longer side, wa the shorter one
        if (wa >= ha) {
            int tmp = ha;
            ha = wa;
            wa = tmp;
        }

        this.screenMaxSide = ha;
        this.screenMinSide = wa;
        if (!this.metricsLocked) {
            int heightPixels = mm.heightPixels;
            int minSide = mm.widthPixels;
            if (minSide >= heightPixels) {
                minSide = heightPixels;
            }

            // These thresholds apply to the display's shorter side; for example, 1080 pixels falls
            // in the band up to 1120 and gives tileSize 10.
            if (minSide < 292) {
                this.tileSize = 3;
            } else if (minSide < 440) {
                this.tileSize = 4;
            } else if (minSide < 590) {
                this.tileSize = 6;
            } else if (minSide < 900) {
                this.tileSize = 8;
            } else if (minSide <= 1120) {
                this.tileSize = 10;
            } else {
                this.tileSize = 12;
            }

            this.gameView.scale = this.tileSize;
        }

        // A 1920 by 1080 window with tileSize 10 gives viewWidth 1920 * 60 / 10 = 11520 and
        // viewHeight 6480, so zoomLevel becomes 4.
        this.viewWidth = ha * 60 / this.tileSize;
        this.viewHeight = wa * 60 / this.tileSize;
        if (this.viewWidth < 6400) {
            this.zoomLevel = 0;
        } else if (this.viewWidth < 7200) {
            this.zoomLevel = 1;
        } else if (this.viewWidth < 7790) {
            this.zoomLevel = 2;
        } else if (this.viewWidth < 8540) {
            this.zoomLevel = 3;
        } else {
            this.zoomLevel = 4;
        }

    }

    /**
     * Besides storing the status, this sets restartRequested and clears the back press, the touch
     * state and the pressed region, so the input that caused the change is not handled again. The
     * TouchState may be null.
     */
    public void setLevelStatus(TouchState state, int levelId) {
        this.levelStatus = levelId;
        this.restartRequested = true;
        if (state != null) {
            state.prevBackPressed = false;
            state.state = 0;
        }

        this.regions.pressedId = 0;
    }

    // Breadth-first search over the grid; the moves of the found path are written to outPath.
    public boolean findPath(int fromX, int fromY, int toX, int toY, int maxSteps, char[] outPath, int moleIndex, boolean chooseEasier) {
        // With lava scrolling, downward moves start only in rows above scrollY / 600 - 1. For
        // example, scrollY 6000 gives 9, so row 8 may still step down into row 9. Otherwise 65536
        // sets no limit.
        int scrollTopCell = 65536;
        if (this.lava.scrolling) {
            scrollTopCell = (int)this.lava.scrollY / 600 - 1;
        }

        int x;
        int y;
        // markGrid is cleared on every call, so marks from an earlier search never leak into this
        // one.
        for(y = 0; y < this.gridHeight; ++y) {
            for(x = 0; x < this.gridWidth; ++x) {
                this.markGrid[y][x] = 0;
            }
        }

        // outPath[0] = 0 means no moves. outPath needs at least two entries and room for the
        // longest path plus its terminating 0.
        outPath[0] = 0;
        outPath[1] = 0;
        int dx;
        // A negative moleIndex skips all mole checks.
        if (moleIndex >= 0) {
            // cells taken by the other moles are blocked
            for(int index = 0; index < this.moles.size(); ++index) {
                Mole e = this.moles.get(index);
                if (index != moleIndex) {
                    // The column is truncated and both it and the next column are marked, covering
                    // a mole standing between two cells; the row is rounded.
                    x = (int)e.posX / 600;
                    dx = ((int)e.posY + 300) / 600;
                    if (dx >= 0 && dx < this.gridHeight) {
                        if (x >= 0 && x < this.gridWidth) {
                            this.markGrid[dx][x] = 6;
                        }

                        if (x >= 0 && x < this.gridWidth - 1) {
                            this.markGrid[dx][x + 1] = 6;
                        }
                    }

                    // If an earlier mole in the list covers the start cell by the same two-column
                    // rule, this mole gets no path and false is returned. A later mole does not
                    // stop the search.
                    if (x == fromX || x + 1 == fromX) {
                        if (dx == fromY && index < moleIndex) {
                            outPath[0] = 0;
                            return false;
                        }
                    }
                }
            }
        }

        // The search starts with list 0 holding only the start cell, marked 5.
        this.frontierSize[0] = 0;
        this.markCell((char)5, fromX, fromY, 0);
        int logSize = this.frontierSize[0];
        int logRead = 0;

        // x counts the layers processed. The loop stops after maxSteps layers or at an empty
        // layer, and logRead swaps between the two lists.
        for(x = 0; x < maxSteps && logSize > 0; logSize = this.frontierSize[logRead]) {
            ++x;
            this.frontierSize[1 - logRead] = 0;

            for(dx = 0; dx < logSize; ++dx) {
                int cx = this.frontier[logRead][0][dx];
                y = this.frontier[logRead][1][dx];
                if (cx == toX && y == toY) {
                    // A target found in layer x lies x - 1 moves away, so the moves fill
                    // outPath[0] to outPath[x - 2] and outPath[x - 1] is the terminator. For
                    // example, a neighbouring target is found at x = 2: one move goes into
                    // outPath[0] and outPath[1] is 0. A start equal to the target gives an empty
                    // path.
                    int mark = x - 2;
                    outPath[mark + 1] = 0;

                    // walk back to the start along the marks
                    while (cx != fromX || y != fromY) {
                        // Each mark is the move that entered the cell, so stepping back goes the
                        // opposite way: mark 2 (moved right) leads back to cx - 1. The move codes
                        // are 1 left, 2 right, 3 up and 4 down.
                        if (cx > 0 && this.markGrid[y][cx] == 2) {
                            outPath[mark--] = 2;
                            --cx;
                        } else if (cx < this.gridWidth - 1 && this.markGrid[y][cx] == 1) {
                            outPath[mark--] = 1;
                            ++cx;
                        } else if (y > 0 && this.markGrid[y][cx] == 4) {
                            outPath[mark--] = 4;
                            --y;
                        } else if (y < this.gridHeight - 1 && this.markGrid[y][cx] == 3) {
                            outPath[mark--] = 3;
                            ++y;
                        }
                    }

                    return true;
                }

                int kindHere = this.tileKindAtCell(cx, y);
                int kindLeft = this.tileKindAtCell(cx - 1, y);
                int kindRight = this.tileKindAtCell(cx + 1, y);
                int kindUp = this.tileKindAtCell(cx, y - 1);
                int kindDown = this.tileKindAtCell(cx, y + 1);
                int dir;
                // chooseEasier keeps dir at 0, so sideways moves are queued after vertical ones.
                // Otherwise a coin flip sets the order, which decides which of several equally
                // short paths is kept, since the first mark on a cell wins.
                if (chooseEasier) {
                    dir = 0;
                } else {
                    dir = (int)(Math.random() * 2.0);
                }

                if (dir == 1) {
                    // A sideways step needs a target kind below MIN_SOLID_KIND plus support.
                    // Support is ground below (kind >= MIN_GROUND_KIND, hidden holes excluded with
                    // chooseEasier) or standing in a ladder, bar or bar-nut cell. These conditions
                    // must stay identical to the copy in the dir == 0 branch.
                    if (cx > 0 && this.markGrid[y][cx - 1] == 0 && kindLeft < MIN_SOLID_KIND && (kindDown >= MIN_GROUND_KIND && (kindDown != TILE_HIDDEN_HOLE || !chooseEasier) || kindHere == TILE_LADDER || kindHere == TILE_BAR || kindHere == TILE_BAR_NUT)) {
                        this.markCell((char)1, cx - 1, y, 1 - logRead);
                    }

                    if (cx < this.gridWidth - 1 && this.markGrid[y][cx + 1] == 0 && kindRight < MIN_SOLID_KIND && (kindDown >= MIN_GROUND_KIND && (kindDown != TILE_HIDDEN_HOLE || !chooseEasier) || kindHere == TILE_LADDER || kindHere == TILE_BAR || kindHere == TILE_BAR_NUT)) {
                        this.markCell((char)2, cx + 1, y, 1 - logRead);
                    }
                }

                // Upward steps are possible only out of TILE_LADDER cells.
                if (y > 0 && this.markGrid[y - 1][cx] == 0 && kindUp < MIN_SOLID_KIND && kindHere == TILE_LADDER) {
                    this.markCell((char)3, cx, y - 1, 1 - logRead);
                }

                // Downward steps need no support. With chooseEasier, a hidden hole below is also
                // entered.
                if (y < this.gridHeight - 1 && y < scrollTopCell && this.markGrid[y + 1][cx] == 0 && (kindDown < MIN_SOLID_KIND || chooseEasier && kindDown == TILE_HIDDEN_HOLE)) {
                    this.markCell((char)4, cx, y + 1, 1 - logRead);
                }

                if (dir == 0) {
                    if (cx > 0 && this.markGrid[y][cx - 1] == 0 && kindLeft < MIN_SOLID_KIND && (kindDown >= MIN_GROUND_KIND && (kindDown != TILE_HIDDEN_HOLE || !chooseEasier) || kindHere == TILE_LADDER || kindHere == TILE_BAR || kindHere == TILE_BAR_NUT)) {
                        this.markCell((char)1, cx - 1, y, 1 - logRead);
                    }

                    if (cx < this.gridWidth - 1 && this.markGrid[y][cx + 1] == 0 && kindRight < MIN_SOLID_KIND && (kindDown >= MIN_GROUND_KIND && (kindDown != TILE_HIDDEN_HOLE || !chooseEasier) || kindHere == TILE_LADDER || kindHere == TILE_BAR || kindHere == TILE_BAR_NUT)) {
                        this.markCell((char)2, cx + 1, y, 1 - logRead);
                    }
                }
            }

            logRead = 1 - logRead;
        }

        // This is reached when the target is not found within maxSteps layers or the cells run
        // out. outPath stays empty and true is still returned, so false comes only from the mole
        // check above.
        outPath[0] = 0;
        return true;
    }

    /**
     * Records the result for the current group and level, then saves. Returns true when
     * levelNumber has reached the group's last level. levelNumber must be at least 1, since entry
     * levelNumber - 1 is written.
     */
    public boolean completeLevel(GameResources loader, Context activity) {
        // level starts at levelNumber. Only the branch matching levelGroup runs, because the group
        // does not change inside this method.
        int level = this.levelNumber;
        boolean won = false;
        if (this.levelGroup == 0) {
            // Group 0 overwrites its entry and resets the next level's entry to 0. Groups 1 and 2
            // keep the best stars and raise a negative next entry to 0. stars is stored
            // as a byte, so it must stay within -128..127.
            this.trainingStars[level - 1] = (byte)this.player.stars;
            this.trainingStars[level] = 0;
            // Example: with trainingLevelCount 4, finishing level 4 returns true and level 3 does
            // not.
            if (this.levelNumber >= this.trainingLevelCount) {
                won = true;
                // Finishing group 0 sets basicStars[0] to 0 if it was -1.
                if (this.basicStars[0] == -1) {
                    this.basicStars[0] = 0;
                }
            } else {
                ++level;
            }
        }

        if (this.levelGroup == 1) {
            // The better result is kept: stored 2 and new 3 stores 3, while stored 3 and new 1
            // keeps 3.
            if (this.basicStars[level - 1] < this.player.stars) {
                this.basicStars[level - 1] = (byte)this.player.stars;
            }

            if (this.basicStars[level] < 0) {
                this.basicStars[level] = 0;
            }

            // Playing level 8 of group 1 sets proStars[0] to 0 if it is negative, and sets
            // proLevelsOpened.
            if (level == 8 && this.proStars[0] < 0) {
                this.proStars[0] = 0;
                this.proLevelsOpened = true;
            }

            // Here won matches updateFrame's last-level test for mode 2, so levelNumber 15 with
            // basicLevelCount 15 returns true.
            if (this.levelNumber < this.basicLevelCount) {
                ++level;
            } else {
                won = true;
            }
        }

        if (this.levelGroup == 2) {
            if (this.proStars[level - 1] < (byte)this.player.stars) {
                this.proStars[level - 1] = (byte)this.player.stars;
            }

            if (this.proStars[level] < 0) {
                this.proStars[level] = 0;
            }

            if (this.levelNumber < this.proLevelCount) {
                ++level;
            } else {
                won = true;
            }
        }

        // The nuts grow by stars times nuts collected; e.g. 3 and 12 add 36.
        this.inventory.nuts += this.player.stars * this.player.nuts;
        // Both settings and progress are saved on every completion, before this method returns.
        loader.saveSettings(activity);
        // GameStateUpdater handles mode 2, where the buttons advance to the next level or restart.
        this.mode = 2;
        this.regions.pressedId = 0;
        loader.saveProgress(activity);
        this.sound.setMusicDucked(true);
        return won;
    }

    /**
     * There is no centring here. When the level is shorter than the view, the upper limit falls
     * below -300 and wins because it is applied second: gridHeight 5 and viewHeight 4000 give 3000
     * - 4000 - 300 = -1300.
     */
    public int clampCameraY(int y) {
        if (y < -300) {
            y = -300;
        }

        if (y > this.gridHeight * 600 - this.viewHeight - 300) {
            y = this.gridHeight * 600 - this.viewHeight - 300;
        }

        return y;
    }

    /**
     * Indexed by languageId, which detectLanguage sets to 0 or 1.
     */
    public static final String[] LANGUAGE_NAMES = new String[]{"ENGLISH", "РУССКИЙ"};
    public static int TILE_EMPTY = 0;
    public static int TILE_NUT;
    public static int TILE_TELEPORT;
    public static int TILE_TELEPORT_BACK;
    public static int MAX_OPEN_KIND;
    public static int TILE_BAR;
    public static int TILE_BAR_NUT;
    public static int MIN_GROUND_KIND;
    public static int TILE_LADDER;
    public static int TILE_MOLE;
    public static int MIN_SOLID_KIND;
    public static int TILE_RENEWING_STRONG_BRICK;
    public static int TILE_RENEWING_WEAK_BRICK;
    public static int TILE_STRONG_BRICK;
    public static int TILE_WEAK_BRICK;
    public static int TILE_MARK;
    public static int TILE_LOG;
    public static int TILE_ICE;
    public static int TILE_CRACKED_ICE;
    public static int TILE_DUG;
    public static int TILE_BLOCKED;
    public static int TILE_HIDDEN_HOLE;
    public static int[] TILE_KIND_BY_CODE;
    public static char CELL_EMPTY;
    public static char CELL_DUG;
    public static char CELL_MOLE;
    public static char CELL_FIRST_BLOCK;
    public static char CELL_BAR;
    public static char CELL_ICE;
    public static char CELL_CRACKED_ICE;
    public static char CELL_MARK_D;
    public static char CELL_LOG;
    public static char CELL_NUT;
    public static char CELL_BAR_NUT;
    public static char CELL_LAST_BLOCK;
    public static char CELL_TELEPORT;
    public static char CELL_TELEPORT_BACK;

    static {
        // findPath compares kind values by size. A cell below MIN_SOLID_KIND (20) can be entered,
        // and a kind of MIN_GROUND_KIND (15) or above counts as ground below. MIN_GROUND_KIND and
        // TILE_LADDER are both 15, and MIN_SOLID_KIND equals TILE_RENEWING_STRONG_BRICK.
        TILE_NUT = TILE_EMPTY + 1;
        TILE_TELEPORT = TILE_NUT + 1;
        TILE_TELEPORT_BACK = TILE_TELEPORT + 1;
        MAX_OPEN_KIND = 9;
        // TILE_BAR and TILE_BAR_NUT (10 and 11) can be entered but lie below MIN_GROUND_KIND, so
        // they give no support to a cell above them.
        TILE_BAR = 10;
        TILE_BAR_NUT = TILE_BAR + 1;
        MIN_GROUND_KIND = 15;
        TILE_LADDER = 15;
        TILE_MOLE = 19;
        // TILE_MOLE (19) is one below MIN_SOLID_KIND, so mole cells stay enterable, while each
        // brick kind from 20 upward blocks.
        MIN_SOLID_KIND = TILE_MOLE + 1;
        TILE_RENEWING_STRONG_BRICK = 20;
        TILE_RENEWING_WEAK_BRICK = TILE_RENEWING_STRONG_BRICK + 1;
        TILE_STRONG_BRICK = TILE_RENEWING_WEAK_BRICK + 1;
        TILE_WEAK_BRICK = TILE_STRONG_BRICK + 1;
        TILE_MARK = TILE_WEAK_BRICK + 1;
        TILE_LOG = TILE_MARK + 1;
        TILE_ICE = 27;
        TILE_CRACKED_ICE = TILE_ICE + 1;
        TILE_DUG = TILE_CRACKED_ICE + 1;
        // TILE_BLOCKED is what off-grid lookups return; at 30 it both blocks movement and counts
        // as ground below.
        TILE_BLOCKED = 30;
        // TILE_HIDDEN_HOLE (40) is above MIN_SOLID_KIND, so findPath treats it as solid ground
        // unless chooseEasier is set.
        TILE_HIDDEN_HOLE = 40;
        // tile kind for each map character code
        TILE_KIND_BY_CODE = new int[]{TILE_EMPTY, TILE_DUG, TILE_MOLE, TILE_RENEWING_STRONG_BRICK, TILE_STRONG_BRICK, TILE_BLOCKED, TILE_RENEWING_WEAK_BRICK, TILE_WEAK_BRICK, TILE_LADDER, TILE_BAR, TILE_ICE, TILE_CRACKED_ICE, TILE_MARK, TILE_LOG,
                TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY,
                TILE_HIDDEN_HOLE, TILE_HIDDEN_HOLE, TILE_EMPTY, TILE_HIDDEN_HOLE, TILE_HIDDEN_HOLE, TILE_EMPTY, TILE_BAR_NUT, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_NUT, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_TELEPORT, TILE_TELEPORT_BACK,
                TILE_EMPTY, TILE_EMPTY, TILE_EMPTY, TILE_EMPTY};
        // These are cell codes written into tileGrid. CELL_MOLE (2) maps to TILE_MOLE, and
        // GameStateUpdater uses it for temporary mole cells, clearing every CELL_MOLE cell each
        // frame.
        CELL_EMPTY = 0;
        // Each code indexes TILE_KIND_BY_CODE, which has 48 entries, so codes stored in tileGrid
        // must stay below 48. For example, CELL_DUG 1 gives TILE_DUG, CELL_BAR 9 gives TILE_BAR,
        // and CELL_NUT '&' (38) gives TILE_NUT.
        CELL_DUG = (char)(CELL_EMPTY + 1);
        CELL_MOLE = (char)(CELL_DUG + 1);
        // Codes from CELL_FIRST_BLOCK (3) to CELL_LAST_BLOCK (13) take table entries 3 to 13. Of
        // these, only 8 (TILE_LADDER) and 9 (TILE_BAR) can be entered.
        CELL_FIRST_BLOCK = (char)(CELL_MOLE + 1);
        CELL_BAR = 9;
        CELL_ICE = '\n';
        CELL_CRACKED_ICE = (char)(CELL_ICE + 1);
        CELL_MARK_D = (char)(CELL_CRACKED_ICE + 1);
        CELL_LOG = '\r';
        CELL_NUT = '&';
        CELL_BAR_NUT = '!';
        CELL_LAST_BLOCK = CELL_LOG;
        // CELL_TELEPORT is 42 and CELL_TELEPORT_BACK is 43, the two table entries mapped to
        // TILE_TELEPORT and TILE_TELEPORT_BACK.
        CELL_TELEPORT = '*';
        CELL_TELEPORT_BACK = (char)(CELL_TELEPORT + 1);
    }
}
