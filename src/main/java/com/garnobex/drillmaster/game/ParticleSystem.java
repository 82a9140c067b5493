/*
 * Animates tile fragments. emit takes the first free slot, or overwrites a random slot when all
 * 128 are busy. spawn seeds a start point within 250 units of the origin, plus random speeds, a
 * random starting age and a random fragment size. update advances each live slot's age by
 * timeScale and recomputes its position from start, velocity and age. It frees the slot once the
 * fragment passes the bottom of the view.
 */
package com.garnobex.drillmaster.game;

import com.garnobex.drillmaster.LevelState;

/**
 * Fixed pool of 128 slots. A slot is free while its tileCode is CELL_EMPTY.
 */
public class ParticleSystem
{
    public int[] tileCode;
    public float[] x;
    public float[] y;
    public float[] startX;
    public float[] startY;
    public float[] velocityX;
    public float[] velocityY;
    public float[] age;
    public float[] apexAge;
    /**
     * Rises by one per spawn and falls by timeScale each update while above zero, so it can settle
     * slightly below zero.
     */
    public float recentSpawns;
    /**
     * Top-left offset of each fragment inside a 60-unit square, chosen so the fragment fits within
     * it.
     */
    public int[] srcX;
    public int[] srcY;
    public int[] fragWidth;
    public int[] fragHeight;

    public ParticleSystem()
    {
        x = new float[128];
        y = new float[128];
        startX = new float[128];
        startY = new float[128];
        age = new float[128];
        velocityX = new float[128];
        velocityY = new float[128];
        apexAge = new float[128];
        srcX = new int[128];
        srcY = new int[128];
        fragWidth = new int[128];
        fragHeight = new int[128];
        tileCode = new int[128];

        clear();
    }

    private void spawn(int i, int originX, int originY, int code, boolean burst)
    {
        if (i < 0 || i >= 128)
        {
            return;
        }

        recentSpawns++;
        tileCode[i] = code;

        // A random starting age of 0 to 5 spreads fragments along their arcs instead of starting
        // them together.
        age[i] = (float)(Math.random() * 5);
        startX[i] = (int)((Math.random() - 0.5) * 500) + originX;
        startY[i] = (int)((Math.random() - 0.5) * 500) + originY;
        // velocityY is 2.5 to 7.5, always positive, so y never falls below startY.
        velocityY[i] = (float)((Math.random() + 0.5) * 5);
        apexAge[i] = (float)(Math.random() * 2);

        if (burst)
        {
            // Sideways speed is up to 10 either way plus a push away from the origin. A burst
            // fragment that starts 200 units to its right gets about 26.7 extra; a plain one gets
            // 20.
            velocityX[i] = (float)((Math.random() - 0.5) * 20) + (startX[i] - originX) * 0.1333f;
            // Burst fragments are 8 to 21 wide, plain ones 2 to 6, so 60 minus either stays
            // positive for the source offset below.
            fragWidth[i] = 8 + (int)(Math.random() * 14);
            fragHeight[i] = fragWidth[i];
        }
        else
        {
            velocityX[i] = (float)((Math.random() - 0.5) * 20) + (startX[i] - originX) * 0.1f;
            fragWidth[i] = 2 + (int)(Math.random() * 5);
            fragHeight[i] = fragWidth[i];
        }

        x[i] = startX[i];
        y[i] = startY[i];

        srcX[i] = (int)(Math.random() * (60 - fragWidth[i]));
        srcY[i] = (int)(Math.random() * (60 - fragHeight[i]));
    }

    public void clear()
    {
        int i;

        for (i = 0; i < 128; i++)
        {
            tileCode[i] = LevelState.CELL_EMPTY;
        }

        recentSpawns = 0;
    }

    public void emit(int originX, int originY, int code, boolean burst)
    {
        int i;
        int randomSlot;

        for (i = 0; i < 128; i++)
        {
            if (tileCode[i] == LevelState.CELL_EMPTY)
            {
                spawn(i, originX, originY, code, burst);
                return;
            }
        }

        // With every slot busy, a random slot from 0 to 127 is overwritten, so emit always spawns.
        randomSlot = (int)(Math.random() * 128);
        spawn(randomSlot, originX, originY, code, burst);
    }

    public void update(LevelState gameState)
    {
        int i;
        float timeScale = gameState.timeScale;

        if (recentSpawns > 0)
        {
            recentSpawns -= timeScale;
        }

        for (i = 0; i < 128; i++)
        {
            if (tileCode[i] == LevelState.CELL_EMPTY)
            {
                continue;
            }

            age[i] += timeScale;

            x[i] = startX[i] + velocityX[i] * age[i];
            // Parabola in age: y is lowest at age equal to apexAge and then grows again.
            y[i] = startY[i] + velocityY[i] * (age[i] - apexAge[i]) * (age[i] - apexAge[i]);

            // Example: velocityY 5, apexAge 1 and age 11 give y = startY + 500. The slot is freed
            // once y reaches the bottom edge of the view.
            if (y[i] >= gameState.viewHeight + gameState.cameraY)
            {
                tileCode[i] = LevelState.CELL_EMPTY;
            }
        }
    }
}
