/*
 * Runs delayed explosions on the tile grid and the camera shake that follows them. addCell queues
 * a cell with a 100-unit fuse. update, called with the frame's timeScale, counts the fuses down.
 * When a fuse expires, update calls die on the player if it is near, stuns nearby moles, and
 * clears a 5x5 block of tiles into fragments. It then frees the slot and calls trigger, which
 * starts a 40-unit shake and plays the boom sound. The same update call then jitters the camera
 * while the shake lasts.
 */
package com.garnobex.drillmaster.game;

import com.garnobex.drillmaster.LevelState;

/**
 * Up to 16 pending fuses. A slot is free when its column is -1. The shake state runs separately from
 * the fuses.
 */
public class BombManager
{
    public boolean shaking;
    /**
     * World position of the latest blast, set by trigger.
     */
    public int blastX;
    public int blastY;
    /**
     * Counts down from 40 by timeScale; shaking ends once it reaches 0.
     */
    public float shakeTimer;

    // Fuses
    public int[] fuseCols;
    public int[] fuseRows;
    public float[] fuseTimes;

    public BombManager()
    {
        fuseCols = new int[16];
        fuseRows = new int[16];
        fuseTimes = new float[16];

        reset();
    }

    public void reset()
    {
        int j;

        for (j = 0; j < 16; j++)
        {
            fuseCols[j] = -1;
        }

        shakeTimer = 0;
        shaking = false;
    }

    public void update(LevelState gameState, float timeScale)
    {
        int j, worldX, worldY;

        int x, y;
        for (j = 0; j < 16; j++)
        {
            if (fuseCols[j] <= -1)
            {
                continue;
            }

            // A fuse set to 100 by addCell expires after 100 units of timeScale, for example 100
            // updates at timeScale 1.
            fuseTimes[j] -= timeScale;

            x = fuseCols[j];
            y = fuseRows[j];

            if (fuseTimes[j] <= 0)
            {
                // Cells are 600 world units apart, so column 3, row 2 becomes (1800, 1200). The
                // 1600 tests below are strict and per axis, so the hit area is a square reaching
                // just under 2.7 cells each way.
                worldX = x * 600;
                worldY = y * 600;

                if (Math.abs(gameState.player.posX - worldX) < 1600)
                {
                    if (Math.abs(gameState.player.posY - worldY) < 1600)
                    {
                        gameState.player.die(gameState);
                    }
                }

                for (int i = 0; i < gameState.moles.size(); i++)
                {
                    // Only moles in state 0 are switched to state 1 with timer 20.
                    Mole enemy = gameState.moles.get(i);

                    if (enemy.state == 0)
                    {
                        if (Math.abs(enemy.posX - worldX) < 1600)
                        {
                            if (Math.abs(enemy.posY - worldY) < 1600)
                            {
                                enemy.state = 1;
                                enemy.timer = 20;
                            }
                        }
                    }
                }

                // 5x5 area clipped to the grid. Each non-empty tile emits 8 burst fragments
                // before being cleared.
                for (int row = y - 2; row <= y + 2; row++)
                {
                    if (row < 0 || row >= gameState.gridHeight)
                    {
                        continue;
                    }

                    // A 5x5 blast area
                    for (int col = x - 2; col <= x + 2; col++)
                    {
                        if (col < 0 || col >= gameState.gridWidth)
                        {
                            continue;
                        }

                        if (gameState.tileGrid[row][col] != LevelState.CELL_EMPTY)
                        {
                            for (int i = 0; i < 8; i++)
                            {
                                gameState.fragments.emit(col * 600, row * 600, gameState.tileGrid[row][col],
                                        true);
                            }

                            // Burn it up
                            gameState.tileGrid[row][col] = LevelState.CELL_EMPTY;
                        }
                    }
                }

                // Freed before trigger so addCell can queue the slot and this cell again.
                fuseCols[j] = -1;

                trigger(gameState, worldX, worldY);
            }
        }

        // Runs after the fuse loop, so a blast in this update already moves the camera in this
        // update.
        if (shaking)
        {
            // Shake is ±80 scaled by shakeTimer/40, shrinking linearly from full strength to zero over
            // 40 time units.
            gameState.cameraX = (int)(gameState.cameraX + (Math.random() * 160 - 80) * (shakeTimer / 40f));
            gameState.cameraY = (int)(gameState.cameraY + (Math.random() * 160 - 80) * (shakeTimer / 40f));

            shakeTimer -= timeScale;

            if (shakeTimer <= 0)
            {
                shaking = false;
            }
        }
    }

    /**
     * Also callable without a fuse; calling it during a shake restarts the shake at full strength.
     */
    public void trigger(LevelState gameState, int x, int y)
    {
        blastX = x;
        blastY = y;

        shakeTimer = 40;
        shaking = true;

        gameState.sound.playSound(gameState.sound.boomSound, 0.99f);
    }

    /**
     * Returns false if the cell is already pending or all 16 slots are busy, and true once the
     * cell is queued.
     */
    public boolean addCell(int col, int row)
    {
        int j = 0;

        for (j = 0; j < 16; j++)
        {
            if (fuseCols[j] == col && fuseRows[j] == row)
            {
                return false;
            }
        }

        for (j = 0; j < 16; j++)
        {
            if (fuseCols[j] == -1)
            {
                fuseCols[j] = col;
                fuseRows[j] = row;
                fuseTimes[j] = 100;
                return true;
            }
        }

        return false;
    }
}
