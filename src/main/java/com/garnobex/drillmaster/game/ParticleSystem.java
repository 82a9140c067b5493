package com.garnobex.drillmaster.game;

import com.garnobex.drillmaster.LevelState;

/**
 * Fixed pool of 128 slots. A slot is free while its kind is TILE_EMPTY.
 */
public class ParticleSystem
{
    public int[] kind;
    public float[] x;
    public float[] y;
    public float[] startX;
    public float[] startY;
    public float[] velocityX;
    public float[] velocityY;
    public float[] age;
    public float[] lifetime;
    /**
     * Not a slot count: it goes up by one per spawn and down by timeScale per update, and can end
     * slightly below zero.
     */
    public float count;
    public int[] shakeX;
    public int[] shakeY;
    public int[] life;
    public int[] maxLife;

    public ParticleSystem()
    {
        x = new float[128];
        y = new float[128];
        startX = new float[128];
        startY = new float[128];
        age = new float[128];
        velocityX = new float[128];
        velocityY = new float[128];
        lifetime = new float[128];
        shakeX = new int[128];
        shakeY = new int[128];
        life = new int[128];
        maxLife = new int[128];
        kind = new int[128];

        clear();
    }

    private void spawn(int i, int tileX, int tileY, int tileType, boolean isCircular)
    {
        if (i < 0 || i >= 128)
        {
            return;
        }

        count++;
        kind[i] = tileType;

        age[i] = (float)(Math.random() * 5);
        // The start point is within about ±250 units of the tile on each axis.
        startX[i] = (int)((Math.random() - 0.5) * 500) + tileX;
        startY[i] = (int)((Math.random() - 0.5) * 500) + tileY;
        velocityY[i] = (float)((Math.random() + 0.5) * 5);
        lifetime[i] = (float)(Math.random() * 2);

        if (isCircular)
        {
            // Horizontal speed pushes outward in proportion to the offset: an offset of 200 adds
            // about 26.7 here and 20 in the plain branch, on top of ±10 jitter.
            velocityX[i] = (float)((Math.random() - 0.5) * 20) + (startX[i] - tileX) * 0.1333f;
            // Circular life is 8 to 21, plain life is 2 to 6, so 60 minus either stays positive
            // for the shake below.
            life[i] = 8 + (int)(Math.random() * 14);
            maxLife[i] = life[i];
        }
        else
        {
            velocityX[i] = (float)((Math.random() - 0.5) * 20) + (startX[i] - tileX) * 0.1f;
            life[i] = 2 + (int)(Math.random() * 5);
            maxLife[i] = life[i];
        }

        x[i] = (float) startX[i];
        y[i] = (float) startY[i];

        shakeX[i] = (int)(Math.random() * (60 - life[i]));
        shakeY[i] = (int)(Math.random() * (60 - maxLife[i]));
    }

    public void clear()
    {
        int i;

        for (i = 0; i < 128; i++)
        {
            kind[i] = LevelState.CELL_EMPTY;
        }

        count = 0;
    }

    public void emit(int tileX, int tileY, int tileType, boolean isCircular)
    {
        int i;
        int oldestSpot;

        for (i = 0; i < 128; i++)
        {
            if (kind[i] == LevelState.CELL_EMPTY)
            {
                spawn(i, tileX, tileY, tileType, isCircular);
                return;
            }
        }

        // When every slot is in use, a random slot is overwritten.
        oldestSpot = (int)(Math.random() * 128);
        spawn(oldestSpot, tileX, tileY, tileType, isCircular);
    }

    public void update(LevelState gameState)
    {
        int i;
        float timeScale = gameState.timeScale;

        if (count > 0)
        {
            count -= timeScale;
        }

        for (i = 0; i < 128; i++)
        {
            if (kind[i] == LevelState.CELL_EMPTY)
            {
                continue;
            }

            age[i] += timeScale;

            x[i] = startX[i] + velocityX[i] * age[i];
            // Parabola in age: y is lowest at age equal to lifetime and then grows again.
            y[i] = startY[i] + velocityY[i] * (age[i] - lifetime[i]) * (age[i] - lifetime[i]);

            // The only removal: a particle is freed once it passes the bottom of the view.
            if (y[i] >= gameState.viewHeight + gameState.cameraY)
            {
                kind[i] = LevelState.CELL_EMPTY;
            }
        }
    }
}
