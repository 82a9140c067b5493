package com.garnobex.drillmaster.game;

import com.garnobex.drillmaster.LevelState;

/**
 * 64 dug brick slots, free when the column is -1. Java fills columns with 0, so reset must run before
 * add or tick.
 */
public class ScorePopups
{
    public float[] timers;
    public int[] columns;
    public int[] rows;
    public char[] tileCodes;
    public int[] breakDelays;

    /**
     * Indexed directly by the tile code, so codes must be below 10.
     */
    public static final int[] regrowTimes = { -1, -1, -1, 100, 0, 0, 100, 0, 0, 0 };

    public ScorePopups()
    {
        timers = new float[64];
        columns = new int[64];
        rows = new int[64];
        tileCodes = new char[64];
        breakDelays = new int[64];
    }

    /**
     * Takes a tile kind. Example: powerScale 2 gives 15 for strong bricks, 10 otherwise.
     */
    public int delayFor(int kind, Driller drill)
    {
        int j;

        if (kind == LevelState.TILE_RENEWING_STRONG_BRICK || kind == LevelState.TILE_STRONG_BRICK)
        {
            j = (int)(30.0f / drill.powerScale);
        }
        else
        {
            j = (int)(20.0f / drill.powerScale);
        }

        return j;
    }

    public void reset()
    {
        int i;

        for (i = 0; i < 64; i++)
        {
            columns[i] = -1;
        }
    }

    public void add(int col, int row, char tileCode, Driller drill)
    {
        int i;

        // With all 64 slots in use, the brick is not recorded.
        for (i = 0; i < 64; i++)
        {
            if (columns[i] == -1)
            {
                columns[i] = col;
                rows[i] = row;
                tileCodes[i] = tileCode;
                breakDelays[i] = delayFor(LevelState.TILE_KIND_BY_CODE[tileCodes[i]], drill);
                // The timer starts at minus the delay and counts up, and the tile clears at 0.
                timers[i] = -breakDelays[i];
                return;
            }
        }
    }

    public void tick(LevelState gameState, float timeScale)
    {
        int i;
        int tileType;

        for (i = 0; i < 64; i++)
        {
            if (columns[i] <= -1)
            {
                continue;
            }

            tileType = LevelState.TILE_KIND_BY_CODE[tileCodes[i]];

            timers[i]+= timeScale;

            // Non-renewing bricks are cleared for good and their slot is freed.
            if (tileType == LevelState.TILE_STRONG_BRICK || tileType == LevelState.TILE_WEAK_BRICK)
            {
                if (timers[i] >= 0)
                {
                    gameState.tileGrid[rows[i]][columns[i]] = LevelState.CELL_EMPTY;
                    columns[i] = -1;
                }
            }
            else
            {
                // Other tiles: empty from 0, CELL_DUG from regrowTime - 10, and the code is
                // put back at regrowTime. With regrowTime 100: empty until 89, reappearing 90 to 99,
                // restored at 100.
                if (timers[i] >= (regrowTimes[tileCodes[i]] - 10))
                {
                    gameState.tileGrid[rows[i]][columns[i]] = LevelState.CELL_DUG;

                    if (timers[i] >= regrowTimes[tileCodes[i]])
                    {
                        gameState.tileGrid[rows[i]][columns[i]] = tileCodes[i];
                        columns[i] = -1;
                    }
                }
                else
                {
                    if (timers[i] >= 0)
                    {
                        gameState.tileGrid[rows[i]][columns[i]] = LevelState.CELL_EMPTY;
                    }
                }
            }
        }
    }
}
