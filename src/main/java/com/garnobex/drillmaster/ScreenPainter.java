/*
 * Draws the game's menu and overlay screens onto an Android Canvas, picking one screen per call
 * from state.levelStatus and using NumberView's helpers for bitmaps, icons, numbers and
 * two-language text. Most screens share one pattern: backdrop, dimming, then text placed at fixed
 * offsets from the view centre. The control-selection screen also runs drawFigure, a timed demo
 * driven by state.elapsed. The level-select screen builds three tile groups (training, basic, pro)
 * shifted vertically by state.hitCount. plainPaint, screenPaint and textPaint live on the
 * NumberView and are shared between screens, so each use sets the alpha or choice it needs right
 * before drawing.
 */
package com.garnobex.drillmaster;

import android.graphics.Canvas;
import android.util.FloatMath;
import com.garnobex.drillmaster.game.EffectTimers;

/**
 * Holds no fields; everything it draws comes from the LevelState and NumberView passed to
 * drawScreen.
 */
public class ScreenPainter {
    // Animated demo on the control selection screen: a figure walks a fixed path
    // while a cord is stretched from a start point to an end point.
    private void drawFigure(Canvas canvas, NumberView sprites, float elapsed, int baseX, int baseY) {
        // Start layout: the figure begins 700 left of the base point, and the cord starts 300
        // right of and 400 below it. Branches further down move these from their start values.
        int figureX = baseX - 700;
        int figureY = baseY;
        int cordX = baseX + 300;
        int cordTopY = baseY + 400;
        int frameCol = 3;
        int frameRow = 4;
        // One phase unit is three elapsed units, so elapsed 36 gives phase 12. The branches below
        // form a timeline from phase 10 to 55.
        float phase = elapsed / 3.0F;
        int cordBottomY;
        int cordEndX;
        // Below phase 10, and again from 55 on, the figure stays in its idle cell (column 3, row
        // 4) and the cord has zero length at its start.
        if (!(phase < 10.0F)) {
            if (phase < 20.0F) {
                // Walks right at 150 per phase unit, 1500 over ten units. At phase 12 the figure
                // is at baseX - 700 + 300.
                figureX = (int) (figureX + (phase - 10.0F) * 150.0F);
                frameRow = 0;
                // The 12000 offset keeps the dividend non-negative for any position above -12000,
                // so % 4 stays within 0..3. The animation cell changes every 120 units of
                // movement.
                frameCol = SceneRenderer.bounceFrames[(figureX + 12000) / 120 % 4];
                // The cord grows 250 per unit, reaching 750 at phase 13 (3 * 250), and then holds
                // that length while the walk continues.
                if (phase < 13.0F) {
                    cordBottomY = cordTopY;
                    cordEndX = (int) (cordX + (phase - 10.0F) * 250.0F);
                } else {
                    cordBottomY = cordTopY;
                    cordEndX = cordX + 750;
                }
            } else if (phase < 25.0F) {
                // Pause from 20 to 25. The figure stands 1500 right, and the cord start has moved
                // to its old end, so the cord has zero length.
                frameCol = 3;
                frameRow = 4;
                cordX += 750;
                cordBottomY = cordTopY;
                cordEndX = cordX;
                figureX += 1500;
            } else if (phase < 33.0F) {
                // Walks back left at 150 per unit in row 1. After 8 units it has moved 1200,
                // ending 300 right of its start at phase 33.
                figureX = (int) (figureX + (1500.0F - (phase - 25.0F) * 150.0F));
                frameRow = 1;
                frameCol = SceneRenderer.bounceFrames[(figureX + 12000) / 120 % 4];
                cordX += 750;
                if (phase < 28.0F) {
                    cordBottomY = cordTopY;
                    // The cord now grows leftward from the moved start. It reaches the original
                    // cordX at phase 28.
                    cordEndX = (int) (cordX - (phase - 25.0F) * 250.0F);
                } else {
                    cordBottomY = cordTopY;
                    cordEndX = cordX - 750;
                }
            } else if (phase < 38.0F) {
                // Climb from 33 to 38. The figure moves up 150 per unit to 750 above base, and the
                // cord grows upward 250 per unit until it is 750 long at phase 36. The cell row
                // comes from the Y position here, not X.
                figureX += 480;
                figureY = (int) (figureY - (phase - 33.0F) * 150.0F);
                cordBottomY = phase < 36.0F ? (int) (cordTopY - (phase - 33.0F) * 250.0F) : cordTopY - 750;
                frameRow = SceneRenderer.bounceFrames[(figureY + 12000) / 120 % 4];
                cordEndX = cordX;
                frameCol = 3;
            } else if (phase < 40.0F) {
                // Hold at the top from 38 to 40. The figure and the cord top are both 750 up, and
                // the cord has zero length.
                figureY -= 750;
                cordTopY -= 750;
                frameCol = 3;
                frameRow = SceneRenderer.bounceFrames[(figureY + 12000) / 120 % 4];
                cordBottomY = cordTopY;
                cordEndX = cordX;
                figureX += 480;
            } else if (phase < 45.0F) {
                figureX += 480;
                // Descent from 40 to 45. The figure falls from 750 up back to baseY at 150 per
                // unit, while the cord grows down from the raised top and reaches the original top
                // at phase 43.
                figureY = (int) (figureY - (750.0F - (phase - 40.0F) * 150.0F));
                cordTopY -= 750;
                cordBottomY = phase < 43.0F ? (int) (cordTopY + (phase - 40.0F) * 250.0F) : cordTopY + 750;
                frameRow = SceneRenderer.bounceFrames[(figureY + 12000) / 120 % 4];
                cordEndX = cordX;
                frameCol = 3;
            } else if (phase < 49.0F) {
                // Walks left from 480 right at 150 per unit, so at phase 49 it is 120 left of the
                // start (480 - 4 * 150). Over the same 4 units the cord grows 1000 leftward.
                figureX = (int) (figureX + (480.0F - (phase - 45.0F) * 150.0F));
                frameRow = 1;
                frameCol = SceneRenderer.bounceFrames[(figureX + 12000) / 120 % 4];
                cordBottomY = cordTopY;
                cordEndX = (int) (cordX - (phase - 45.0F) * 250.0F);
            } else if (phase < 55.0F) {
                // From 49 to 55 the figure stands 40 left of the start in row 5, and the cord
                // collapses 1000 left. From phase 53, cordX = -1 makes cordEndX -1, so the guard
                // below skips both the cord and its end piece.
                figureX -= 40;
                if (phase < 53.0F) {
                    cordX -= 1000;
                } else {
                    cordX = -1;
                }
                cordBottomY = cordTopY;
                cordEndX = cordX;
                frameRow = 5;
                frameCol = 3;
            } else {
                cordBottomY = cordTopY;
                cordEndX = cordX;
            }
        } else {
            cordBottomY = cordTopY;
            cordEndX = cordX;
        }
        // Animation frames are 78x78 cells of playerSprite, picked by column and row.
        sprites.drawBitmapRegion(canvas, sprites.playerSprite, figureX, figureY, frameCol * 78, frameRow * 78, 78, 78, null, 4);
        // Only a cordEndX of -1 or less hides the cord. Every other phase draws at least the end
        // piece, even when the cord has zero length.
        if (cordEndX > -1) {
            // Vertical cords stretch the 6x72 strip at (66,0) to 120 wide. Horizontal cords
            // stretch the 72x6 strip at (0,66) to 120 high. Each pair of branches starts at the
            // smaller coordinate, so the size passed is never negative.
            if (cordTopY < cordBottomY) {
                sprites.drawBitmapCell(canvas, sprites.armSprite, cordEndX, cordTopY, 120, cordBottomY - cordTopY, 66, 0, 6, 72, null, 1);
            } else if (cordTopY > cordBottomY) {
                sprites.drawBitmapCell(canvas, sprites.armSprite, cordEndX, cordBottomY, 120, cordTopY - cordBottomY, 66, 0, 6, 72, null, 1);
            } else if (cordX < cordEndX) {
                // When both Y values match, the cord is treated as horizontal. Equal X values then
                // reach the else branch with width 0.
                sprites.drawBitmapCell(canvas, sprites.armSprite, cordX, cordTopY, cordEndX - cordX, 120, 0, 66, 72, 6, null, 3);
            } else {
                sprites.drawBitmapCell(canvas, sprites.armSprite, cordEndX, cordTopY, cordX - cordEndX, 120, 0, 66, 72, 6, null, 3);
            }
            // The 48x66 end piece sits at the cord's moving end, cordEndX and cordBottomY,
            // whichever way the cord runs.
            sprites.drawBitmapRegion(canvas, sprites.armSprite, cordEndX - 120, cordBottomY - 60, 0, 0, 48, 66, null, 0);
        }
    }

