/*
 * Draws the menu's buttons, icons and labels onto a Canvas from a HitRegions table of ids and
 * positions. The isInUpperLayer flag picks the regions with ids at or above 100 or those below it,
 * so drawing both layers takes one call for each value. Each region's id chooses its sprite cells,
 * text and offsets. The region whose id equals hits.currentId gets a highlight, mostly a second
 * draw with screenPaint or a 1.15 scale. Labels and counts come from LevelState (language,
 * inventory, sound, resources, ad data), while the NumberView drawer supplies bitmaps, paints and
 * draw helpers. Those paints are drawer fields shared by every region, so a branch sets
 * screenPaint alpha, plainPaint alpha or drawer.textPaint before using them, and whatever it
 * leaves carries into the next region.
 */
package com.garnobex.drillmaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.FloatMath;
import com.garnobex.drillmaster.game.EffectTimers;

/**
 * Has no fields. Everything it draws comes in through drawMenu's arguments.
 */
public class MenuDrawer {

    /**
     * Walks regions 0 to hits.count - 1 in table order, so a later region paints over an earlier
     * one where they overlap. A region whose id matches no branch is skipped with nothing drawn.
     * hits.ids, xs and ys must each hold at least hits.count entries. Example: ids {4, 103} with
     * isInUpperLayer false draws only the start button, and a call with true draws only 103.
     */
    public void drawMenu( NumberView drawer,LevelState state, HitRegions hits, Canvas canvas, boolean isInUpperLayer ) {
        // Read once before the loop. A region counts as touched only when its id equals this
        // value, so two regions that share an id would both be highlighted.
        int currentTouchRegion = hits.currentId;
        for ( int i = 0; i < hits.count; i++ ) {
            int id = hits.ids[i];
            // Regions with id >= 100 belong to the upper layer
            if ( isInUpperLayer != ( id >= 100 ) ) continue;
            // x and y are copied into locals, so the offsets that several branches add to them
            // leave the table unchanged.
            int x = hits.xs[i];
            int y = hits.ys[i];

            if ( id == 2 ) {
                // Untouched buttons draw at half alpha (127) and the touched one at full. These
                // five ids read 48x48 cells from the top row of smallButtonsSprite: 2 at x 0, 1 at
                // 48, 3 at 96, 8 at 144 and 10 at 192.
                if ( id == currentTouchRegion )
                    drawer.screenPaint.setAlpha( 255 );
                else
                    drawer.screenPaint.setAlpha( 127 );
                drawer.drawBitmapRegion( canvas, drawer.smallButtonsSprite, x, y, 0, 0, 48, 48, drawer.screenPaint, 4 );
            } else  if ( id == 1 ) {
                if ( id == currentTouchRegion )
                    drawer.screenPaint.setAlpha( 255 );
                else
                    drawer.screenPaint.setAlpha( 127 );
                drawer.drawBitmapRegion( canvas, drawer.smallButtonsSprite, x, y, 48, 0, 48, 48, drawer.screenPaint, 4 );
            } else  if ( id == 10 ) {
                if ( id == currentTouchRegion )
                    drawer.screenPaint.setAlpha( 255 );
                else
                    drawer.screenPaint.setAlpha( 127 );
                drawer.drawBitmapRegion( canvas, drawer.smallButtonsSprite, x, y, 192, 0, 48, 48, drawer.screenPaint, 4 );
            } else  if ( id == 3 ) {
                if ( id == currentTouchRegion )
                    drawer.screenPaint.setAlpha( 255 );
                else
                    drawer.screenPaint.setAlpha( 127 );
                drawer.drawBitmapRegion( canvas, drawer.smallButtonsSprite, x, y, 96, 0, 48, 48, drawer.screenPaint, 4 );
            } else  if ( id == 8 ) {
                if ( id == currentTouchRegion )
                    drawer.screenPaint.setAlpha( 255 );
                else
                    drawer.screenPaint.setAlpha( 127 );
                drawer.drawBitmapRegion( canvas, drawer.smallButtonsSprite, x, y, 144, 0, 48, 48, drawer.screenPaint, 4 );
            } else  if ( id == 4 ) {
                if ( id == currentTouchRegion ) {
                    // The touched start button is drawn 15 percent larger. Its cells are 216x66
                    // with one row per language, so languageId 1 reads from y 66.
                    drawer.drawScaledCell( canvas, drawer.startButtonSprite, 1.15f, 1.15f, x, y, 0, 66 * state.languageId,
                        216,66, drawer.ditherPaint, 4 );
                } else {
                    // Pulsing scale while not touched
                    float pulse = FloatMath.sin( state.animTimer / 4.0f ) * 0.03f + 1.03f;
                    // sin swings between -1 and 1, so the scale moves between 1.00 and 1.06. It is
                    // 1.03 at animTimer 0 and peaks near animTimer 6.28 (pi / 2 times 4), always
                    // below the 1.15 touched scale.
                    drawer.drawScaledCell( canvas, drawer.startButtonSprite, pulse, pulse, x, y, 0, 66 * state.languageId,
                        216,66, drawer.ditherPaint, 4 );
                }
            } else  if ( id == 9 ) {
                if ( id == currentTouchRegion ) {
                    // menuFont has one 48-pixel row per language, with cells side by side. x 0
                    // width 270 is id 5, x 270 width 318 is id 7, and x 588 width 174 is id 9,
                    // since 0 + 270 = 270 and 270 + 318 = 588. Untouched cells are drawn unscaled
                    // and with no paint.
                    drawer.drawScaledCell( canvas, drawer.menuFont, 1.15f, 1.15f, x, y, 588, 48 * state.languageId,
                        174,48, drawer.ditherPaint, 4 );
                } else {
                    drawer.drawBitmapRegion( canvas, drawer.menuFont, x, y, 588, 48 * state.languageId,
                        174,48, null, 4 );
                }
            } else  if ( id == 5 ) {
                if ( id == currentTouchRegion ) {
                    drawer.drawScaledCell( canvas, drawer.menuFont, 1.15f, 1.15f, x, y, 0, 48 * state.languageId,
                        270,48, drawer.ditherPaint, 4 );
                } else {
                    drawer.drawBitmapRegion( canvas, drawer.menuFont, x, y, 0, 48 * state.languageId,
                        270,48, null, 4 );
                }
            } else  if ( id == 7 ) {
                if ( id == currentTouchRegion ) {
                    drawer.drawScaledCell( canvas, drawer.menuFont, 1.15f, 1.15f, x, y, 270, 48 * state.languageId,
                        318,48, drawer.ditherPaint, 4 );
                } else {
                    drawer.drawBitmapRegion( canvas, drawer.menuFont, x, y, 270, 48 * state.languageId,
                        318,48, null, 4 );
                }
            } else if ( id == 103 ) {
                // Upper-layer icon buttons draw in four steps: the 84 background, its screenPaint
                // overlay when touched, the 60x60 icon from buttonsSprite, then the icon's own
                // overlay. The background goes first so the icon lands on top of it.
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    // Alpha is set to 255 here because one of the small buttons drawn earlier may
                    // have left screenPaint at 127.
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                // buttonsSprite icons are 60x60 cells on row 0 at multiples of 60. x 120 is shared
                // with id 20, and x 0 with the selection mark of the control options.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 240,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 240,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 101 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                // id 101 reads the icon cell at x 180.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 180,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 180,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 102 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                // id 102 reads the cell at x 300, one cell right of the 240 used by 103.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 300,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 300,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 104 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                // id 104 reads the cell at x 120, the same one id 20 draws beside its label.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 120,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 120,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( ( id == 105 ) || ( id == 62 ) ) {
                // id 62 shares this branch with 105, but its id is below 100, so it is drawn only
                // in the lower-layer call. Both show the cell at x 0.
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 0,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 0,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 106 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                // id 106 reads the cell at x 60.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 60,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 60,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 107 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                // id 107 reads x 360. The buttonsSprite cells read in this method run from x 0 to
                // 420 in steps of 60.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 360,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 360,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 20 ) {
                // Wide greyButton288 buttons put the label right of the region point and an icon
                // left of the label, with the icon offset worked out from the measured label
                // width.
                drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, drawer.screenPaint, 4 );
                }
                // The label sits 150 right of the region point, and the icon position below is
                // computed from this shifted x.
                x += 150;
                drawer.drawLocalizedText( canvas, state.languageId, "START", "СТАРТ", x, y, 10,200, null, 4 );
                // This call uses a null canvas only for the returned text width. It moves left
                // from the text anchor to the icon spot. With a width of 600, x ends at the
                // region x + 150 - 300 - 300, which is 450 left of the region x.
                x -= drawer.drawLocalizedText( null, state.languageId, "START", "СТАРТ", 0, 0, 10,200, null, 4 ) / 2 + 300;
                
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 120,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 120,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 65 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, drawer.screenPaint, 4 );
                }
                // RATE NOW and NO, THANKS are drawn at the region point with no offset, no icon
                // and no text overlay.
                drawer.drawLocalizedText( canvas, state.languageId, "RATE NOW", "ОЦЕНИТЬ", x, y, 10,200, null, 4 );
            } else if ( id == 66 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, drawer.screenPaint, 4 );
                }
                drawer.drawLocalizedText( canvas, state.languageId, "NO, THANKS", "НЕТ", x, y, 10,200, null, 4 );
            } else if ( id == 21 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, drawer.screenPaint, 4 );
                }
                // SHOP shifts 270 rather than 150. With a label width of 400, the next line gives
                // the region x + 270 - 200 - 300, so the icon lands 230 left of the region x.
                x += 270;
                drawer.drawLocalizedText( canvas, state.languageId, "SHOP", "МАГАЗИН", x, y, 10,200, null, 4 );
                x -= drawer.drawLocalizedText( null, state.languageId, "SHOP", "МАГАЗИН", 0, 0, 10,200, null, 4 ) / 2 + 300;
                
                // The shop button's icon is the buttonsSprite cell at x 420.
                drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 420,0,60,60, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x, y, 420,0,60,60, drawer.screenPaint, 4 );
                }
            } else if ( id == 19 ) {
                // size is the scale for levelPreview. It starts at 0.5 and only the cap below can
                // lower it.
                float size = 0.5f;
                // At zoomLevel 1 or below the preview moves 120 right, and the zoom mark placed
                // below moves with it.
                if ( state.zoomLevel <= 1 ) x += 120;
                // Caps the scaled height term at 2400. Example: height 300 and tileSize 3 give 300
                // * 60 / 3 * 0.5 = 3000, over the cap, so size becomes 2400 / 300 * 3 / 60 = 0.4
                // and the term is exactly 2400. Height 200 gives 2000, and 0.5 stays.
                if ( drawer.levelPreview.getHeight() * 60 / state.tileSize * size > 2400 ) {
                    size = 2400f / drawer.levelPreview.getHeight() * state.tileSize / 60;
                }
                // Both preview draws use the same size and point, so the touched overlay lines up
                // with the base image.
                drawer.drawScaledBitmap( canvas, drawer.levelPreview, size, size, x, y, drawer.ditherPaint, 4 );
                if ( id == currentTouchRegion ) {
                    // screenDitherPaint gets its alpha set just before the overlay, the same way
                    // other branches set screenPaint.
                    drawer.screenDitherPaint.setAlpha( 255 );
                    drawer.drawScaledBitmap( canvas, drawer.levelPreview, size, size, x, y, drawer.screenDitherPaint, 4 );
                }
                
                drawer.screenPaint.setAlpha( 255 );
                // The zoom mark is placed up and left of the region point by half the scaled bitmap
                // size (30 is half of 60), then moved 160 back down and right. Alpha is set to 255
                // just before this because an earlier region may have left screenPaint at 127.
                drawer.drawBitmapAt( canvas, drawer.zoomSprite, x - (int)( size * drawer.levelPreview.getWidth() * 30 / state.tileSize ) + 160, y - (int)( size * drawer.levelPreview.getHeight() * 30 / state.tileSize ) + 160, drawer.screenPaint, 0 );
            } else if ( id >= 40 && id <= 45 ) {
                // slot runs from 0 to 5 and indexes inventory.armed and inventory.improvements, which
                // must hold at least six entries.
                int slot = id - 40;
                // Alpha is set before the frame draws, so the touched frame overlay is not left at
                // 127 by a small button drawn earlier.
                drawer.screenPaint.setAlpha( 255 );
                // Armed slots use the 90x78 frame cell at x 90, and unarmed slots use the cell at
                // x 0.
                if ( state.inventory.armed[slot] ) {
                    drawer.drawBitmapRegion( canvas, drawer.bonusFrameSprite, x, y, 90,0,90,78, null, 4 );
                    if ( id == currentTouchRegion )
                        drawer.drawBitmapRegion( canvas, drawer.bonusFrameSprite, x, y, 90,0,90,78, drawer.screenPaint, 4 );
                } else {
                    drawer.drawBitmapRegion( canvas, drawer.bonusFrameSprite, x, y, 0,0,90,78, null, 4 );
                    if ( id == currentTouchRegion )
                        drawer.drawBitmapRegion( canvas, drawer.bonusFrameSprite, x, y, 0,0,90,78, drawer.screenPaint, 4 );
                }
                // Faded icon when none are left
                if ( state.inventory.improvements[slot] > 0 )
                    drawer.textPaint = null;
                else
                    drawer.textPaint = drawer.plainPaint;

                // This runs after textPaint is chosen, but textPaint then refers to plainPaint
                // itself, so alpha 63 still applies to an empty slot's icon. drawer.textPaint
                // stays set after this region, and the branches in this method that use it assign
                // it first.
                drawer.plainPaint.setAlpha( 63 );

                // Each slot maps to one 60x60 cell of iconSprites: slot 41 reads x 0, slot 40
                // reads x 120, and slots 42 to 45 step by 60 from x 360 to 540.
                if ( id == 40 ) {
                    drawer.drawBitmapRegion( canvas, drawer.iconSprites, x, y, 120,0,60,60, drawer.textPaint, 4 );
                } else if ( id == 41 ) {
                    drawer.drawBitmapRegion( canvas, drawer.iconSprites, x, y, 0,0,60,60, drawer.textPaint, 4 );
                } else if ( id == 42 ) {
                    drawer.drawBitmapRegion( canvas, drawer.iconSprites, x, y, 360,0,60,60, drawer.textPaint, 4 );
                } else if ( id == 43 ) {
                    drawer.drawBitmapRegion( canvas, drawer.iconSprites, x, y, 420,0,60,60, drawer.textPaint, 4 );
                } else if ( id == 44 ) {
                    drawer.drawBitmapRegion( canvas, drawer.iconSprites, x, y, 480,0,60,60, drawer.textPaint, 4 );
                } else if ( id == 45 ) {
                    drawer.drawBitmapRegion( canvas, drawer.iconSprites, x, y, 540,0,60,60, drawer.textPaint, 4 );
                }
                
                if ( state.inventory.improvements[slot] > 0 ) {
                    // The armed item is taken out of the shown count. Example: 3 owned and armed
                    // shows 2, and 1 owned and armed shows 0, since the count is drawn whenever
                    // any are owned.
                    int shownCount = state.inventory.improvements[slot] - ( state.inventory.armed[slot] ? 1 : 0 );
                    // The count is drawn 400 right of and 230 below the frame's point.
                    drawer.drawNumber( canvas, shownCount, x + 400, y + 230, -10, null, 5 );
                }
            } else if ( id >= 50 && id <= 55 ) {
                // slot runs from 0 to 5 and indexes EffectTimers.durations for the number drawn
                // below, so that array needs six entries.
                int slot = id - 50;
                drawer.drawBitmapAt( canvas, drawer.greyButton192, x, y, null, 4 );
                // This alpha serves both the button overlay and the icon overlay further down.
                drawer.screenPaint.setAlpha( 255 );
                if ( id == currentTouchRegion )
                    drawer.drawBitmapAt( canvas, drawer.greyButton192, x, y, drawer.screenPaint, 4 );
                
                // x is shifted for the icon, and cx ends up 870 right of the region x. cx
                // anchors the caption and the price.
                x -= 540;
                int cx = x + 1410;
                // Each shop row draws its item icon with drawIcon at the shifted x, draws it again
                // with screenPaint when touched, and puts a caption 150 above cx.
                if ( id == 50 ) {
                    drawer.drawIcon( canvas, 2, x, y, null );
                    if ( id == currentTouchRegion )
                        drawer.drawIcon( canvas, 2, x, y, drawer.screenPaint );
                    drawer.drawSmallLocalizedText( canvas, state.languageId, "1 LIFE", "ЖИЗНЬ", cx, y - 150, 0, 60, null, 5 );
                } else if ( id == 51 ) {
                    drawer.drawIcon( canvas, 0, x, y, null );
                    if ( id == currentTouchRegion )
                        drawer.drawIcon( canvas, 0, x, y, drawer.screenPaint );
                    drawer.drawSmallLocalizedText( canvas, state.languageId, "DRILLS", "СВЁРЛА", cx, y - 150, 0, 60, null, 5 );
                } else if ( id == 52 ) {
                    // The speed icon sits 20 further left, and the dynamite icon for id 55 sits 60
                    // further left.
                    drawer.drawIcon( canvas, 6, x - 20, y, null );
                    if ( id == currentTouchRegion )
                        drawer.drawIcon( canvas, 6, x - 20, y, drawer.screenPaint );
                    drawer.drawSmallLocalizedText( canvas, state.languageId, "SPEED", "СКОРОСТЬ", cx, y - 150, 0, 60, null, 5 );
                } else if ( id == 53 ) {
                    drawer.drawIcon( canvas, 7, x, y, null );
                    if ( id == currentTouchRegion )
                        drawer.drawIcon( canvas, 7, x, y, drawer.screenPaint );
                    drawer.drawSmallLocalizedText( canvas, state.languageId, "vision", "ЗРЕНИЕ", cx, y - 150, 0, 60, null, 5 );
                } else if ( id == 54 ) {
                    drawer.drawIcon( canvas, 8, x, y, null );
                    if ( id == currentTouchRegion )
                        drawer.drawIcon( canvas, 8, x, y, drawer.screenPaint );
                    drawer.drawSmallLocalizedText( canvas, state.languageId, "POWER", "СИЛА", cx, y - 150, 0, 60, null, 5 );
                } else if ( id == 55 ) {
                    drawer.drawIcon( canvas, 9, x - 60, y, null );
                    if ( id == currentTouchRegion )
                        drawer.drawIcon( canvas, 9, x - 60, y, drawer.screenPaint );
                    drawer.drawSmallLocalizedText( canvas, state.languageId, "DYNAMITE", "ДИНАМИТ", cx, y - 150, 0, 60, null, 5 );
                }

                // cx moves left by 180 plus the value drawNumber returns, so the small icon sits
                // left of the number's anchor. Example: a return of 240 takes cx from region x +
                // 870 to region x + 450.
                cx -= 180 + drawer.drawNumber( canvas, EffectTimers.durations[slot], cx, y + 200, 0, null, 5 );
                
                // Draw icon
                drawer.drawSmallIcon( canvas, 4, cx, y + 200, null );
            } else if ( id == 60 ) {
                // GET MORE uses the 312 button, puts the label 270 right, then moves x back by
                // half the label width plus 350. Example: a width of 400 puts icon 4 at region x +
                // 270 - 200 - 350, which is region x - 280.
                drawer.drawBitmapAt( canvas, drawer.greyButton312, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton312, x, y, drawer.screenPaint, 4 );
                }
                x += 270;
                drawer.drawLocalizedText( canvas, state.languageId, "GET MORE", "ЕЩЁ ГАЕК", x, y, 10,150, null, 4 );
                x -= drawer.drawLocalizedText( null, state.languageId, "GET MORE", "ЕЩЁ ГАЕК", 0, 0, 10,150, null, 4 ) / 2 + 350;
                
                drawer.drawIcon( canvas, 4, x, y, null );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawIcon( canvas, 4, x, y, drawer.screenPaint );
                }
            } else if ( id == 61 ) {
                // id 61 is the small 84 button with icon 4 and no label.
                drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton84, x, y, drawer.screenPaint, 4 );
                }
                drawer.drawIcon( canvas, 4, x, y, null );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawIcon( canvas, 4, x, y, drawer.screenPaint );
                }
            } else if ( id == 63 || id == 64 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton288, x, y, drawer.screenPaint, 4 );
                }
                x += 270;
                if ( id == 63 ) {
                    drawer.drawLocalizedText( canvas, state.languageId, "FREE", "ДАРОМ", x, y, 10,150, null, 4 );
                    x -= drawer.drawLocalizedText( null, state.languageId, "FREE", "ДАРОМ", 0, 0, 10,150, null, 4 ) / 2 + 350;
                    drawer.drawIcon( canvas, 4, x, y, null );
                    if ( id == currentTouchRegion ) {
                        drawer.screenPaint.setAlpha( 255 );
                        drawer.drawIcon( canvas, 4, x, y, drawer.screenPaint );
                    }
                } else {
                    drawer.drawLocalizedText( canvas, state.languageId, "PAID", "ПЛАТНО", x, y, 10,150, null, 4 );
                    x -= drawer.drawLocalizedText( null, state.languageId, "PAID", "ПЛАТНО", 0, 0, 10,150, null, 4 ) / 2 + 350;
                    // PAID draws three small icons around x: one 130 above, and two 130 below at
                    // 150 on either side. None of them gets a touched overlay.
                    drawer.drawSmallIcon( canvas, 4, x, y - 130, null );
                    drawer.drawSmallIcon( canvas, 4, x - 150, y + 130, null );
                    drawer.drawSmallIcon( canvas, 4, x + 150, y + 130, null );
                }
            } else if ( id >= 70 && id <= 72 ) {
                // grayedOut marks an offer that can no longer be taken. It blocks the touched
                // overlay and fades the whole row through textPaint.
                boolean grayedOut = false;
                // An offer is active for id 70 while the video reward is not taken, for id 71
                // while sharesLeft is above 0, and for id 72 while the install reward is not
                // taken.
                if ( ( id == 70 && !state.inventory.videoTaken ) || ( ( id == 71 ) && ( state.inventory.sharesLeft > 0 ) ) || ( ( id == 72 ) && ( !state.inventory.installTaken ) ) ) {
                    drawer.textPaint = null;
                } else {
                    grayedOut = true;
                    drawer.textPaint = drawer.plainPaint;
                    // Alpha 80 goes on plainPaint, which textPaint now refers to, so the button,
                    // label, reward number and icon below all draw faded.
                    drawer.plainPaint.setAlpha( 80 );
                }
                drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, drawer.textPaint, 4 );
                if ( ( id == currentTouchRegion ) && ( !grayedOut ) ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, drawer.screenPaint, 4 );
                }
                
                if ( id == 70 ) {
                    // This tests languageId == 0 directly, so any other id shows the Russian
                    // label. That label is drawn with -10 and 100 in place of 10 and 200.
                    if ( state.languageId == 0 )
                        drawer.drawText( canvas, "WATCH A VIDEO", x + 600, y, 10, 200, drawer.textPaint, 4 );
                    else
                        drawer.drawText( canvas, "ПРОСМОТРЕТЬ ВИДЕО", x + 600, y, -10, 100, drawer.textPaint, 4 );
                    // The reward amount is fixed text for each offer: 300 for the video and the
                    // share, 400 for installs.
                    drawer.drawText( canvas, "300", x - 2520, y, 10, 0, drawer.textPaint, 3 );
                } else if ( id == 71 ) {
                    if ( state.languageId == 0 )
                        drawer.drawText( canvas, "SHARE GAME", x + 600, y, 10, 200, drawer.textPaint, 4 );
                    else
                        drawer.drawText( canvas, "РАССКАЗАТЬ ДРУГУ", x + 600, y, -10, 100, drawer.textPaint, 4 );
                    drawer.drawText( canvas, "300", x - 2520, y, 10, 0, drawer.textPaint, 3 );
                } else {
                    if ( state.languageId == 0 )
                        drawer.drawText( canvas, "INSTALL GAMES", x + 600, y, 10, 200, drawer.textPaint, 4 );
                    else
                        drawer.drawText( canvas, "СКАЧАТЬ ЕЩЁ ИГРЫ", x + 600, y, -10, 100, drawer.textPaint, 4 );
                    drawer.drawText( canvas, "400", x - 2520, y, 10, 0, drawer.textPaint, 3 );
                }
                
                // The small icon lands at x - 2700, which is 180 left of the reward number's
                // anchor at x - 2520.
                x -= 2700;
                drawer.drawSmallIcon( canvas, 4, x, y, drawer.textPaint );
            } else if ( id == 80 || id == 81 ) {
                boolean grayedOut = false;
                // While state.resources.hidden is set, both purchase rows fade to alpha 80 and get
                // no touched overlay.
                if ( state.resources.hidden ) {
                    grayedOut = true;
                    drawer.textPaint = drawer.plainPaint;
                    drawer.plainPaint.setAlpha( 80 );
                } else {
                    drawer.textPaint = null;
                }
                drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, drawer.textPaint, 4 );
                if ( ( id == currentTouchRegion ) && ( !grayedOut ) ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, drawer.screenPaint, 4 );
                }
                
                int textLength;
                if ( id == 80 ) {
                    // textLength is the width returned for the whole price label.
                    textLength = drawer.drawLocalizedText( canvas, state.languageId, "BUY      5000    FOR   $ 1", "КУПИТЬ      5000    ЗА   $ 1", x, y, 10,75, drawer.textPaint, 4 );
                } else {
                    textLength = drawer.drawLocalizedText( canvas, state.languageId, "BUY      15000    FOR   $ 2", "КУПИТЬ      15000    ЗА   $ 2", x, y, 10,75, drawer.textPaint, 4 );
                }
                // The icon is placed by moving x left by half the full label width, then right by
                // the width of the BUY word plus 320. Example: a label width of 1000 and a BUY
                // width of 200 give region x - 500 + 520, so the icon sits 20 right of the region
                // x.
                x -= textLength / 2;
                
                // Place the icon after the "BUY" word
                textLength = drawer.drawLocalizedText( null, state.languageId, "BUY", "КУПИТЬ", 0, 0, 10,0, null, 4 );
                x += textLength + 320;
                
                drawer.drawSmallIcon( canvas, 4, x, y, drawer.textPaint );
            } else if ( id == 30 || id == 31 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, drawer.screenPaint, 4 );
                }
                
                // 30 and 31 are the two settings entries, drawn at the region point with no icon.
                if ( id == 30 )
                    drawer.drawLocalizedText( canvas, state.languageId, "SOUND AND LANGUAGE", "ЗВУК И ЯЗЫК", x, y, 10, 200, null, 4 );
                else
                    drawer.drawLocalizedText( canvas, state.languageId, "CONTROLS", "УПРАВЛЕНИЕ", x, y, 10, 200, null, 4 );
            } else if ( id == 32 || id == 33 || id == 34 ) {
                drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton600, x, y, drawer.screenPaint, 4 );
                }
                
                // Each toggle label is rebuilt on every call from the current setting, so it
                // follows soundEnabled and musicEnabled as soon as they change. The language row
                // indexes LevelState.LANGUAGE_NAMES by languageId in both strings, so languageId
                // must stay within that array.
                if ( id == 32 )
                    drawer.drawLocalizedText( canvas, state.languageId, "SOUNDS - " + ( state.sound.soundEnabled ? "ON" : "OFF" ), "ЗВУКИ " + ( state.sound.soundEnabled ? "ВКЛЮЧЕНЫ" : "ОТКЛЮЧЕНЫ" ), x, y, 10, 200, null, 4 );
                else if ( id == 33 )
                    drawer.drawLocalizedText( canvas, state.languageId, "MUSIC - " + ( state.sound.musicEnabled ? "ON" : "OFF" ), "МУЗЫКА " + ( state.sound.musicEnabled ? "ВКЛЮЧЕНА" : "ОТКЛЮЧЕНА" ), x, y, 10, 200, null, 4 );
                else
                    drawer.drawLocalizedText( canvas, state.languageId, "LANGUAGE - " + LevelState.LANGUAGE_NAMES[ state.languageId ], "ЯЗЫК - " + LevelState.LANGUAGE_NAMES[ state.languageId ], x, y, 10, 200, null, 4 );
            } else if ( id == 36 || id == 35 ) {
                // The two control-scheme options use the 312 button.
                drawer.drawBitmapAt( canvas, drawer.greyButton312, x, y, null, 4 );
                if ( id == currentTouchRegion ) {
                    drawer.screenPaint.setAlpha( 255 );
                    drawer.drawBitmapAt( canvas, drawer.greyButton312, x, y, drawer.screenPaint, 4 );
                }
                
                int tx;
                if ( id == 36 ) { // Cross
                    tx = drawer.drawLocalizedText( canvas, state.languageId, "CROSS", "КРЕСТ", x, y, 10, 200, null, 4 );
                    // After this, x sits half the label width left of the region point. Example: a
                    // width of 300 puts x at region x - 150 and the selection mark at region x -
                    // 550.
                    x -= tx / 2;
                } else { // Slide
                    tx = drawer.drawLocalizedText( canvas, state.languageId, "SLIDE", "СЛАЙД", x, y, 10, 200, null, 4 );
                    x -= tx / 2;
                }
                
                // Mark the selected option
                if ( ( ( id == 36 ) && ( state.controls == 2 ) )
                || ( ( id == 35 ) && ( state.controls == 1 ) ) ) {
                    // controls 2 marks CROSS and 1 marks SLIDE, and any other value marks neither.
                    // The mark reuses the buttonsSprite cell at x 0, the same one shown by ids 62
                    // and 105.
                    drawer.drawBitmapRegion( canvas, drawer.buttonsSprite, x - 400, y, 0,0,60,60, null, 4 );
                }
            } else if ( ( id >= 90 ) && ( id <= 93 ) ) {
                // The picture is drawn 180 above the region point. The label ends up 660 below it,
                // since y += 840 further down undoes this shift and adds 840.
                y -= 180;
                Bitmap picture;
                // id 90 keeps firstIndex, and the other three replace it with their own index.
                int gameIndex = state.adManager.moreGames.firstIndex;
                if ( id == 90 ) {
                    picture = state.adManager.moreGames.firstBitmap;
                } else if ( id == 91 ) {
                    gameIndex = state.adManager.moreGames.secondIndex;
                    picture = state.adManager.moreGames.secondBitmap;
                } else if ( id == 92 ) {
                    gameIndex = state.adManager.moreGames.thirdIndex;
                    picture = state.adManager.moreGames.thirdBitmap;
                } else {
                    gameIndex = state.adManager.moreGames.fourthIndex;
                    picture = state.adManager.moreGames.fourthBitmap;
                }
                
                // A missing image skips only the picture and the label is still drawn, so
                // the list must have an entry for gameIndex.
                if ( picture != null ) {
                    drawer.drawBitmapAt( canvas, picture, x, y, null, 4 );
                    if ( id == currentTouchRegion ) {
                        drawer.screenPaint.setAlpha( 255 );
                        drawer.drawBitmapAt( canvas, picture, x, y, drawer.screenPaint, 4 );
                    }
                }
                
                String label = state.adManager.moreGames.list.get( gameIndex ).text;
                
                y += 840;
                drawer.drawSmallText( canvas, label, x, y, 0, 100, null, 4 );
            }
        }
    }
}
