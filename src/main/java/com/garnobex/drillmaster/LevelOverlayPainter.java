/*
 * Draws the modal overlay that covers a dimmed game view. The overlay can be a level or group
 * completion screen, a failure or pause screen, a tutorial tip, or a dynamite prompt. drawOverlay
 * takes the screen choice from buttons.overlayType and reads everything else from LevelState: view
 * size, language, level group and number, the player's nuts, stars and tip count, and the
 * inventory's nuts. All drawing goes through NumberView. The class holds no fields, so each call
 * depends only on its arguments. On the completion screen it first measures text with a null
 * canvas, then places icons and text at offsets derived from those widths.
 */
package com.garnobex.drillmaster;

import android.graphics.Canvas;

public class LevelOverlayPainter {

    /**
     * Reads state and never modifies it. Values that match no branch (an unknown overlay type, or
     * a group, level or tip count without a message) leave only the dimmed screen.
     */
    public void drawOverlay(NumberView view, Canvas canvas, ButtonSpawner buttons, LevelState state) {
        // Each value selects one screen: 0 level completed, 1 group completed, 2 failed, 3 paused,
        // 4 tutorial tip, 5 dynamite prompt. Any other value leaves only the dimmed screen.
        int messageType = buttons.overlayType;
        // Integer division throughout, so with viewWidth 1080 this gives halfWidth 540 and
        // labelAnchorX 720 - 50 = 670; headings on the end-of-level screens centre on
        // labelAnchorX, while tips centre on halfWidth.
        int halfWidth = state.viewWidth / 2;
        int halfHeight = state.viewHeight / 2;
        int labelAnchorX = (state.viewWidth * 2) / 3 - 50;

        // Dimming runs before every branch so that the messages are painted over the dim layer;
        // moved later, it would darken or hide them.
        view.dimScreen(canvas, state);

        if (messageType == 0) {
            // shownLevelNumber, not levelNumber, is the number shown in the heading.
            view.drawLocalizedText(canvas, state.languageId, "LEVEL " + state.shownLevelNumber + " COMPLETED!", "УРОВЕНЬ " + state.shownLevelNumber + " ПРОЙДЕН!", labelAnchorX, halfHeight - 1225, 10, 200, null, 4);
            // The menuBoySprite region starts at x 0. The failed and paused screens use the
            // 294-wide frames at x 588 and x 294 of the same bitmap.
            view.drawBitmapRegion(canvas, view.menuBoySprite, (halfWidth * 2) / 5 + 250, halfHeight, 0, 0, 294, 312, null, 4);

            // Group 0 has no nut tally, only the heading and sprite.
            if (state.levelGroup != 0) {
                // Both drawText calls pass a null canvas and keep only the returned value, which
                // sizes the row before it is drawn. These strings must stay identical to those
                // drawn below.
                int rowWidth = view.drawText(null, state.player.nuts + "", 0, 0, 10, 0, null, 3) + view.drawText(null, (state.player.nuts * state.player.stars) + "", 0, 0, 10, 0, null, 3);
                // Each star icon in the row is 320 apart, so the row grows by 320 per star.
                if (state.player.stars > 0) {
                    rowWidth += state.player.stars * 320;
                } else {
                    // With zero stars the row still shows one star icon followed by a literal "0",
                    // and 640 reserves room for that pair.
                    rowWidth += 640;
                }

                // nuts, one icon per star, then the product
                int leftLabelX = labelAnchorX - 850 - rowWidth / 2;
                int rowY = halfHeight - 300;

                view.drawSmallIcon(canvas, 4, leftLabelX, rowY, null);
                // The nuts text starts 220 right of the icon and textX adds its width plus 550, so
                // the separator lands 330 past the end of the text.
                int textX = leftLabelX + (view.drawText(canvas, state.player.nuts + "", leftLabelX + 220, rowY, 10, 0, null, 3) + 550);
                view.drawSeparator(canvas, textX, rowY, null);
                // The star section starts from the separator position.
                int rightStartX = textX;

                int eqX;
                if (state.player.stars > 0) {
                    // For 3 stars the icons sit at rightStartX + 480, 800 and 1120.
                    for (int x = 0; x < state.player.stars; x++) {
                        view.drawSmallIcon(canvas, 3, rightStartX + 480 + x * 320, rowY, null);
                    }
                    // With 3 stars this is rightStartX + 1610, i.e. 490 past the last icon.
                    eqX = rightStartX + (state.player.stars * 320 + 650);
                } else {
                    // The zero-star case draws one icon and the text "0" 310 to its right, so the
                    // equation still reads as nuts times zero.
                    view.drawSmallIcon(canvas, 3, rightStartX + 480, rowY, null);
                    view.drawText(canvas, "0", rightStartX + 480 + 310, rowY, 10, 0, null, 4);
                    // Places "=" 500 past the "0", at rightStartX + 1290.
                    eqX = rightStartX + 480 + 310 + 500;
                }

                view.drawText(canvas, "=", eqX, rowY, 10, 0, null, 4);

                // The result icon is 480 past "="; its number is 220 past the icon, the same gap
                // used for the nuts text at the start of the row.
                int resultX = eqX + 480;
                view.drawSmallIcon(canvas, 4, resultX, rowY, null);
                // The product here must match the string measured into rowWidth, or the row is no
                // longer centred.
                view.drawText(canvas, (state.player.nuts * state.player.stars) + "", resultX + 220, rowY, 10, 0, null, 3);

                // total line
                int totalLabelStart = labelAnchorX - 300 - (view.drawLocalizedText(null, state.languageId, "TOTAL", "ВСЕГО", 0, 0, 10, 0, null, 3) + view.drawText(null, state.inventory.nuts + "", 0, 0, 10, 0, null, 3)) / 2;
                int totalY = halfHeight + 300;
                // The width returned by drawing the label gives its right edge, from which the
                // icon and count are offset.
                int tLabelEnd = view.drawLocalizedText(canvas, state.languageId, "TOTAL", "ВСЕГО", totalLabelStart, totalY, 10, 0, null, 3) + totalLabelStart;
                view.drawSmallIcon(canvas, 4, tLabelEnd + 400, totalY, null);
                // This line uses inventory.nuts, while the row above uses player.nuts.
                view.drawText(canvas, state.inventory.nuts + "", tLabelEnd + 400 + 220, totalY, 10, 0, null, 3);
            }
        } else if (messageType == 1) {
            // Same sprite frame and position as the level-completed screen, but without any tally.
            view.drawBitmapRegion(canvas, view.menuBoySprite, (halfWidth * 2) / 5 + 250, halfHeight, 0, 0, 294, 312, null, 4);
            // Group 0 and group 1 each get their own two-line heading; any other group value gets
            // the all-levels message. Both lines are centred on labelAnchorX, 550 apart.
            if (state.levelGroup == 0) {
                view.drawLocalizedText(canvas, state.languageId, "TRAINING LEVELS", "ОБУЧАЮЩИЕ УРОВНИ", labelAnchorX, halfHeight - 1500, 10, 200, null, 4);
                view.drawLocalizedText(canvas, state.languageId, "ARE COMPLETED!", "ПРОЙДЕНЫ!", labelAnchorX, halfHeight - 950, 10, 200, null, 4);
            } else if (state.levelGroup == 1) {
                view.drawLocalizedText(canvas, state.languageId, "BASIC LEVELS", "БАЗОВЫЕ УРОВНИ", labelAnchorX, halfHeight - 1500, 10, 200, null, 4);
                view.drawLocalizedText(canvas, state.languageId, "ARE COMPLETED!", "ПРОЙДЕНЫ!", labelAnchorX, halfHeight - 950, 10, 200, null, 4);
            } else {
                view.drawLocalizedText(canvas, state.languageId, "YOU ARE COMPLETED", "ВСЕ УРОВНИ", labelAnchorX, halfHeight - 1500, 10, 200, null, 4);
                view.drawLocalizedText(canvas, state.languageId, "ALL LEVELS!", "ПРОЙДЕНЫ!", labelAnchorX, halfHeight - 950, 10, 200, null, 4);
            }
        } else if (messageType == 2) {
            // The failed and paused headings pass 20 as the fifth argument, where the completion
            // headings pass 10.
            view.drawLocalizedText(canvas, state.languageId, "LEVEL FAILED", "ПРОВАЛ", labelAnchorX, halfHeight - 700, 20, 200, null, 4);
            // This sprite sits 150 left of where the other screens place it (+100 instead of
            // +250).
            view.drawBitmapRegion(canvas, view.menuBoySprite, (halfWidth * 2) / 5 + 100, halfHeight, 588, 0, 294, 312, null, 4);
        } else if (messageType == 3) {
            view.drawLocalizedText(canvas, state.languageId, "GAME PAUSED", "ПАУЗА", labelAnchorX, halfHeight - 1320, 20, 200, null, 4);
            view.drawBitmapRegion(canvas, view.menuBoySprite, (halfWidth * 2) / 5 + 250, halfHeight, 294, 0, 294, 312, null, 4);
        } else if (messageType == 5) {
            // Centred on halfWidth rather than labelAnchorX, with no sprite. Its branch comes
            // before type 4, which has no effect because the values exclusively select one branch.
            view.drawLocalizedText(canvas, state.languageId, "USE DYNAMITE HERE", "ИСПОЛЬЗУЙ ДИНАМИТ ЗДЕСЬ", halfWidth, halfHeight - 450, 20, 200, null, 4);
        } else if (messageType == 4) {
            // Single-line tips are drawn at tipY; multi-line tips are spaced symmetrically around
            // it, 600 or 500 apart.
            int tipY = halfHeight - 450;
            if (state.levelGroup == 0) {
                // training tips
                if (state.levelNumber == 1) {
                    // tipCount picks which tip of the level is shown; counts without a branch draw
                    // nothing.
                    if (state.player.tipCount == 1) {
                        view.drawLocalizedText(canvas, state.languageId, "COLLECT ALL THE KEYS,", "СОБЕРИТЕ ВСЕ КЛЮЧИ,", halfWidth, tipY - 300, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "THEN FIND THE EXIT", "ЗАТЕМ НАЙДИТЕ ВЫХОД", halfWidth, tipY + 300, 10, 200, null, 4);
                    } else if (state.player.tipCount == 2) {
                        view.drawLocalizedText(canvas, state.languageId, "COLLECT DRILLS", "СОБИРАЙТЕ СВЁРЛА", halfWidth, tipY, 10, 200, null, 4);
                    } else if (state.player.tipCount == 3) {
                        // The text column sits 1400 left of centre while the hint sprite is 1600
                        // right of it, 3000 apart.
                        int startX = halfWidth - 1400;
                        view.drawLocalizedText(canvas, state.languageId, "CLICK ON", "КЛИКНИТЕ", startX, tipY - 750, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "THE NEAR", "ПО КИРПИЧУ,", startX, tipY - 250, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "BRICK TO", "ЧТОБЫ ЕГО", startX, tipY + 250, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "DRILL IT", "ПРОСВЕРЛИТЬ", startX, tipY + 750, 10, 200, null, 4);
                        // The helpSprite frame at x 0 is drawn to the right of the text. Level 5
                        // of group 1 uses the 186-square frame at x 642.
                        view.drawBitmapRegion(canvas, view.helpSprite, halfWidth + 1600, tipY, 0, 0, 186, 186, null, 4);
                    }
                } else if (state.levelNumber == 2) {
                    if (state.player.tipCount == 1) {
                        // Labels alternate between startX - 2600 and startX - 1900, and each tile
                        // is placed 400 left of its label, at -3000 or -2300 on the same y.
                        int startX = halfWidth + 250;
                        view.drawLocalizedText(canvas, state.languageId, "DIFFERENT BRICKS", "РАЗЛИЧИЯ В КИРПИЧАХ", startX, tipY - 1000, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "self-renewing weak", "ОБНОВЛЯЕМЫЙ СЛАБЫЙ", startX - 2600, tipY - 400, 0, 150, null, 3);
                        view.drawLocalizedText(canvas, state.languageId, "self-renewing strong", "ОБНОВЛЯЕМЫЙ КРЕПКИЙ", startX - 1900, tipY + 160, 0, 150, null, 3);
                        view.drawLocalizedText(canvas, state.languageId, "non-renewing weak", "ОДНОРАЗОВЫЙ СЛАБЫЙ", startX - 2600, tipY + 720, 0, 150, null, 3);
                        view.drawLocalizedText(canvas, state.languageId, "non-renewing strong", "ОДНОРАЗОВЫЙ КРЕПКИЙ", startX - 1900, tipY + 1280, 0, 150, null, 3);
                        // The shadows are drawn before the sprite tiles, so the tiles land on top.
                        // The blockSprites x offsets must stay paired with the labels they
                        // illustrate.
                        view.drawBitmapAt(canvas, view.tileShadow, startX - 3000, tipY - 400, null, 4);
                        view.drawBitmapAt(canvas, view.tileShadow, startX - 2300, tipY + 160, null, 4);
                        view.drawBitmapAt(canvas, view.tileShadow, startX - 3000, tipY + 720, null, 4);
                        view.drawBitmapAt(canvas, view.tileShadow, startX - 2300, tipY + 1280, null, 4);
                        // Pairs by position: x 180 goes with self-renewing weak, x 0 with
                        // self-renewing strong, x 240 with non-renewing weak, and x 60 with
                        // non-renewing strong.
                        view.drawBitmapRegion(canvas, view.blockSprites, startX - 3000, tipY - 400, 180, 0, 60, 60, null, 4);
                        view.drawBitmapRegion(canvas, view.blockSprites, startX - 2300, tipY + 160, 0, 0, 60, 60, null, 4);
                        view.drawBitmapRegion(canvas, view.blockSprites, startX - 3000, tipY + 720, 240, 0, 60, 60, null, 4);
                        view.drawBitmapRegion(canvas, view.blockSprites, startX - 2300, tipY + 1280, 60, 0, 60, 60, null, 4);
                    } else if (state.player.tipCount == 2) {
                        // The second training tip on level 2 is a single large heading.
                        view.drawLocalizedText(canvas, state.languageId, "THIN ICE!", "ТОНКИЙ ЛЁД!", halfWidth, tipY, 20, 200, null, 4);
                    }
                } else if (state.levelNumber == 3) {
                    // Levels 3 and 4 ignore tipCount, so any tip count shows the same text.
                    view.drawLocalizedText(canvas, state.languageId, "you can escape from", "ВЫ МОЖЕТЕ УБЕЖАТЬ ОТ", halfWidth, tipY - 600, 10, 200, null, 4);
                    view.drawLocalizedText(canvas, state.languageId, "the monster, or try", "МОНСТРА ИЛИ ПОПРОБОВАТЬ", halfWidth, tipY, 10, 200, null, 4);
                    view.drawLocalizedText(canvas, state.languageId, "to lure it into a hole", "ЗАМАНИТЬ ЕГО В ЯМУ", halfWidth, tipY + 600, 10, 200, null, 4);
                } else if (state.levelNumber == 4) {
                    view.drawLocalizedText(canvas, state.languageId, "HIDDEN HOLES!", "СКРЫТЫЕ ЯМЫ!", halfWidth, tipY, 20, 200, null, 4);
                }
            } else if (state.levelGroup == 1) {
                // Group 1 levels with no branch here, such as 2, 3 or anything above 12, show only
                // the dimmed screen.
                if (state.levelNumber == 1) {
                    if (state.player.tipCount == 1) {
                        view.drawLocalizedText(canvas, state.languageId, "COLLECT GOLDEN NUTS.", "СОБИРАЙТЕ ГАЙКИ.", halfWidth, tipY - 600, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "they can be exchanged", "НА НИХ МОЖНО БУДЕТ", halfWidth, tipY, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "for improvements", "КУПИТЬ УЛУЧШЕНИЯ", halfWidth, tipY + 600, 10, 200, null, 4);
                    } else if (state.player.tipCount == 2) {
                        view.drawLocalizedText(canvas, state.languageId, "Each star multiplies", "ЗВЁЗДЫ ПРЕУМНОЖАЮТ", halfWidth, tipY - 750, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "your GOLDEN nuts.", "КОЛИЧЕСТВО ВАШИХ ГАЕК.", halfWidth, tipY - 250, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "Find all 3 stars quickly,", "ОТЫЩИТЕ ВСЕ ТРИ ЗВЕЗДЫ", halfWidth, tipY + 250, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "because they are disappear", "БЫСТРО. ПОТОМ ОНИ ИСЧЕЗНУТ", halfWidth, tipY + 750, 10, 200, null, 4);
                    }
                } else if (state.levelNumber == 4) {
                    view.drawLocalizedText(canvas, state.languageId, "ACCELERATOR", "УСКОРИТЕЛЬ", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 5) {
                    // Level 5 has only a first tip; other tip counts draw nothing.
                    if (state.player.tipCount == 1) {
                        int startX = halfWidth - 1400;
                        view.drawLocalizedText(canvas, state.languageId, "CLICK ON", "КЛИКНИТЕ", startX, tipY - 750, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "THE PLAYER", "ПО ИГРОКУ,", startX, tipY - 250, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "TO SET A", "ДЛЯ УСТАНОВКИ", startX, tipY + 250, 10, 200, null, 4);
                        view.drawLocalizedText(canvas, state.languageId, "DYNAMITE", "ДИНАМИТА", startX, tipY + 750, 10, 200, null, 4);
                        // Same layout as the training drill tip, with the hint frame at x 642
                        // instead of 0.
                        view.drawBitmapRegion(canvas, view.helpSprite, halfWidth + 1600, tipY, 642, 0, 186, 186, null, 4);
                    }
                } else if (state.levelNumber == 6) {
                    view.drawLocalizedText(canvas, state.languageId, "DRILL AMP", "УСИЛИТЕЛЬ ДРЕЛИ", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 9) {
                    view.drawLocalizedText(canvas, state.languageId, "THIS IS A TELEPORT", "ТЕЛЕПОРТ", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 11) {
                    view.drawLocalizedText(canvas, state.languageId, "SUPER VISION", "СУПЕР-ЗРЕНИЕ", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 12) {
                    view.drawLocalizedText(canvas, state.languageId, "WELCOME TO labyrinth", "ВХОД В ЛАБИРИНТ", halfWidth, tipY, 20, 200, null, 4);
                }
            } else if (state.levelGroup == 2) {
                // Levels 1 and 12 share the same message.
                if (state.levelNumber == 1 || state.levelNumber == 12) {
                    // Other group 2 levels, and any group above 2, draw no tip.
                    view.drawLocalizedText(canvas, state.languageId, "YOU NEED DRILLS", "ВАМ НУЖНЫ СВЁРЛА", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 2) {
                    view.drawLocalizedText(canvas, state.languageId, "This is a Trap!", "ЭТО ЛОВУШКА!", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 14) {
                    view.drawLocalizedText(canvas, state.languageId, "YOU NEED A DYNAMITE", "ВАМ НУЖЕН ДИНАМИТ", halfWidth, tipY, 20, 200, null, 4);
                } else if (state.levelNumber == 15) {
                    view.drawLocalizedText(canvas, state.languageId, "YOU NEED AN ACCELERATOR.", "ВАМ НУЖЕН УСКОРИТЕЛЬ.", halfWidth, tipY - 300, 10, 200, null, 4);
                    view.drawLocalizedText(canvas, state.languageId, "GO TO THE LEFT", "ИДИТЕ НАЛЕВО", halfWidth, tipY + 300, 10, 200, null, 4);
                }
            }
        }
    }
}
