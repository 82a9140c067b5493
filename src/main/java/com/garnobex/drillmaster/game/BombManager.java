package com.garnobex.drillmaster.game;

import com.garnobex.drillmaster.LevelState;

/**
 * Up to 16 pending fuses. A slot is free when its row is -1. The shake state runs separately from
 * the fuses.
 */
public class BombManager
{
    public boolean active;
    public int targetX;
    public int targetY;
    public float timer;

    // Fuses
    public int[] cellRows;
    public int[] cellCols;
    public float[] fuseTimes;

    public BombManager()
    {
        cellRows = new int[16];
        cellCols = new int[16];
        fuseTimes = new float[16];

        reset();
    }

    public void reset()
    {
        int j;

        for (j = 0; j < 16; j++)
        {
            cellRows[j] = -1;
        }

        timer = 0;
        active = false;
    }

    public void update(LevelState gameState, float timeScale)
    {
        int j, dx, dy;

        int x, y;
        for (j = 0; j < 16; j++)
        {
            if (cellRows[j] <= -1)
            {
                continue;
            }

            fuseTimes[j] -= timeScale;

            x = cellRows[j];
            y = cellCols[j];

            if (fuseTimes[j] <= 0)
            {
                // Grid coordinates times 600 give world units, so a reach of 1600 is a little
                // under three tiles.
                dx = gameState.tutorial.cellRows[j] * 600;
                dy = gameState.tutorial.cellCols[j] * 600;

                // The blast reach is a square: both axes must be within 1600.
                if (Math.abs(gameState.player.posX - dx) < 1600)
                {
                    if (Math.abs(gameState.player.posY - dy) < 1600)
                    {
                        gameState.player.die(gameState);
                    }
                }

                for (int i = 0; i < gameState.entities.size(); i++)
                {
                    // Every entity must be a Mole, or the cast throws. Only moles in state 0 are
                    // switched to state 1 with timer 20.
                    Mole enemy = (Mole) gameState.entities.get(i);

                    if (enemy.state == 0)
                    {
                        if (Math.abs(enemy.posX - dx) < 1600)
                        {
                            if (Math.abs(enemy.posY - dy) < 1600)
                            {
                                ((Mole) gameState.entities.get(i)).state = 1;
                                ((Mole) gameState.entities.get(i)).timer = 20;
                            }
                        }
                    }
                }

                // 5x5 area clipped to the grid. Each non-empty tile emits 8 circular particles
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
                                gameState.pathFinder.emit(col * 600, row * 600, gameState.tileGrid[row][col],
                                        true);
                            }

                            // Burn it up
                            gameState.tileGrid[row][col] = LevelState.CELL_EMPTY;
                        }
                    }
                }

                // The slot is freed before trigger, so addCell can reuse it right away.
                cellRows[j] = -1;

                trigger(gameState, dx, dy);
            }
        }

        if (active)
        {
            // Shake is ±80 scaled by timer/40, shrinking linearly from full strength to zero over
            // 40 time units.
            gameState.cameraX = (int)(gameState.cameraX + (Math.random() * 160 - 80) * (timer / 40f));
            gameState.cameraY = (int)(gameState.cameraY + (Math.random() * 160 - 80) * (timer / 40f));

            timer -= timeScale;

            if (timer <= 0)
            {
                active = false;
            }
        }
    }

    public void trigger(LevelState gameState, int x, int y)
    {
        targetX = x;
        targetY = y;

        // Restarts the shake at full strength even if one is still running.
        timer = 40;
        active = true;

        gameState.screen.playSound(gameState.screen.boomSound, 0.99f);
    }

    /**
     * Returns false for a cell already queued or when all 16 slots are taken.
     */
    public boolean addCell(int row, int col)
    {
        int j = 0;

        for (j = 0; j < 16; j++)
        {
            if (cellRows[j] == row && cellCols[j] == col)
            {
                return false;
            }
        }

        for (j = 0; j < 16; j++)
        {
            if (cellRows[j] == -1)
            {
                cellRows[j] = row;
                cellCols[j] = col;
                // Counts down by timeScale: about 100 updates at timeScale 1.
                fuseTimes[j] = 100;
                return true;
            }
        }

        return false;
    }
}
