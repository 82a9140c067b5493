/*
 * Advances the game by one frame and runs the start-up logo and loading phases, with all progress
 * kept in the LevelState passed in. updateFrame branches first on levelStatus and then on
 * state.mode. The overlay modes pass a screen kind to overlayButtons.spawn and turn the returned
 * code into a mode change or a negative status through setLevelStatus. Mode 1 flies the camera
 * along the route arrays, and mode 0 steps the items, player, lava, moles and effects in a fixed
 * order. updateLogoAndLoading moves through the logo and loading phases keyed on pathBudget and
 * ends each one with pathBudget 3 and a new levelStatus.
 */
package com.garnobex.drillmaster;

import android.content.Context;

import com.garnobex.drillmaster.ads.AdManager;
import com.garnobex.drillmaster.game.Driller;
import com.garnobex.drillmaster.game.Mole;

/**
 * Per-frame driver. levelStatus 1 runs the level, with state.mode choosing the screen that handles
 * input; -1 loads the level's backdrop, levelBackdrop. updateLogoAndLoading runs the logo and
 * loading states before it.
 */
public class GameStateUpdater {
    /**
     * dt is the frame's time scale, so segmentTime, deathTimer and every update given dt advance
     * by it rather than by a fixed step.
     */
    public void updateFrame(Context activity, LevelState state, GameResources loader, SoundManager sound, TouchState input) {
        float dt = state.timeScale;
        Driller player = state.player;
        // The swipe origin is reset every frame to 1000 units from the left edge and 1000 units
        // above the bottom of the view, so it follows viewHeight after a resize.
        input.swipeBaseX = 1000;
        input.swipeBaseY = state.viewHeight - 1000;
        state.frameStep = 2;
        int act_result;
        // Any status other than 1 or -1 does no frame work beyond clearing exploding at the end.
        if (state.levelStatus != 1) {
            if (state.levelStatus == -1) {
                // setLevelStatus sets it to 1 first, so the screen is loaded only once.
                state.setLevelStatus(input, 1);
                loader.loadScreen(activity, state.levelBackdrop);
            }
        } else if (state.mode != 6 && state.mode != 7) {
            if (state.mode == 4) {
                // Mode 4 is opened from mode 0 once a dying player's deathTimer runs out. Result
                // 102 sets -108, the status mode 2 uses to start a level, and 103 or back sets
                // -103.
                act_result = state.overlayButtons.spawn(2, state, activity, input, sound, loader);
                // Codes come from overlayButtons.spawn. In modes 4, 2 and 3 the back key acts like
                // 103.
                if (act_result == 102) {
                    state.sound.playClick();
                    state.setLevelStatus(input, -108);
                } else if (act_result == 103 || input.prevBackPressed) {
                    state.sound.playClick();
                    state.setLevelStatus(input, -103);
                }
            } else {
                if (state.mode == 5) {
                    // Mode 5 is entered from mode 0 with music ducked. Only result 104 or back
                    // returns to play and undoes the ducking; 102, 107 and 103 leave through
                    // setLevelStatus.
                    act_result = state.overlayButtons.spawn(3, state, activity, input, sound, loader);
                    if (act_result == 102) {
                        state.sound.playClick();
                        state.setLevelStatus(input, -108);
                    } else if (act_result == 107) {
                        state.sound.playClick();
                        state.setLevelStatus(input, -120);
                    } else if (act_result == 103) {
                        state.sound.playClick();
                        state.setLevelStatus(input, -103);
                    } else if (act_result == 104 || input.prevBackPressed) {
                        state.sound.playClick();
                        state.mode = 0;
                        sound.setMusicDucked(false);
                    }
                } else if (state.mode == 2) {
                    // Mode 2 is set by LevelState.completeLevel. Because back is tested together
                    // with 103, back wins over a 102 result in the same frame.
                    act_result = state.overlayButtons.spawn(0, state, activity, input, sound, loader);
                    if (act_result == 101) {
                        state.sound.playClick();
                        // This is the same last-level test as completeLevel's result. The group's last
                        // level opens mode 3; any other advances levelNumber and restarts with -108.
                        if (state.levelGroup == 0 && state.levelNumber >= state.trainingLevelCount || state.levelGroup == 1 && state.levelNumber >= state.basicLevelCount || state.levelGroup == 2 && state.levelNumber >= state.proLevelCount) {
                            // Example: in group 1 with basicLevelCount 15, levelNumber 15 opens
                            // mode 3, while levelNumber 7 becomes 8 and restarts. pressedId is
                            // cleared so no press carries over to the new screen.
                            state.mode = 3;
                            state.regions.pressedId = 0;
                        } else {
                            ++state.levelNumber;
                            state.shownLevelNumber = state.levelNumber;
                            state.setLevelStatus(input, -108);
                        }
                    } else if (act_result == 103 || input.prevBackPressed) {
                        state.sound.playClick();
                        state.setLevelStatus(input, -103);
                    } else if (act_result == 102) {
                        state.sound.playClick();
                        state.setLevelStatus(input, -108);
                    }
                } else if (state.mode == 3) {
                    // Mode 3 offers only the exit: result 103 or back sets -103.
                    act_result = state.overlayButtons.spawn(1, state, activity, input, sound, loader);
                    if (act_result == 103 || input.prevBackPressed) {
                        state.sound.playClick();
                        state.setLevelStatus(input, -103);
                    }
                } else {
                    if (state.mode == 1) {
                        // camera fly-over; a tap or back skips to the last segment
                        if (input.prevBackPressed || input.state == 1) {
                            // Segment 4 starts from the current camera position, so a skip glides
                            // from wherever the camera is to the last route point instead of
                            // snapping.
                            if (state.routeIndex < 4) {
                                state.routeIndex = 4;
                                state.segmentTime = 0.0F;
                                state.routeX[state.routeIndex] = state.cameraX;
                                state.routeY[state.routeIndex] = state.cameraY;
                            }
                        }

                        state.segmentTime += dt;
                        if (state.routeIndex == 4) {
                            // Segments 0 and 2 scale with gridWidth, and 1 and 3 with gridHeight:
                            // 60 from 40 cells, 40 from 30, otherwise 30. For example, a
                            // 35-cell-wide grid gives segment 0 a duration of 40.
                            state.segmentDuration = 20.0F;
                        } else {
                            state.segmentDuration = 30.0F;
                            if (state.routeIndex != 0 && state.routeIndex != 2) {
                                if (state.routeIndex == 1 || state.routeIndex == 3) {
                                    if (state.gridHeight >= 40) {
                                        state.segmentDuration = 60.0F;
                                    } else if (state.gridHeight >= 30) {
                                        state.segmentDuration = 40.0F;
                                    }
                                }
                            } else if (state.gridWidth >= 40) {
                                state.segmentDuration = 60.0F;
                            } else if (state.gridWidth >= 30) {
                                state.segmentDuration = 40.0F;
                            }
                        }

                        // Endpoints are clamped each frame, so a route point beyond the level edge
                        // is reached at the edge. routeIndex is at most 4 here, so routeIndex + 1
                        // stays inside the six-entry route arrays.
                        int fromX = state.clampCameraX(state.routeX[state.routeIndex]);
                        int fromY = state.clampCameraY(state.routeY[state.routeIndex]);
                        int toX = state.clampCameraX(state.routeX[state.routeIndex + 1]);
                        int toY = state.clampCameraY(state.routeY[state.routeIndex + 1]);
                        // This is a linear blend by elapsed time. From 0 to 600 over a duration of
                        // 30, at segmentTime 15 the camera sits at (600 * 15 + 0 * 15) / 30 = 300.
                        state.cameraX = (int)(((float)toX * state.segmentTime + (float)fromX * (state.segmentDuration - state.segmentTime)) / state.segmentDuration);
                        state.cameraY = (int)(((float)toY * state.segmentTime + (float)fromY * (state.segmentDuration - state.segmentTime)) / state.segmentDuration);
                        // A segment also ends early when its clamped endpoints lie within one unit
                        // of each other, so a route point clamped onto the previous one is skipped
                        // rather than waited out.
                        if (state.segmentTime >= state.segmentDuration || Math.abs(fromX - toX) <= 1 && Math.abs(fromY - toY) <= 1) {
                            state.cameraX = toX;
                            state.cameraY = toY;
                            state.segmentTime = 0.0F;
                            ++state.routeIndex;
                            // After segment 4 ends, routeIndex is 5 and play begins in mode 0.
                            if (state.routeIndex >= 5) {
                                state.mode = 0;
                            }
                        }
                    } else if (state.mode == 0) {
                        // Region 2 is registered each frame before hitTest; a hit on it or a back
                        // press opens mode 5.
                        state.regions.addRegion(2, state.viewWidth - 300, 280, 305, 285);
                        act_result = state.regions.hitTest(input);
                        if (input.prevBackPressed || act_result == 2) {
                            state.sound.playClick();
                            sound.setMusicDucked(true);
                            state.mode = 5;
                            state.regions.pressedId = 0;
                            // The early return skips the rest of the frame, including the reset of
                            // exploding at the end.
                            return;
                        }

                        // idle moles temporarily occupy their cells
                        for(act_result = 0; act_result < state.moles.size(); ++act_result) {
                            Mole e = state.moles.get(act_result);
                            // The mole's cell is rounded to the nearest one, and only empty cells
                            // are taken. CELL_MOLE maps to TILE_MOLE, which findPath treats as
                            // passable ground. The sweep below clears every CELL_MOLE cell, so that
                            // code must never be a permanent level cell.
                            if (e.path[(int) e.progress] == 0 && e.state == 0) {
                                // Example: posX 1000 gives (1000 + 300) / 600 = cell 2.
                                int moleCellX = ((int)e.posX + 300) / 600;
                                int moleCellY = ((int)e.posY + 300) / 600;
                                if (moleCellX >= 0 && moleCellX < state.gridWidth && moleCellY >= 0 && moleCellY < state.gridHeight && state.tileGrid[moleCellY][moleCellX] == LevelState.CELL_EMPTY) {
                                    state.tileGrid[moleCellY][moleCellX] = LevelState.CELL_MOLE;
                                }
                            }
                        }

                        state.items.update(state, dt);
                        // State 0 is active play. State 1 counts deathTimer down and opens mode
                        // 4 at 0. States 2 and 3 run walkOut.
                        if (player.state == 0) {
                            player.update(state, input, dt);
                        } else if (player.state != 2 && player.state != 3) {
                            if (player.state == 1) {
                                player.deathTimer -= dt;
                                if (player.deathTimer <= 0.0F) {
                                    sound.setMusicDucked(true);
                                    state.mode = 4;
                                    state.regions.pressedId = 0;
                                }
                            }
                        } else {
                            player.walkOut(state, activity, loader);
                        }

                        // collectItems runs in every player state, but the camera follows the
                        // player only during active play.
                        player.collectItems(state);
                        if (player.state == 0) {
                            state.centerCameraOnPlayer();
                        }

                        if (state.lava.scrolling) {
                            // The shake adds a random offset of at most 14 units each way after
                            // centring, and it is not clamped again.
                            state.cameraX += (int)((Math.random() - 0.5) * 30.0);
                            state.cameraY += (int)((Math.random() - 0.5) * 30.0);
                        }

                        state.lava.update(state, activity, dt);

                        // Moles move after the player and lava and before the sweep below, so
                        // their updates still see the idle moles' CELL_MOLE cells.
                        for(act_result = 0; act_result < state.moles.size(); ++act_result) {
                            state.moles.get(act_result).update(state, act_result);
                        }

                        int col;
                        // act_result is reused here as the row counter.
                        for(act_result = 0; act_result < state.gridHeight; ++act_result) {
                            for(col = 0; col < state.gridWidth; ++col) {
                                if (state.tileGrid[act_result][col] == LevelState.CELL_MOLE) {
                                    state.tileGrid[act_result][col] = LevelState.CELL_EMPTY;
                                }
                            }
                        }

                        // These steps run only in active play and after the sweep, so collisions,
                        // drilling and bombs see tileGrid without the temporary mole cells.
                        if (player.state == 0) {
                            player.checkCollisions(state);
                            player.scanPockets(state);
                            player.drill(state, input, dt);
                            player.placeBomb(state, input, dt);
                            state.dugBricks.tick(state, dt);
                        }

                        state.fragments.update(state);
                    }
                }
            }
        } else {
            // Modes 6 and 7 share this branch: screen kind 5 for mode 7 and kind 4 for mode 6.
            // Result 105 or back returns to play, and mode 7 also puts the player back at startX,
            // startY.
            act_result = state.overlayButtons.spawn(state.mode == 7 ? 5 : 4, state, activity, input, sound, loader);
            if (input.prevBackPressed || act_result == 105) {
                state.sound.playClick();
                if (state.mode == 7) {
                    state.player.posX = state.startX;
                    state.player.posY = state.startY;
                }

                sound.setMusicDucked(false);
                state.mode = 0;
                return;
            }
        }

        // Every path reaches this except the two early returns above.
        state.exploding = false;
    }

