package com.garnobex.drillmaster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garnobex.drillmaster.ads.AdManager;
import com.garnobex.drillmaster.ads.MoreGamesManager;
import com.garnobex.drillmaster.game.EffectTimers;

/**
 * Per-frame driver of the menu screens, levelStatus 100 and above. A negative status is the
 * screen's first frame, which GameLoopTask does not draw: the backdrop and the screen's own data
 * are loaded there and the status turns positive. Every later frame adds the screen's HitRegions
 * (MenuDrawer draws each one by id at its stored centre), hit-tests the touch and takes the back
 * key as back.
 */
public class ScreenUpdater {
    // Screens that back returns to, the latest last. 1 stands for the level that was running.
    private int[] backStack = new int[16];
    private int backCount = 0;
    // The screen handled by the last call, or 1 after a level was started from here. A first
    // frame of the same screen is a reload after leaving and returning to the app.
    private int shown = 0;
    // The screen this class switched to itself; any other new screen came from the ads strip.
    private int opened = 0;

    // The free "watch a video" offer has no service in the code; it opens this link.
    private static final String VIDEO_URL = "https://www.youtube.com/results?search_query=drill+master";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public void updateScreen(Main main, Context context, LevelState state, GameResources res, TouchState touch) {
        // GameLoopTask draws nothing while exploding and finished are both set.
        state.exploding = false;
        grantOffer(context, state, res);
        if (state.levelStatus < 0) {
            enterScreen(context, state, res, touch, -state.levelStatus);
            return;
        }

        int status = state.levelStatus;
        shown = status;
        HitRegions regions = state.regions;
        SoundManager sound = state.sound;
        EffectTimers inventory = state.inventory;
        int centerX = state.viewWidth / 2;
        int centerY = state.viewHeight / 2;
        int quarterX = state.viewWidth / 4;
        int threeQuarterX = state.viewWidth * 3 / 4;
        boolean back = touch.prevBackPressed;
        int hit;
        if (status == 101) {
            // Main menu: the menu boy and the brick column take the left part, so the buttons sit
            // on the right. The word cells of menufont are 270, 318 and 174 wide.
            regions.addRegion(4, threeQuarterX, centerY - 250, 1080, 330);
            regions.addRegion(5, threeQuarterX, centerY + 500, 1350, 290);
            regions.addRegion(7, threeQuarterX, centerY + 1100, 1590, 290);
            regions.addRegion(9, threeQuarterX, centerY + 1700, 870, 290);
            hit = regions.hitTest(touch);
            drillBricks(state);
            if (hit == 4) {
                sound.playClick();
                show(state, touch, 103);
            } else if (hit == 5) {
                sound.playClick();
                show(state, touch, 121);
            } else if (hit == 7) {
                sound.playClick();
                open(state, touch, 105);
            } else if (hit == 9 || back) {
                sound.playClick();
                res.saveSettings(context);
                res.saveProgress(context);
                // Main.startLoop finishes instead of restarting while pathBudget is 101, and
                // GameTicker runs nothing meanwhile.
                state.pathBudget = 101;
                main.exit();
            }
        } else if (status == 103) {
            regions.addDefaultRegion(state);
            hit = regions.hitTest(touch);
            // tapping stays set until the finger leaves a 250 box around the press; after that
            // deltaY is the movement since the last frame.
            if (touch.state != 0 && !touch.tapping) {
                state.hitCount += touch.deltaY;
            }
            clampScroll(state);
            if (hit == 1 || back) {
                sound.playClick();
                show(state, touch, 101);
            } else if (hit == 0 && touch.state == 1 && touch.tapping) {
                pickLevel(state, touch);
            }
        } else if (status == 108) {
            NumberView view = state.gameView;
            regions.addDefaultRegion(state);
            if (view.levelPreview != null) {
                // The same size MenuDrawer gives the thumbnail: half size, at most 2400 high.
                float size = 0.5F;
                if (view.levelPreview.getHeight() * 60 / state.tileSize * size > 2400) {
                    size = 2400F / view.levelPreview.getHeight() * state.tileSize / 60;
                }
                regions.addRegion(19, quarterX, centerY - 200, (int)(size * view.levelPreview.getWidth() * 30 / state.tileSize), (int)(size * view.levelPreview.getHeight() * 30 / state.tileSize));
            }
            // Two rows of three 90x78 frames under "IMPROVEMENTS"; 40 + n is slot n.
            for (int slot = 0; slot < 6; ++slot) {
                regions.addRegion(40 + slot, threeQuarterX + (slot % 3 - 1) * 1000, centerY - 300 + slot / 3 * 900, 450, 390);
            }
            regions.addRegion(21, quarterX, centerY + 1450, 1440, 420);
            regions.addRegion(20, threeQuarterX, centerY + 1450, 1440, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                show(state, touch, 103);
            } else if (hit == 19) {
                sound.playClick();
                open(state, touch, 109);
            } else if (hit >= 40 && hit <= 45) {
                // A slot toggles only while an improvement of its kind is owned.
                if (inventory.improvements[hit - 40] > 0) {
                    sound.playClick();
                    inventory.armed[hit - 40] = !inventory.armed[hit - 40];
                } else {
                    sound.playNoSound();
                }
            } else if (hit == 20) {
                sound.playClick();
                // The controls are chosen once, before the first level is played.
                if (state.controls == 0) {
                    open(state, touch, 126);
                } else {
                    play(context, state, res, touch);
                }
            } else if (hit == 21) {
                sound.playClick();
                open(state, touch, 110);
            }
        } else if (status == 109) {
            // The enlarged preview: a tap anywhere, id 1 or back closes it.
            regions.addDefaultRegion(state);
            hit = regions.hitTest(touch);
            if (hit == 1 || back || touch.state == 1) {
                sound.playClick();
                goBack(state, touch, 108);
            }
        } else if (status == 110) {
            // Shop: the owned counts are drawn at the top and "YOUR n" at the bottom left. Slot
            // n is id 50 + n, priced at EffectTimers.durations[n].
            regions.addDefaultRegion(state);
            for (int slot = 0; slot < 6; ++slot) {
                regions.addRegion(50 + slot, centerX + (slot % 3 - 1) * 2100, centerY - 450 + slot / 3 * 950, 960, 420);
            }
            regions.addRegion(60, centerX + 1800, centerY + 1520, 1560, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, 108);
            } else if (hit >= 50 && hit <= 55) {
                int slot = hit - 50;
                // Dynamite (slot 5) is sold once basic level 5, where it is introduced, is open.
                if (slot == 5 && state.basicStars[4] < 0) {
                    sound.playNoSound();
                    open(state, touch, 127);
                } else if (inventory.nuts < EffectTimers.durations[slot]) {
                    sound.playNoSound();
                    open(state, touch, 111);
                } else {
                    inventory.nuts -= EffectTimers.durations[slot];
                    ++inventory.improvements[slot];
                    res.saveSettings(context);
                    sound.playSound(sound.shopSound, 0.99F);
                }
            } else if (hit == 60) {
                sound.playClick();
                // The free offers while one is left, else straight to the paid packs.
                if (inventory.hasFreeOffers()) {
                    open(state, touch, 112);
                } else {
                    open(state, touch, 114);
                }
            }
        } else if (status == 111 || status == 112) {
            // "not enough golden nuts" / "GET MORE GOLDEN NUTS": FREE or PAID below the title.
            regions.addDefaultRegion(state);
            regions.addRegion(63, centerX - 1700, centerY + 500, 1440, 420);
            regions.addRegion(64, centerX + 1700, centerY + 500, 1440, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, status == 111 ? 110 : 101);
            } else if (hit == 63) {
                sound.playClick();
                open(state, touch, 113);
            } else if (hit == 64) {
                sound.playClick();
                open(state, touch, 114);
            }
        } else if (status == 113) {
            // Free offers under "YOU HAVE n". A row is faint, and does nothing, once it is taken.
            regions.addDefaultRegion(state);
            regions.addRegion(70, centerX, centerY - 500, 3000, 420);
            regions.addRegion(71, centerX, centerY + 450, 3000, 420);
            regions.addRegion(72, centerX, centerY + 1400, 3000, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, 112);
            } else if (hit == 70 && !inventory.videoTaken || hit == 71 && inventory.sharesLeft > 0) {
                sound.playClick();
                if (!AdManager.isNetworkAvailable(context)) {
                    networkError(state, touch, 115);
                } else if (hit == 70) {
                    if (startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_URL)))) {
                        inventory.startOffer(70, 0, 300);
                    }
                } else {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, "Drill Master " + STORE_URL + context.getPackageName());
                    if (startActivity(context, Intent.createChooser(send, null))) {
                        inventory.startOffer(71, 0, 300);
                    }
                }
            } else if (hit == 72 && !inventory.installTaken) {
                // Installing is offered through the more-games tiles (106).
                sound.playClick();
                open(state, touch, 106);
            } else if (hit >= 70 && hit <= 72) {
                sound.playNoSound();
            }
        } else if (status == 114) {
            // The packs are offered only while the billing service is connected; otherwise the
            // screen says "Cannot connect to market".
            regions.addDefaultRegion(state);
            if (state.resources != null && state.resources.pending) {
                regions.addRegion(80, centerX, centerY - 450, 3000, 420);
                regions.addRegion(81, centerX, centerY + 500, 3000, 420);
            }
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, 101);
            } else if ((hit == 80 || hit == 81) && !state.resources.hidden && state.resources.billing != null) {
                sound.playClick();
                // The "first" packs are never consumed, so they are restored on a new install;
                // they are bought while no purchase has turned the ads off yet.
                state.resources.billing.buy("com.garnobex.drillmaster.goldpack" + (hit == 80 ? 1 : 2) + (state.adManager.adsEnabled ? "first" : ""));
            }
        } else if (status >= 115 && status <= 117) {
            // Network error: back to the screen kept in networkErrorReturn.
            regions.addRegion(62, centerX, centerY + 700, 420, 420);
            hit = regions.hitTest(touch);
            if (hit == 62 || back) {
                sound.playClick();
                int to = Math.abs(state.networkErrorReturn);
                if (to == 1) {
                    resume(state, touch);
                } else if (to >= 100) {
                    show(state, touch, to);
                } else {
                    show(state, touch, 101);
                }
            }
        } else if (status == 120 || status == 121) {
            // Settings: 120 was opened from the paused level, 121 from the main menu.
            regions.addDefaultRegion(state);
            regions.addRegion(30, centerX, centerY - 300, 3000, 420);
            regions.addRegion(31, centerX, centerY + 700, 3000, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                if (status == 120) {
                    resume(state, touch);
                } else {
                    show(state, touch, 101);
                }
            } else if (hit == 30) {
                sound.playClick();
                open(state, touch, status + 2);
            } else if (hit == 31) {
                sound.playClick();
                open(state, touch, status + 4);
            }
        } else if (status == 122 || status == 123) {
            regions.addDefaultRegion(state);
            regions.addRegion(32, centerX, centerY - 1000, 3000, 420);
            regions.addRegion(33, centerX, centerY, 3000, 420);
            regions.addRegion(34, centerX, centerY + 1000, 3000, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, status - 2);
            } else if (hit == 32) {
                sound.playClick();
                // The pool exists only while sound is on.
                sound.soundEnabled = !sound.soundEnabled;
                if (sound.soundEnabled) {
                    sound.initSoundPool(context);
                } else {
                    sound.releaseSoundPool();
                }
                res.saveSettings(context);
            } else if (hit == 33) {
                sound.playClick();
                // stopMusic does nothing once music is disabled, so it runs first.
                if (sound.musicEnabled) {
                    sound.stopMusic();
                    sound.musicEnabled = false;
                } else {
                    sound.musicEnabled = true;
                    sound.playMusic(context, state.musicTrack, true);
                }
                res.saveSettings(context);
            } else if (hit == 34) {
                sound.playClick();
                state.languageId = (state.languageId + 1) % LevelState.LANGUAGE_NAMES.length;
                res.saveSettings(context);
            }
        } else if (status >= 124 && status <= 126) {
            // Controls: 124 from 120, 125 from 121 (both drawn 250 lower), 126 the first choice
            // before a level. The demo figure runs on elapsed, in 3-tick phases up to about 55.
            int rowY = status == 126 ? centerY : centerY + 250;
            state.elapsed += state.timeScale;
            if (state.elapsed >= 180.0F) {
                state.elapsed -= 180.0F;
            }
            regions.addDefaultRegion(state);
            regions.addRegion(35, centerX - 1700, rowY - 500, 1560, 420);
            regions.addRegion(36, centerX - 1700, rowY + 500, 1560, 420);
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, status == 124 ? 120 : status == 125 ? 121 : 108);
            } else if (hit == 35 || hit == 36) {
                sound.playClick();
                state.controls = hit == 35 ? 1 : 2;
                state.elapsed = 0.0F;
                res.saveSettings(context);
                if (status == 126) {
                    play(context, state, res, touch);
                }
            }
        } else if (status >= 127 && status <= 129) {
            // Notes: dynamite not yet (from the shop), improvements explained (level info), pro
            // levels opened (level select or level info). 128 has five lines of text.
            regions.addRegion(62, centerX, status == 128 ? centerY + 1550 : centerY + 700, 420, 420);
            hit = regions.hitTest(touch);
            if (hit == 62 || back) {
                sound.playClick();
                goBack(state, touch, status == 127 ? 110 : status == 128 ? 108 : 103);
            }
        } else if (status == 130) {
            // Rate prompt: the two answers below "PLEASE RATE IT".
            regions.addRegion(65, centerX - 1700, centerY + 1000, 1440, 420);
            regions.addRegion(66, centerX + 1700, centerY + 1000, 1440, 420);
            hit = regions.hitTest(touch);
            if (hit == 65) {
                sound.playClick();
                startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                show(state, touch, 101);
            } else if (hit == 66 || back) {
                sound.playClick();
                show(state, touch, 101);
            }
        } else if (status == 105 || status == 106) {
            // More games: up to four tiles in a row under "WE RECOMMEND", 105 from the main menu,
            // 106 from the install offer.
            MoreGamesManager games = state.adManager.moreGames;
            int tiles = 0;
            regions.addDefaultRegion(state);
            if (games != null && games.list != null) {
                tiles = Math.min(games.list.size(), Math.min(games.tileCount, 4));
            }
            for (int tile = 0; tile < tiles; ++tile) {
                regions.addRegion(90 + tile, state.viewWidth * (tile * 2 + 1) / (tiles * 2), centerY, Math.min(state.viewWidth / (tiles * 2) - 100, 1500), 1000);
            }
            hit = regions.hitTest(touch);
            if (hit == 1 || back) {
                sound.playClick();
                goBack(state, touch, status == 105 ? 101 : 113);
            } else if (hit >= 90 && hit <= 93) {
                sound.playClick();
                int index = hit == 90 ? games.firstIndex : hit == 91 ? games.secondIndex : hit == 92 ? games.thirdIndex : games.fourthIndex;
                if (!AdManager.isNetworkAvailable(context)) {
                    networkError(state, touch, 116);
                } else if (startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(games.list.get(index).url)))) {
                    if (status == 106 && !inventory.installTaken) {
                        inventory.startOffer(72, 0, 400);
                    }
                }
            }
        } else {
            // No screen of this class has this status.
            show(state, touch, 101);
        }
    }

    /**
     * First frame of a screen: backdrop and screen data, then the positive status. It also runs
     * again when the app comes back (GameStateUpdater.updateLogoAndLoading restarts the status
     * negative), after the bitmaps were freed.
     */
    private void enterScreen(Context context, LevelState state, GameResources res, TouchState touch, int status) {
        boolean again = status == shown;
        // The ads strip opens 112 and 114 from any screen or from the level; back returns there,
        // except from a screen that 112 or 114 itself leads to.
        if (status != opened && !again && (status == 112 && (shown < 112 || shown > 117) && shown != 106 || status == 114 && (shown < 115 || shown > 117))) {
            push(shown);
        }
        int previous = shown;
        opened = 0;
        if (status == 101 || status == 103 || status == 108 || status == 120 || status == 121 || status == 130) {
            backCount = 0;
        }
        shown = status;
        // A level's buttons lead to 101, 103 and 108: the menus play track 2 again, not ducked.
        if (previous == 1 && (status == 101 || status == 103 || status == 108)) {
            state.musicTrack = 2;
            state.sound.setMusicDucked(false);
            state.sound.playMusic(context, state.musicTrack, true);
        }

        // screenDrawables 0 and 1 are the menu backdrops: 0 for the screens drawn fitted, 1 for
        // those drawn with drawBackdrop (wide, moved with the level list's hitCount).
        if (status == 101 || status == 105 || status == 106 || status >= 120 && status <= 126 || status == 130) {
            res.loadScreen(context, 0);
        } else {
            res.loadScreen(context, 1);
        }

        if (status == 101) {
            // drawFragments draws the brick fragments relative to the camera.
            state.fragments.clear();
            state.cameraX = 0;
            state.cameraY = 0;
        } else if (status == 103) {
            clampScroll(state);
            // completeLevel sets proLevelsOpened when the pro levels open.
            if (state.proLevelsOpened) {
                state.proLevelsOpened = false;
                open(state, touch, 129);
                return;
            }
        } else if (status == 105 || status == 106) {
            MoreGamesManager games = state.adManager.moreGames;
            if (games != null && games.list != null && games.list.size() > 0) {
                // The same tiles again after a reload or a network error.
                if (!again && (previous < 115 || previous > 117)) {
                    games.randomize(context);
                }
                games.load(context, res, state);
            }
        } else if (status == 108 || status == 109) {
            NumberView view = state.gameView;
            if (status == 108 || view.levelPreview == null || view.levelPreview.isRecycled()) {
                if (view.levelPreview != null) {
                    view.levelPreview.recycle();
                }
                view.levelPreview = res.createLevelPreview(context, view, state.levelNumber, state.levelGroup);
            }
            if (status == 108) {
                // loadLevel spends one of each active improvement, so none stays active without
                // one left.
                boolean owned = false;
                for (int slot = 0; slot < 6; ++slot) {
                    if (state.inventory.improvements[slot] <= 0) {
                        state.inventory.armed[slot] = false;
                    } else {
                        owned = true;
                    }
                }
                if (state.proLevelsOpened) {
                    state.proLevelsOpened = false;
                    open(state, touch, 129);
                    return;
                }
                // The first time improvements are owned, 128 explains them.
                if (owned && !state.improvementsExplained) {
                    state.improvementsExplained = true;
                    res.saveSettings(context);
                    open(state, touch, 128);
                    return;
                }
            } else if (view.levelPreview == null) {
                goBack(state, touch, 108);
                return;
            }
        } else if (status >= 124 && status <= 126) {
            state.elapsed = 0.0F;
        } else if (!(status >= 110 && status <= 117 || status >= 120 && status <= 123 || status >= 127 && status <= 130)) {
            show(state, touch, 101);
            return;
        }
        state.setLevelStatus(touch, status);
    }

    /**
     * Main menu: the cameraless brick fragments that drawFragments shows. The menu boy drills (frame
     * x 294) in every third 40-tick window of animTimer, into the middle brick of the column at
     * 0.22 * viewWidth + 1730.
     */
    private void drillBricks(LevelState state) {
        state.cameraX = 0;
        state.cameraY = 0;
        if ((int)(state.animTimer / 40.0F) % 3 == 2 && state.fragments.recentSpawns <= 0.0F) {
            state.fragments.emit((int)(state.viewWidth * 0.22) + 1730 - 300, state.viewHeight / 2 + 400, LevelState.CELL_FIRST_BLOCK, false);
        }
        state.fragments.update(state);
    }

    /**
     * Level select: the buttons as ScreenPainter draws them, hitCount being the scroll. A tap must
     * start and end on the same button.
     */
    private void pickLevel(LevelState state, TouchState touch) {
        int centerX = state.viewWidth / 2;
        int basicRows = (state.basicLevelCount + 4) / 5;
        int group = -1;
        int level = 0;
        for (int n = 1; n <= state.trainingLevelCount; ++n) {
            if (onButton(touch, centerX + ((n - 1) * 2 - 3) * 650, state.hitCount + 1200)) {
                group = 0;
                level = n;
            }
        }
        for (int n = 1; n <= state.basicLevelCount; ++n) {
            if (onButton(touch, centerX + ((n - 1) % 5 - 2) * 1300, (n - 1) / 5 * 1300 + 2900 + state.hitCount)) {
                group = 1;
                level = n;
            }
        }
        for (int n = 1; n <= state.proLevelCount; ++n) {
            if (onButton(touch, centerX + ((n - 1) % 5 - 2) * 1300, (n - 1) / 5 * 1300 + 3300 + basicRows * 1300 + state.hitCount)) {
                group = 2;
                level = n;
            }
        }
        if (group >= 0) {
            byte stars = group == 0 ? state.trainingStars[level - 1] : group == 1 ? state.basicStars[level - 1] : state.proStars[level - 1];
            // Locked levels have a negative star count.
            if (stars < 0) {
                state.sound.playNoSound();
            } else {
                state.sound.playClick();
                state.levelGroup = group;
                state.levelNumber = level;
                state.shownLevelNumber = level;
                show(state, touch, 108);
            }
        }
    }

    private boolean onButton(TouchState touch, int x, int y) {
        return Math.abs(touch.posX - x) < 600 && Math.abs(touch.posY - y) < 600 && Math.abs(touch.prevDownX - x) < 600 && Math.abs(touch.prevDownY - y) < 600;
    }

    /**
     * hitCount runs from 0 (top) down to where the last pro row, its stars and a margin end at the
     * bottom of the view.
     */
    private void clampScroll(LevelState state) {
        int rows = (state.basicLevelCount + 4) / 5 + (state.proLevelCount + 4) / 5;
        int lowest = state.viewHeight - (3300 + (rows - 1) * 1300 + 800);
        if (state.hitCount < lowest) {
            state.hitCount = lowest;
        }
        if (state.hitCount > 0) {
            state.hitCount = 0;
        }
    }

    /**
     * START: the level file levels/<group>/<n>.lvl, then status -1. The improvements armed here
     * were spent by loadLevel.
     */
    private void play(Context context, LevelState state, GameResources res, TouchState touch) {
        res.loadLevel(context, state.levelNumber, state.levelGroup);
        state.inventory.disarmImprovements();
        backCount = 0;
        shown = 1;
        state.setLevelStatus(touch, -1);
    }

    /**
     * Back to the running level; GameStateUpdater reloads its backdrop at -1. A level that was
     * being played comes back paused (mode 5), as after a reload.
     */
    private void resume(LevelState state, TouchState touch) {
        if (state.mode == 0) {
            state.mode = 5;
            state.regions.pressedId = 0;
            state.sound.setMusicDucked(true);
        }
        backCount = 0;
        shown = 1;
        state.setLevelStatus(touch, -1);
    }

    /**
     * Every free offer is recorded with EffectTimers.startOffer when its app is left; Main.onResume
     * stamps resumedAt, so a later stamp means the player came back. Each offer pays once (the
     * share offer sharesLeft times).
     */
    private void grantOffer(Context context, LevelState state, GameResources res) {
        EffectTimers inventory = state.inventory;
        if (inventory.offerId != 0 && inventory.resumedAt >= inventory.startedAt + inventory.offerDelay) {
            if (inventory.offerId == 70 && !inventory.videoTaken || inventory.offerId == 71 && inventory.sharesLeft > 0 || inventory.offerId == 72 && !inventory.installTaken) {
                if (inventory.offerId == 70) {
                    inventory.videoTaken = true;
                } else if (inventory.offerId == 71) {
                    --inventory.sharesLeft;
                } else {
                    inventory.installTaken = true;
                }
                inventory.nuts += inventory.offerReward;
                // GameTicker plays the nuts sound for it.
                state.resources.purchased = true;
                res.saveSettings(context);
            }
            inventory.offerId = 0;
        }
    }

    private void networkError(LevelState state, TouchState touch, int status) {
        state.sound.playNoSound();
        state.networkErrorReturn = shown;
        show(state, touch, status);
    }

    /**
     * This runs on the game-loop Timer thread; Main is an Activity, so it can start activities
     * from here. Returns false when nothing was started.
     */
    private boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void show(LevelState state, TouchState touch, int status) {
        opened = status;
        state.setLevelStatus(touch, -status);
    }

    private void open(LevelState state, TouchState touch, int status) {
        push(shown);
        show(state, touch, status);
    }

    private void goBack(LevelState state, TouchState touch, int otherwise) {
        int to = 0;
        if (backCount > 0) {
            to = backStack[--backCount];
        }
        if (to == 0) {
            to = otherwise;
        }
        if (to == 1) {
            resume(state, touch);
        } else {
            show(state, touch, to);
        }
    }

    private void push(int status) {
        // A full stack drops its oldest entry.
        if (backCount == backStack.length) {
            System.arraycopy(backStack, 1, backStack, 0, backCount - 1);
            --backCount;
        }
        backStack[backCount++] = status;
    }
}
