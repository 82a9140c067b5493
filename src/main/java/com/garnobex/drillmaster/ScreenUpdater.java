package com.garnobex.drillmaster;
import android.content.Context;
public class ScreenUpdater {
    public void updateScreen(Main main, Context context, LevelState state, GameResources res, TouchState touch) {
        state.exploding = false;
        if (state.levelStatus < 0) state.startLevel(touch, -state.levelStatus);
    }
}