    /**
     * pathBudget selects the phase: 2 or -2 for loading, 1 or -1 for the logo, and any other value
     * does nothing here. A negative value becomes positive on its first frame, so the one-time
     * setup runs once per phase.
     */
    public void updateLogoAndLoading(Context context, LevelState gameState, GameResources loader, TouchState touch) {
        if (gameState.pathBudget == 2 || gameState.pathBudget == -2) {
            gameState.exploding = false;
            if (gameState.pathBudget == -2) { // first change to loading state
                gameState.pathBudget = 2;
                loader.ready = false;
                loader.loadLoadingScreen(context);
                gameState.logoTimer = 0.0F;
                gameState.sound.playMusic(context, gameState.musicTrack, true);
            } else { // not first change to loading state
                // Loading is spread over frames. The first frame after the loading screen appears
                // loads sounds and bitmaps and sets ready. The next frame recycles the screen and
                // hands over.
                if (loader.ready) {
                    loader.recycleLoadingScreen();

                    gameState.restartRequested = true;
                    gameState.pathBudget = 3;
                    // A level that was running in mode 0 comes back in mode 5 with music ducked.
                    if (Math.abs(gameState.levelStatus) == 1 && gameState.mode == 0) {
                        gameState.mode = 5;
                        gameState.sound.setMusicDucked(true);
                    }
                    // The status is made negative, so levelStatus 1 becomes -1 and updateFrame
                    // reloads the backdrop before play continues.
                    gameState.setLevelStatus(touch, -Math.abs(gameState.levelStatus));
                } else {
                    gameState.sound.initSoundPool(context);
                    loader.loadBitmaps(context);
                    loader.onStart(context);
                    loader.ready = true;
                }
            }
        }

        else if (gameState.pathBudget == 1 || gameState.pathBudget == -1) {
            gameState.exploding = false;

            if (gameState.pathBudget == -1) {
                gameState.pathBudget = 1;
                gameState.logoTimer = 0.0F;
                loader.ready = false;
                loader.loadLogo(context);
            }

            if (gameState.pathBudget == 1) {
                gameState.logoTimer += gameState.timeScale;
                // The 30 check comes before the 60 check, so a time step that jumps straight past
                // 60 still loads bitmaps and sounds before the logo ends.
                if (!loader.ready && gameState.logoTimer >= 30.0F) {
                    loader.loadBitmaps(context);
                    loader.loadProgress(context);
                    loader.ready = true;
                    gameState.sound.initSoundPool(context);

                    gameState.adManager.showBanner(context, gameState);
                }

                if (gameState.logoTimer >= 60.0F) {
                    loader.recycleLogo();
                    gameState.restartRequested = true;

                    gameState.pathBudget = 3;

                    // rateCounter counts down one step per logo pass. Status -130 is set once, when it
                    // reaches 0 and a network is available, and -1 stops later passes. With no
                    // network it stays 0 and is tried again next time.
                    if (gameState.rateCounter >= 0) {

                        if (gameState.rateCounter > 0) {
                            gameState.rateCounter--;
                        }

                        if (gameState.rateCounter == 0 && AdManager.isNetworkAvailable(context)) {
                            gameState.setLevelStatus(touch, -130);
                            gameState.rateCounter = -1;
                        } else {
                            gameState.setLevelStatus(touch, -101);
                        }
                    } else {
                        // A negative rateCounter always leads to status -101.
                        gameState.setLevelStatus(touch, -101);
                    }
                    gameState.adManager.blackoutBackground();
                    gameState.sound.playMusic(context, gameState.musicTrack, true);
                }
            }
        }
    }
}