    /**
     * Each if tests levelStatus values that no other block uses, so at most one screen is drawn
     * per call. An unlisted status draws nothing. The quarter and three-quarter columns are used
     * only by status 108.
     */
    public void drawScreen(NumberView sprites, LevelState state, Canvas canvas) {
        int quarterX = state.viewWidth / 4;
        int threeQuarterX = state.viewWidth * 3 / 4;
        int centerY = state.viewHeight / 2;
        int centerX = state.viewWidth / 2;
        // The backdrop, menu boy and title are drawn before dimScreen. The two text lines come
        // after it, so the dimming is applied beneath them.
        if (state.levelStatus == 130) {
            sprites.drawBitmapFitted(canvas, sprites.backdrop, state, null, sprites.ditherPaint, false);
            int midY = state.viewHeight / 2;
            int menuBoyX = (int) (state.viewWidth * 0.22);
            sprites.drawBitmapRegion(canvas, sprites.menuBoySprite, menuBoyX, midY + 300, 0, 0, 294, 312, null, 4);
            sprites.drawBitmapAt(canvas, sprites.titleSprite, centerX, state.viewHeight / 9, null, 4);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "IF YOU LIKE DRILL MASTER,", "ЕСЛИ ВАМ НРАВИТСЯ ИГРА,", centerX,
                    centerY - 650, 10, 200, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "PLEASE RATE IT", "ПОЖАЛУЙСТА, ОЦЕНИТЕ ЕЁ", centerX, centerY - 50, 10, 200, null, 4);
        }
        if (state.levelStatus == 105 || state.levelStatus == 106) {
            sprites.drawBitmapFitted(canvas, sprites.backdrop, state, null, sprites.ditherPaint, false);
            sprites.dimScreen(canvas, state);
            // Only the second string depends on zoomLevel. From zoom 2 up it switches to a
            // different phrase, while the first string stays the same.
            if (state.zoomLevel >= 2) {
                sprites.drawLocalizedText(canvas, state.languageId, "WE RECOMMEND", "РЕКОМЕНДУЕМ УСТАНОВИТЬ", centerX, centerY - 1900, 10, 200, null, 4);
            } else {
                sprites.drawLocalizedText(canvas, state.languageId, "WE RECOMMEND", "МЫ РЕКОМЕНДУЕМ", centerX, centerY - 1900, 10, 200, null, 4);
            }
        }
        if (state.levelStatus == 128) {
            int spaceWidth;
            // Zoom 3 and above gets width 200 with spacing 10. Lower zoom gets 150 with spacing 0,
            // a tighter layout for these five lines.
            if (state.zoomLevel >= 3) {
                spaceWidth = 200;
            } else {
                spaceWidth = 150;
            }
            int textSpacing;
            if (state.zoomLevel >= 3) {
                textSpacing = 10;
            } else {
                textSpacing = 0;
            }
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            // Five lines sit 500 apart, from centerY - 1250 to centerY + 750.
            sprites.drawLocalizedText(canvas, state.languageId, "now you have improvements.", "ТЕПЕРЬ У ВАС ЕСТЬ УЛУЧШЕНИЯ.", centerX, centerY - 1250, textSpacing, spaceWidth, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "you can click on improvement", "ВЫ МОЖЕТЕ КЛИКНУТЬ ПО", centerX, centerY - 750, textSpacing, spaceWidth, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "to activate it or", "УЛУЧШЕНИЮ ДЛЯ ЕГО АКТИВАЦИИ", centerX, centerY - 250, textSpacing, spaceWidth, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "deactivate it. improvement", "ИЛИ ОТКЛЮЧЕНИЯ. УЛУЧШЕНИЕ", centerX, centerY + 250, textSpacing, spaceWidth, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "works one time", "ДЕЙСТВУЕТ ОДИН РАЗ", centerX, centerY + 750, textSpacing, spaceWidth, null, 4);
        }
        if (state.levelStatus == 127) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "YOU CAN BUY DYNAMITE", "ДИНАМИТ ДОСТУПЕН", centerX, centerY - 1050, 10, 200, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "SINCE LEVEL 5", "ТОЛЬКО С ПЯТОГО УРОВНЯ", centerX, centerY - 450, 10, 200, null, 4);
        }
        if (state.levelStatus == 129) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "PROFESSIONAL", "СТАЛИ ДОСТУПНЫ", centerX, centerY - 1050, 10, 200, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "LEVELS OPENED!", "ПРОФЕССИОНАЛЬНЫЕ УРОВНИ!", centerX, centerY - 450, 10, 200, null, 4);
        }
        // These two statuses draw only the backdrop and the dimming, with no text.
        if (state.levelStatus == 122 || state.levelStatus == 123) {
            sprites.drawBitmapFitted(canvas, sprites.backdrop, state, null, sprites.ditherPaint, false);
            sprites.dimScreen(canvas, state);
        }
        if (state.levelStatus == 124 || state.levelStatus == 125 || state.levelStatus == 126) {
            // For 124 and 125, centerY moves 250 down, which shifts the heading, the help frame
            // and the demo together. Status 126 keeps the true centre.
            if (state.levelStatus != 126) {
                centerY += 250;
            }
            sprites.drawBitmapFitted(canvas, sprites.backdrop, state, null, sprites.ditherPaint, false);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "SELECT CONTROL", "ВЫБЕРИТЕ УПРАВЛЕНИЕ", centerX, centerY - 1500, 10, 200, null, 4);
            // Controls 2 (cross) selects the other help frame and skips the demo animation.
            if (state.controls == 2) {
                sprites.drawBitmapRegion(canvas, sprites.helpSprite, centerX + 1820, centerY, 414, 0, 228, 186, null, 4);
            } else {
                sprites.drawBitmapRegion(canvas, sprites.helpSprite, centerX + 1820, centerY, 186, 0, 228, 186, null, 4);
                // The demo uses the help frame's position as its base, so the figure and cord move
                // with that frame.
                drawFigure(canvas, sprites, state.elapsed, centerX + 1820, centerY);
            }
        }
        if (state.levelStatus == 120 || state.levelStatus == 121) {
            sprites.drawBitmapFitted(canvas, sprites.backdrop, state, null, sprites.ditherPaint, false);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "SETTINGS", "НАСТРОЙКИ", centerX, centerY - 1300, 10, 200, null, 4);
        }
        if (state.levelStatus == 115 || state.levelStatus == 116 || state.levelStatus == 117) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "Network Error. Check", "ИЗВИНИТЕ, НЕОБХОДИМО", centerX, centerY - 1050, 10, 200, null, 4);
            sprites.drawLocalizedText(canvas, state.languageId, "your internet connection", "ПОДКЛЮЧЕНИЕ К ИНТЕРНЕТУ", centerX, centerY - 450, 10, 200, null, 4);
        }
        if (state.levelStatus == 113) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            int labelX = centerX - 3000;
            int labelY = centerY - 1500;
            // The value returned by drawLocalizedText is used as an x advance. The nut icon goes
            // 300 past it, and the count goes 190 past the icon.
            int iconX = labelX + (sprites.drawLocalizedText(canvas, state.languageId, "YOU HAVE", "У ВАС", labelX, labelY, 10, 200, null, 3) + 300);
            sprites.drawSmallIcon(canvas, 4, iconX, labelY, null);
            sprites.drawText(canvas, "" + state.inventory.nuts, iconX + 190, labelY, 10, 200, null, 3);
        }
        if (state.levelStatus == 114) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            // When resources.pending is true, the screen shows the balance and a status line.
            // Otherwise it shows only the three market-error lines.
            if (state.resources.pending) {
                int labelX = centerX - 3000;
                int labelY = centerY - 1500;
                int iconX = labelX
                        + (sprites.drawLocalizedText(canvas, state.languageId, "YOU HAVE", "У ВАС", labelX, labelY, 10, 200, null, 3) + 300);
                sprites.drawSmallIcon(canvas, 4, iconX, labelY, null);
                sprites.drawText(canvas, "" + state.inventory.nuts, iconX + 190, labelY, 10, 200, null, 3);
                if (state.resources.hidden) {
                    // Pulsing text while waiting for the purchase response
                    sprites.plainPaint.setAlpha((int) (FloatMath.sin(state.animTimer / 8.0F) * 80.0F) + 170);
                    sprites.drawSmallLocalizedText(canvas, state.languageId, "EXPECTING SERVER RESPONSE...", "ОЖИДАНИЕ ОТВЕТА СЕРВЕРА...", centerX, centerY + 1500, 10, 200, sprites.plainPaint, 4);
                } else if (state.adManager.adsEnabled) {
                    sprites.drawSmallLocalizedText(canvas, state.languageId, "make any purchase", "КУПИТЕ ЛЮБОЕ КОЛИЧЕСТВО ГАЕК", centerX, centerY + 1350, 10, 150, null, 4);
                    sprites.drawSmallLocalizedText(canvas, state.languageId, "to remove ads", "ДЛЯ ОТКЛЮЧЕНИЯ РЕКЛАМЫ", centerX, centerY + 1700, 10, 150, null, 4);
                }
            } else {
                sprites.drawLocalizedText(canvas, state.languageId, "Cannot connect to market.", "НЕ МОГУ ПОДКЛЮЧИТЬСЯ К", centerX, centerY - 900, 10, 200, null, 4);
                sprites.drawLocalizedText(canvas, state.languageId, "Your version of market", "МАРКЕТУ. ВОЗМОЖНО, ВАШ", centerX, centerY - 300, 10, 200, null, 4);
                sprites.drawLocalizedText(canvas, state.languageId, "may be out of date", "МАРКЕТ ТРЕБУЕТ ОБНОВЛЕНИЯ", centerX, centerY + 300, 10, 200, null, 4);
            }
        }
        if (state.levelStatus == 112) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "GET MORE GOLDEN NUTS", "ПОЛУЧИТЬ БОЛЬШЕ ГАЕК", centerX, centerY - 750, 10, 200, null, 4);
        }
        if (state.levelStatus == 111) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "not enough golden nuts", "НЕДОСТАТОЧНО ГАЕК", centerX, centerY - 750, 10, 200, null, 4);
        }
        if (state.levelStatus == 110) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            int labelX = centerX - 3000;
            int labelY = centerY + 1520;
            // Large amounts leave no room for the label
            if (state.inventory.nuts < 10000) {
                labelX += sprites.drawLocalizedText(canvas, state.languageId, "YOUR", "У ВАС", labelX, labelY, 10, 150, null, 3) + 300;
            } else {
                labelX += 150;
            }
            sprites.drawSmallIcon(canvas, 4, labelX, labelY, null);
            String amount = "" + state.inventory.nuts;
            labelX += 190;
            sprites.drawText(canvas, amount, labelX, labelY, 10, 200, null, 3);
            int slotY = centerY - 1580;
            for (int slot = 0; slot < 6; slot++) {
                // Six slots 1060 apart, centred on centerX - 130. Slot 0 is 2650 left of that
                // point, and slot 5 is 2650 right of it.
                int slotX = (slot * 2 - 5) * 530 + centerX - 130;
                sprites.drawIcon(canvas, EffectTimers.improvementIcons[slot], slotX, slotY, null);
                // Each improvement count is drawn 150 right of and 200 below its icon.
                sprites.drawNumber(canvas, state.inventory.improvements[slot], slotX + 150, slotY + 200, 0, null, 3);
            }
        }
        if (state.levelStatus == 108) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            sprites.drawLocalizedText(canvas, state.languageId, "LEVEL " + state.shownLevelNumber, "УРОВЕНЬ " + state.shownLevelNumber, state.viewWidth / 2,
                    centerY - 1600, 10, 200, null, 4);
            sprites.drawSmallLocalizedText(canvas, state.languageId, "IMPROVEMENTS", "УЛУЧШЕНИЯ", threeQuarterX, centerY - 950,
                    0, 100, null, 4);
            // Group 0 (training) shows no stars on this screen.
            if (state.levelGroup != 0) {
                int starY = centerY - 1600;
                int starX = quarterX - 600;
                // shownLevelNumber is a level number starting at 1, so it must be at least 1 whenever
                // levelGroup is nonzero. Group 1 reads basicStars, and any other nonzero
                // value reads proStars.
                byte stars = state.levelGroup == 1 ? state.basicStars[state.shownLevelNumber - 1] : state.proStars[state.shownLevelNumber - 1];
                // Three icons 320 apart: icon 3 for each earned star and icon 5 for the rest. With
                // 2 stars, that is two icon 3s followed by one icon 5.
                for (int star = 0; star < 3; star++) {
                    if (star < stars) {
                        sprites.drawSmallIcon(canvas, 3, starX, starY, null);
                    } else {
                        sprites.drawSmallIcon(canvas, 5, starX, starY, null);
                    }
                    starX += 320;
                }
            }
        }
        if (state.levelStatus == 109) {
            sprites.drawBackdrop(canvas, state);
            sprites.dimScreen(canvas, state);
            int midX = state.viewWidth / 2;
            int midY = state.viewHeight / 2;
            float scale = 1.0F;
            // The preview's height × 60 / tileSize is computed in integer division, so tileSize
            // must be nonzero. When that exceeds viewHeight, the scale is set so that the same
            // quantity times the scale equals viewHeight. For example, height 300, tileSize 10 and
            // viewHeight 1200 give 1800 > 1200, so scale = 1200 / 300 × 10 / 60 ≈ 0.667.
            if (sprites.levelPreview.getHeight() * 60 / state.tileSize * 1.0F > state.viewHeight) {
                scale = 1.0F * state.viewHeight / sprites.levelPreview.getHeight() * state.tileSize / 60.0F;
            }
            sprites.drawScaledBitmap(canvas, sprites.levelPreview, scale, scale, midX, midY, sprites.ditherPaint, 4);
        }
        if (state.levelStatus == 101) {
            sprites.drawBitmapFitted(canvas, sprites.backdrop, state, null, sprites.ditherPaint, false);
            int midY = state.viewHeight / 2;
            int menuBoyX = (int) (state.viewWidth * 0.22);
            // All five shadows are drawn before any block, so no shadow lands on top of a
            // neighbouring block. The column is 600 per row, from midY - 800 to midY + 1600.
            for (int row = 0; row < 5; row++) {
                sprites.drawBitmapAt(canvas, sprites.tileShadow, menuBoyX + 1730, row * 600 + midY - 800, null, 4);
            }
            for (int row = 0; row < 5; row++) {
                sprites.drawBitmapRegion(canvas, sprites.blockSprites, menuBoyX + 1730, row * 600 + midY - 800, 0, 0, 60, 60, null, 4);
            }
            sprites.drawBitmapAt(canvas, sprites.titleSprite, centerX, state.viewHeight / 9, null, 4);
            sprites.drawBitmapAt(canvas, sprites.ozzedSprite, state.viewWidth - 30, 30, null, 2);
            // animTimer is counted in 40-tick windows that cycle 0, 1, 2. Two windows show the
            // still frame and the third shows the frame at x 294, wobbling by up to 30 on a sine.
            if ((int) (state.animTimer / 40.0F) % 3 < 2) {
                sprites.drawBitmapRegion(canvas, sprites.menuBoySprite, menuBoyX, midY + 300, 0, 0, 294, 312, null, 4);
            } else {
                // The sine term runs from -30 to 30, and the draw adds another 30. The shaking
                // frame therefore lands between menuBoyX and menuBoyX + 60.
                int shakeX = (int) (FloatMath.sin(state.animTimer * 4.0F) * 30.0F) + menuBoyX;
                sprites.drawBitmapRegion(canvas, sprites.menuBoySprite, shakeX + 30, midY + 300, 294, 0, 294, 312, null, 4);
            }
            // Fragments are drawn last, over the rest of the menu. The return ends this call.
            sprites.drawFragments(state, canvas);
            return;
        }
        if (state.levelStatus == 103) {
            sprites.drawBackdrop(canvas, state);
            int midX = state.viewWidth / 2;
            // Each languageId has a 126-pixel band in levelTypesSprite. Its three headers
            // (training, basic, pro) start at offsets 0, 42 and 84.
            sprites.drawBitmapRegion(canvas, sprites.levelTypesSprite, midX, state.hitCount + 500, 0, state.languageId * 126, 402, 45, null, 4);
            sprites.drawBitmapRegion(canvas, sprites.levelTypesSprite, midX, state.hitCount + 2200, 0, state.languageId * 126 + 42, 402, 45, null, 4);
            sprites.drawBitmapRegion(canvas, sprites.levelTypesSprite, midX, state.hitCount + 6500, 0, state.languageId * 126 + 84, 402, 45, null, 4);
            // Locked tiles and numbers on this screen all share plainPaint at half alpha, set once
            // here before the loops.
            sprites.plainPaint.setAlpha(128);
            // hitCount is added to every y on this screen, so all headers and tiles shift
            // together.
            int rowY = state.hitCount + 1200;
            int level = 1;
            for (int column = 0; column < state.trainingLevelCount; column++) {
                // Locked levels are drawn translucent
                sprites.textPaint = state.trainingStars[level - 1] < 0 ? sprites.plainPaint : null;
                // With four training levels, the columns fall at -1950, -650, 650 and 1950 from
                // the centre.
                int levelX = state.viewWidth / 2 + (column * 2 - 3) * 650;
                sprites.drawBitmapRegion(canvas, sprites.iceBrickSprite, levelX, rowY, 78, 0, 78, 78, sprites.textPaint, 4);
                // The full-alpha overlay marks the current level only when levelGroup names this
                // group.
                if (state.levelGroup == 0 && state.shownLevelNumber == level) {
                    // The alpha is reset to 255 before each overlay because screenPaint is shared.
                    sprites.screenPaint.setAlpha(255);
                    sprites.drawBitmapRegion(canvas, sprites.iceBrickSprite, levelX, rowY, 78, 0, 78, 78, sprites.screenPaint, 4);
                }
                sprites.drawBigNumber(canvas, level, levelX, rowY, 10, sprites.textPaint, 4);
                // A non-null paint means a negative star count, so the lock appears only on
                // locked levels.
                if (sprites.textPaint != null) {
                    sprites.drawBitmapAt(canvas, sprites.lockSprite, levelX + 250, rowY + 350, null, 4);
                }
                level++;
            }
            int basicLevel = 1;
            // (count + 4) / 5 rounds the row count up, so 12 basic levels take 3 rows.
            for (int row = 0; row < (state.basicLevelCount + 4) / 5; row++) {
                int basicRowY = row * 1300 + 2900 + state.hitCount;
                for (int column = 0; column < 5; column++) {
                    // This check stops the partial last row from drawing past basicLevelCount.
                    // With 12 levels, only two tiles appear in the third row.
                    if (basicLevel <= state.basicLevelCount) {
                        byte stars = state.basicStars[basicLevel - 1];
                        sprites.textPaint = stars < 0 ? sprites.plainPaint : null;
                        // Five columns 1300 apart, from 2600 left of the centre to 2600 right.
                        int levelX = state.viewWidth / 2 + (column - 2) * 1300;
                        sprites.drawBitmapRegion(canvas, sprites.iceBrickSprite, levelX, basicRowY, 0, 0, 78, 78, sprites.textPaint, 4);
                        if (state.levelGroup == 1 && state.shownLevelNumber == basicLevel) {
                            sprites.screenPaint.setAlpha(255);
                            sprites.drawBitmapRegion(canvas, sprites.iceBrickSprite, levelX, basicRowY, 0, 0, 78, 78, sprites.screenPaint, 4);
                        }
                        sprites.drawBigNumber(canvas, basicLevel, levelX, basicRowY, 10, sprites.textPaint, 4);
                        if (sprites.textPaint != null) {
                            sprites.drawBitmapAt(canvas, sprites.lockSprite, levelX + 250, basicRowY + 350, null, 4);
                        }
                        // Only unlocked levels (stars ≥ 0) show stars. The three icons sit 290
                        // apart, centred on the tile and 340 below it.
                        if (stars > -1) {
                            for (int star = 0; star < 3; star++) {
                                if (star < stars) {
                                    sprites.drawSmallIcon(canvas, 3, levelX + (star - 1) * 290, basicRowY + 340, null);
                                } else {
                                    sprites.drawSmallIcon(canvas, 5, levelX + (star - 1) * 290, basicRowY + 340, null);
                                }
                            }
                        }
                        basicLevel++;
                    }
                }
            }
            int proLevel = 1;
            for (int row = 0; row < (state.proLevelCount + 4) / 5; row++) {
                // Pro rows start below all basic rows, 400 lower than the next basic row
                // would have been.
                int proRowY = row * 1300 + 3300 + (state.basicLevelCount + 4) / 5 * 1300 + state.hitCount;
                for (int column = 0; column < 5; column++) {
                    if (proLevel <= state.proLevelCount) {
                        byte stars = state.proStars[proLevel - 1];
                        sprites.textPaint = stars < 0 ? sprites.plainPaint : null;
                        int levelX = state.viewWidth / 2 + (column - 2) * 1300;
                        sprites.drawBitmapRegion(canvas, sprites.iceBrickSprite, levelX, proRowY, 156, 0, 78, 78, sprites.textPaint, 4);
                        // Group 2 selects the pro list for the full-alpha overlay.
                        if (state.levelGroup == 2 && state.shownLevelNumber == proLevel) {
                            sprites.screenPaint.setAlpha(255);
                            sprites.drawBitmapRegion(canvas, sprites.iceBrickSprite, levelX, proRowY, 156, 0, 78, 78, sprites.screenPaint, 4);
                        }
                        sprites.drawBigNumber(canvas, proLevel, levelX, proRowY, 10, sprites.textPaint, 4);
                        if (sprites.textPaint != null) {
                            sprites.drawBitmapAt(canvas, sprites.lockSprite, levelX + 250, proRowY + 350, null, 4);
                        }
                        if (stars > -1) {
                            for (int star = 0; star < 3; star++) {
                                if (star < stars) {
                                    sprites.drawSmallIcon(canvas, 3, levelX + (star - 1) * 290, proRowY + 340, null);
                                } else {
                                    sprites.drawSmallIcon(canvas, 5, levelX + (star - 1) * 290, proRowY + 340, null);
                                }
                            }
                        }
                        proLevel++;
                    }
                }
            }
            // Ends the call after the last pro row.
            return;
        }
    }
}
