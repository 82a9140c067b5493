/*
 * Draws one frame of a level onto an Android Canvas, but only while levelStatus is 1. It reads
 * positions, the tile grid and timers from LevelState, and takes sprites, paints and draw helpers
 * from NumberView. render calls the drawing passes in a fixed order, so each pass paints over the
 * ones before it: backdrop, tiles and dug bricks, teleports, nuts, vision markers, pickups, fuses,
 * moles, fireball, player, fragments, explosion, lava, then the HUD or level banner and the touch
 * cross. A tile spans 600 world units, and a view position is the world position minus
 * cameraX/cameraY. Most passes share NumberView's screenPaint, plainPaint and textPaint, so each
 * draw uses whatever alpha was set on that paint most recently.
 */
package com.garnobex.drillmaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.FloatMath;
import com.garnobex.drillmaster.game.Driller;
import com.garnobex.drillmaster.game.DropPool;
import com.garnobex.drillmaster.game.Mole;
import com.garnobex.drillmaster.game.ScorePopups;

/**
 * Draws the level scene: background, tiles, pickups, moles, player and HUD.
 */
public class SceneRenderer {

	// Walk-cycle frame sequence for the player sprite.
	public static final int[] bounceFrames = {
			0, 1, 2, 1
	};
	// Walk-cycle frame sequence for mole sprites.
	public static final int[] bounceFramesAlt = {
			0, 1, 2, 1
	};

	/**
	 * Call order is the layer order. Swapping two calls changes what hides what; for example, lava
	 * is drawn after the player, so it covers the player.
	 */
	public void render(NumberView v, LevelState s, Canvas c, TouchState t) {
		if (s.levelStatus == 1) {
			drawBackground(v, s, c);
			drawPlaceholder(v, s, c);
			drawWorld(v, s, c);
			drawTeleports(v, s, c);
			drawNuts(v, s, c);
			// Edge markers for off-screen items are drawn only while the player has vision.
			if (s.player.hasVision) {
			    // Vision markers come before pickups and moles, so on-screen sprites can cover any
			    // marker pinned near them.
			    drawVision(v, s, c);
			}
			drawPickups(v, s, c);
			drawFuses(v, s, c);
			drawMoles(v, s, c);
			drawFireball(v, s, c);
			drawPlayer(v, s, c);
			// Fragments go above the player and below the explosion flash.
			v.drawFragments(s, c);
			drawExplosion(v, s, c);
			if (s.lava.scrolling) {
				drawLava(v, s, c);
			}
			if (s.mode == 0) {
				drawHud(v, s, c);
			}
			if (s.mode == 1) { // level banner
				// Under routeIndex 4 the banner fades out: alpha is 255 -
				// segmentTime*255/segmentDuration, so halfway through the segment it is 127. This
				// sets the alpha of plainPaint itself, because textPaint now points to it.
				if (s.routeIndex == 4) {
					v.textPaint = v.plainPaint;
					v.textPaint.setAlpha((int) (255.0F - s.segmentTime * 255.0F / s.segmentDuration));
				} else {
					v.textPaint = null;
				}
				// The banner is centred horizontally, 1000 units above the middle of the view.
				v.drawLocalizedText(c, s.languageId, "LEVEL " + s.levelNumber,
						"\u0423\u0420\u041e\u0412\u0415\u041d\u042c " + s.levelNumber,
						s.viewWidth / 2, s.viewHeight / 2 - 1000, 10, 200, v.textPaint, 4);
			}
			if (s.controls == 2) { // the on-screen cross
				drawCross(v, t, c);
			}
		}
	}

	/**
	 * Draws the base, then an arrow 600 units away in the swipe direction. The source picks a
	 * 60-pixel cell from a 3x3 layout: 1 takes (120,60), -1 (0,60), 2 (60,120), -2 (60,0). Any
	 * other direction sets srcX to -1, so only the base is drawn.
	 */
	private void drawCross(NumberView v, TouchState t, Canvas c) {
		v.drawBitmapAt(c, v.crossSprite, t.swipeBaseX, t.swipeBaseY, null, 4);
		int cx = t.swipeBaseX;
		int cy = t.swipeBaseY;
		int srcX = 60;
		int srcY = 60;
		if (t.swipeDirection == 1) {
			cx += 600;
			srcX = 120;
		} else if (t.swipeDirection == -1) {
			cx -= 600;
			srcX = 0;
		} else if (t.swipeDirection == 2) {
			cy += 600;
			srcY = 120;
		} else if (t.swipeDirection == -2) {
			cy -= 600;
			srcY = 0;
		} else {
			srcX = -1;
		}
		if (srcX > -1) {
			// screenPaint still has whatever alpha an earlier pass left on it, so the arrow resets
			// it to fully opaque.
			v.screenPaint.setAlpha(255);
			v.drawBitmapRegion(c, v.crossSprite, cx, cy,
				srcX, srcY, 60, 60, v.screenPaint, 4);
		}
	}

	/**
	 * Only y and the upper bounds are checked here; the callers make sure x is above -1. The alpha
	 * pulses between 96 and 160 around a base of 128.
	 */
	private void drawPocket(NumberView v, LevelState s, int x, int y, Canvas canvas) {
		if (y > -1 && (x < s.gridWidth && y < s.gridHeight)) {
			v.screenPaint.setAlpha((int) (128.0F + 32.0F * FloatMath.sin(s.animTimer / 2.0F)));
			int posx = x * 600 - s.cameraX;
			int posy = y * 600 - s.cameraY;
			// blockSprites holds one row of 60-pixel cells, the first one for CELL_FIRST_BLOCK.
			int pt = s.tileGrid[y][x] - LevelState.CELL_FIRST_BLOCK;

			v.drawBitmapRegion(canvas, v.blockSprites,
				posx, posy, pt * 60, 0, 60, 60, v.screenPaint, 4);
		}
	}

	/**
	 * Columns are culled before the rows are scanned, so a column more than 300 units outside the
	 * view costs no row work.
	 */
	private void drawTeleports(NumberView v, LevelState s, Canvas c) {
		int w = s.gridWidth;
		int h = s.gridHeight;
		for (int sx = 0; sx < w; sx++) {
			int scx = sx * 600 - s.cameraX;
			if (scx < -300 || scx >= s.viewWidth + 300) {
				continue;
			}
			for (int y = 0; y < h; y++) {
				int scy = y * 600 - s.cameraY;
				if (scy < -300 || scy >= s.viewHeight + 300) {
					continue;
				}
				int p = (int) s.tileGrid[y][sx];
				if (p == LevelState.CELL_TELEPORT || p == LevelState.CELL_TELEPORT_BACK) {
					// The division runs before the modulo. For example, animTimer 7 at sx 1, y 2
					// gives (7+1+4)/2 = 6, and 6 % 6 = 0. Adding sx and 2*y puts neighbouring
					// teleports out of step.
					int frame = ((int)(s.animTimer)+sx+2*y)/2 % 6;
					if (p == LevelState.CELL_TELEPORT) {
						// CELL_TELEPORT plays its six 72-pixel cells in reverse order, so the two
						// teleport kinds spin opposite ways.
						v.drawBitmapRegion(c, v.spiral1Sprite, scx, scy,
								(5-frame) * 72, 0, 72, 72, null, 4);
					} else {
						v.drawBitmapRegion(c, v.spiral2Sprite, scx, scy,
								frame * 72, 0, 72, 72, null, 4);
					}
				}
			}
		}
	}

	private void drawFireball(NumberView v, LevelState s, Canvas canvas) {
	    if(s.lava.strikePhase != 0) {

            // Animation state
            int frame = (int)(s.animTimer)/2 % 2;
            // The glow's alpha ranges from 126 to 254.
            v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer) * 64.0F + 190.0F));
            v.drawBitmapAt(canvas, v.fireballLightSprite,
                    (int) s.lava.strikeX - s.cameraX,
                    (int) s.lava.strikeY - s.cameraY, v.screenPaint, 4);
            v.drawBitmapRegion(canvas, v.fireballSprite,
                    (int) s.lava.strikeX - s.cameraX,
                    (int) s.lava.strikeY - s.cameraY,
                    48 * frame, 0, 48, 60, null, 4);
            // The fireball is drawn twice in the same cell: once with a null paint, then again
            // with a pulsing alpha from 0 to 254.
            v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 2.0F) * 127.0F + 127.0F));
            v.drawBitmapRegion(canvas, v.fireballSprite,
                    (int) s.lava.strikeX - s.cameraX,
                    (int) s.lava.strikeY - s.cameraY,
                    48 * frame, 0, 48, 60, v.screenPaint, 4);
        }
	}

	private void drawFuses(NumberView v, LevelState s, Canvas c){
		v.screenPaint.setAlpha(255);
        // There are 16 fuse slots; a slot with fuseCols of -1 is empty.
        for(int i=0;i<16;i++) {
            if(s.bombs.fuseCols[i] > -1){
				int posx = s.bombs.fuseCols[i] * 600 - s.cameraX;
				int posy = s.bombs.fuseRows[i] * 600 - s.cameraY;
				if (posx < -300 || posx >= s.viewWidth + 300
						|| posy < -300 || posy >= s.viewHeight + 300) {
					continue;
				}
                // progress is fuseTimes/100. While it is below 0.5 (fuseTimes under 50) icon 10 is
                // shown; otherwise icon 9.
                float progress = s.bombs.fuseTimes[i] / 100.0F;
				if(progress < 0.5F) v.drawIcon(c,10,posx,posy, null);
				else v.drawIcon(c,9,posx,posy, null);
                // The spark rises to the right as progress grows: at fuseTimes 50 it sits at
                // posx+70, posy-260.
                int sparkX = (int)(posx + 10 + 120.0F * progress);
                int sparkY = (int)(posy - 200 - 120.0F * progress);
                // A random scale from 0 to 1 and a source x shifted by 0 to 2 pixels make the
                // spark flicker differently on every frame.
                float scale = (float)Math.random();
                int offset = (int)(Math.random()*3);
                v.drawScaledCell(c , v.flashSprite, scale, scale,sparkX, sparkY, offset,   0, 48, 48, v.screenPaint, 4);
            }
        }
    }

    private void drawExplosion(NumberView v,LevelState s,Canvas canvas) {

		// The flash shows only while shaking, with no overlay buttons active, once shakeTimer
		// reaches 32.
		if (s.bombs.shaking && !s.overlayButtons.active && s.bombs.shakeTimer >= 32.0F) {
            int offset = (int)(Math.random()*3);
            // The result is cast to int before it is stored, so scale is a whole number:
            // (0.9..1.1)*16 truncates to a value from 14 to 17.
            float scale = (int) ((Math.random() * 0.2F + 0.9F) * 1600.0 / 100.0);
            v.screenDitherPaint.setAlpha(255);
            v.drawScaledCell(canvas , v.flashSprite, scale, scale,s.bombs.blastX -s.cameraX, s.bombs.blastY -s.cameraY, offset,   0, 48, 48, v.screenDitherPaint, 4);
            // Flashes the screen on every other frameCount.
            if (s.frameCount % 2 == 0) v.whiteScreen(canvas,s);
        }
    }

	/**
	 * Marks things the player cannot see directly. Hidden holes in view get an overlay. Teleports,
	 * items, the fireball, moles and the exit that lie off screen get half-size or faded markers
	 * clamped onto the view edge. Fuse and star countdowns are drawn as numbers above their cells.
	 */
	private void drawVision(NumberView v, LevelState s, Canvas c) {

		int w = s.gridWidth;
		int h = s.gridHeight;

		// Hidden holes.
		for (int sx = 0; sx < w; sx++) {
			int scx = sx * 600 - s.cameraX;
			if (scx < -300 || scx >= s.viewWidth + 300) {
				continue;
			}
			for (int y = 0; y < h; y++) {
				int scy = y * 600 - s.cameraY;
				if (scy < -300 || scy >= s.viewHeight + 300) {
					continue;
				}
				// Unlike drawWorld, this indexes TILE_KIND_BY_CODE with the raw cell code, not the
				// code % 24.
				int p = LevelState.TILE_KIND_BY_CODE[(int) s.tileGrid[y][sx]];
				if (p == LevelState.TILE_HIDDEN_HOLE){
	                v.drawBitmapAt(c, v.visionSprite, scx, scy, null, 4);
				}
			}
		}

		// Teleports.
		v.plainPaint.setAlpha(160);
		// Not culled: every teleport is checked, so those out of view can be pinned to
		// the nearest view edge.
		for (int sx = 0; sx < w; sx++)
			for (int y = 0; y < h; y++) {
				int p = LevelState.TILE_KIND_BY_CODE[(int) s.tileGrid[y][sx]];
				if (p == LevelState.TILE_TELEPORT ||
					p == LevelState.TILE_TELEPORT_BACK) {

					int scx = sx * 600 - s.cameraX;
					int scy = y * 600 - s.cameraY;
					// A teleport inside the view is skipped here, because drawTeleports has
					// already drawn it at full size. The bounds are inclusive, so a teleport
					// exactly on the edge also counts as visible.
					if (scx >= 0 &&
						scx <= s.viewWidth &&
						scy >= 0 &&
						scy <= s.viewHeight) {
						continue;
					}
					// Clamping pins an off-screen position to the nearest edge; for example, scx
					// -900 becomes 0 and scy stays as it is.
					if (scx < 0) {
						scx = 0;
					} else if (scx > s.viewWidth) {
						scx = s.viewWidth;
					}
					if (scy < 0) {
						scy = 0;
					} else if (scy > s.viewHeight) {
						scy = s.viewHeight;
					}
					// edge sprite
					int frame = (int)(s.animTimer)/2 % 6;
					if (p == LevelState.TILE_TELEPORT) {
						v.drawScaledCell(c,v.spiral1Sprite,0.5f,0.5f,scx, scy,
							(5-frame) * 72, 0, 72, 72, v.plainPaint, 4);
					} else {
						v.drawScaledCell(c,v.spiral2Sprite,0.5f,0.5f,scx, scy,
							frame * 72, 0, 72, 72, v.plainPaint, 4);
					}
				}
			}

		// Items.
		DropPool items = s.items;
		for (int i = 0; i < items.count; i++) {
			int type = items.types[i];
			// A type of -1 marks a free slot in the pool.
			if (type == -1) {
				continue;
			}
			int scx = items.xs[i] - s.cameraX;
			int scy = (int) (items.ys[i]) - s.cameraY;
			if (scx >= 0 &&
				scx <= s.viewWidth &&
				scy >= 0 &&
				scy <= s.viewHeight) {
				continue;
			}
			if (scx < 0) {
				scx = 0;
			} else if (scx > s.viewWidth) {
				scx = s.viewWidth;
			}
			if (scy < 0) {
				scy = 0;
			} else if (scy > s.viewHeight) {
				scy = s.viewHeight;
			}
			// Reset for each item, because type 3 lowers the alpha below.
			v.plainPaint.setAlpha(160);
			if (type == 0) {
				v.drawSmallIcon(c,0, scx, scy, v.plainPaint);
			} else if (type == 1) {
				v.drawSmallIcon(c,1, scx, scy, v.plainPaint);
			} else if (type == 2) {
				v.drawSmallIcon(c,2, scx, scy, v.plainPaint);
			} else if (type == 3) {
				// A star fades once its timer drops under 150: a timer of 75 gives alpha 80.
				if(items.timers[i] < 150.0F) {
					v.plainPaint.setAlpha((int)(160.0F * items.timers[i] / 150.0F));
				}
				v.drawSmallIcon(c,3, scx, scy, v.plainPaint);
			} else if (type == 20 || type == 21) {
				// Types 20 and 21 share the question sprite.
				v.drawScaledBitmap(c, v.questionSprite,0.5f,0.5f, scx, scy, v.plainPaint, 4);
			} else if (type == 6) {
				v.drawSmallIcon(c,6, scx, scy, v.plainPaint);
			} else if (type == 8) {
				v.drawSmallIcon(c,8, scx, scy, v.plainPaint);
			} else if (type == 9) {
			    v.drawSmallIcon(c,9, scx, scy, v.plainPaint);
			} else if (type == 7) {
				v.drawSmallIcon(c,7, scx, scy, v.plainPaint);
            }
		}

		// The fireball.
        v.plainPaint.setAlpha(160);
		// The fireball gets an edge marker only while strikePhase is nonzero and its position is
		// off screen.
		if (s.lava.strikePhase != 0) {
			int psy = (int) s.lava.strikeY - s.cameraY;
			int psx = (int) s.lava.strikeX - s.cameraX;
			if (psx < 0 ||
				psx > s.viewWidth ||
				psy < 0 ||
				psy > s.viewHeight) {
				if (psx < 0) {
					psx = 0;
				} else if (psx > s.viewWidth) {
					psx = s.viewWidth;
				}
				if (psy < 0) {
					psy = 0;
				} else if (psy > s.viewHeight) {
					psy = s.viewHeight;
				}
				// draw the fireball
				v.drawBitmapRegion(c, v.fireballSprite, psx, psy,
						0, 0, 48, 60, v.plainPaint, 4);
			}
		}

		// Moles.
		Bitmap sprite = null;
		// imx and imy are declared outside the loop, so a mole that matches no branch below is
		// drawn with the cell left by the previous mole.
		int imx = 0;
		int imy = 0;
		for(int n = 0; n < s.moles.size();n++) {
			Mole mole = s.moles.get(n);
			// Any mole fully inside the view is skipped; it is drawn normally by drawMoles.
			int psx = (int) mole.posX - s.cameraX;
			int psy = (int) mole.posY - s.cameraY;
			if (psx >= 0 &&
				(psx <= s.viewWidth &&
				 psy >= 0 &&
				 psy <= s.viewHeight)) {
				continue;
			}
			if (psx < 0) {
				psx = 0;
			} else if (psx > s.viewWidth) {
				psx = s.viewWidth;
			}
			if (psy < 0) {
				psy = 0;
			} else if (psy > s.viewHeight) {
				psy = s.viewHeight;
			}
			int type = mole.kind;
			// progress indexes path directly, so it must stay within that array.
			char move = mole.path[(int) mole.progress];
			// place is the tile kind under the mole, and below is the kind one tile (600 units)
			// lower.
			int place = s.tileKindAt(mole.posX, mole.posY);
			int below = s.tileKindAt(mole.posX,mole.posY + 600.0F);
			// draw the mole
			if (type == 0 ||
				type == 1) {
				// The sheet depends on kind and speedIndex; any speedIndex above 1 uses the third
				// sheet. Kinds other than 0 and 1 draw no edge marker.
				if (type == 0) {
					if (mole.speedIndex == 0) {
						sprite = v.rhino0Sprite;
					} else if (mole.speedIndex == 1) {
						sprite = v.rhino1Sprite;
					} else {
						sprite = v.rhino2Sprite;
					}
				} else if (type == 1) {
					if (mole.speedIndex == 0) {
						sprite = v.behemoth0Sprite;
					} else if (mole.speedIndex == 1) {
						sprite = v.behemoth1Sprite;
					} else {
						sprite = v.behemoth2Sprite;
					}
                }
				if (mole.state == 0
                        && sprite != null) {
					// On bars, unless the next path step is 3 or 4, rows 2/3 are picked by
					// direction and the sprite drops 30 units. The +12000 keeps the dividend
					// positive for posX above -12000. For example, posX 360 gives 12360/120 = 103,
					// 103 % 4 = 3, which selects bounceFramesAlt[3] = 1.
					if((place == LevelState.TILE_BAR || place == LevelState.TILE_BAR_NUT) && move != 3 && move != 4){
                        imy = mole.movingRight ? 2 : 3;
                        imx = bounceFramesAlt[
                                (int)((mole.posX + 12000.0F) / 120.0F % 4.0F)];
                        psy += 30;
                    }else if ((place==LevelState.TILE_LADDER && below < LevelState.MIN_SOLID_KIND)
                            || (below==LevelState.TILE_LADDER && (move == 3 || move == 4))){
						// Climbing frames step with posX+posY, so moving along either axis
						// advances the cycle in column 3.
						imy = bounceFramesAlt[
								(int)((mole.posX + mole.posY + 12000.0F) / 120.0F % 4.0F)];
						imx = 3;
					} else if (move == 0) {
						imy = mole.movingRight ? 0 : 1;
						psy -= 50;
						imx = 1;
					} else if(move == 1) {
						imy = mole.fast ? 5 : 1;
						imx = bounceFramesAlt[
								(int)((mole.posX + 12000.0F) / 120.0F % 4.0F)];
						psy -= 50;
					} else if (move == 2) {
						imy = mole.fast ? 4 : 0;
						imx = bounceFramesAlt[
								(int)((mole.posX + 12000.0F) / 120.0F % 4.0F)];
						psy -= 50;
					} else if (move == 4) {
						imy = mole.movingRight ? 0 : 1;
						imy += mole.fast ? 4 : 0;
						imx = 0;
					}
					// frameWidth and frameHeight double as the sheet cell width and height,
					// so imx and imy are cell indices.
					v.drawScaledCell(c, sprite,.5f,.5f, psx, psy,
							imx * mole.frameWidth,
							imy * mole.frameHeight,
							mole.frameWidth, mole.frameHeight, v.plainPaint, 4);
				} else if (mole.state == 2) {
					// State 2 shows the ghost sprite at half size in place of a sheet cell.
					v.drawScaledBitmap(c, v.ghostSprite,.5f,.5f, psx, psy, v.plainPaint, 4);
				}
			}
		}

		// Fuse countdowns use the same 16 slots as drawFuses.
		for (int i = 0; i < 16; i++) {
			if(s.bombs.fuseCols[i] > -1){
				int psx = s.bombs.fuseCols[i] * 600 - s.cameraX;
				int psy = s.bombs.fuseRows[i] * 600 - s.cameraY;
				// Truncation counts down in steps of 20 ticks: fuseTimes 45 gives 3.25, shown as
				// 3.
				int countdown = (int)(s.bombs.fuseTimes[i]/20.0F + 1.0F);
				if (psx < -300 || psx >= s.viewWidth + 300
						|| psy < -300 || psy >= s.viewHeight + 300) {
					continue;
				}
				// This uses whatever textPaint was assigned most recently, which may have been set
				// during the previous frame by render or by the star loop.
				v.drawSmallText(c,""+countdown,psx,psy-500,0,100, v.textPaint, 4);
			}
		}

		// Star countdowns.
		for (int i = 0; i < items.count; i++) {
			int type = items.types[i];
			if (type != 3) {
				continue;
			}
			int psx = items.xs[i] - s.cameraX;
			int psy = (int) (items.ys[i]) - s.cameraY;
			// Star countdowns use a wider margin of 600 units, and these bounds exclude the edge
			// itself.
			if (psx <= -600 ||
				psx >= s.viewWidth + 600 ||
				psy <= -600 ||
				psy >= s.viewHeight + 600) {
				continue;
			}
			
			// Above 150 the star icon is drawn again at full strength and the text is unpainted.
			// Below that, the text fades with alpha 255*timer/150.
			if (items.timers[i] > 150.0F){
				v.drawIcon(c, 3,psx ,psy, null);
				v.textPaint = null;
			} else {
				v.plainPaint.setAlpha((int)(255.0F * items.timers[i] / 150.0F));
				v.textPaint = v.plainPaint;
			}
			// The number is in 20-tick steps plus one; for example, a timer of 100 shows 6.
			String disp = ""+ (int)(items.timers[i] / 20.0F + 1.0F);
			psy -= 400;
			v.drawSmallText(c,disp,psx,psy,0,100, v.textPaint, 4);
		}
		v.plainPaint.setAlpha(160);
		int spx = items.exitX - s.cameraX;
		int spy = (int) items.exitY - s.cameraY;
		// Pins the exit marker to the view edge only when the exit is off screen.
		if (spx < 0 ||
			spx > s.viewWidth ||
			spy < 0 ||
			spy > s.viewHeight) {
			if (spx < 0) {
				spx = 0;
			} else if (spx > s.viewWidth) {
				spx = s.viewWidth;
			}
			if (spy < 0) {
				spy = 0;
			} else if (spy > s.viewHeight) {
				spy = s.viewHeight;
			}
			// The marker sits 300 units lower. Cell x 78 is used while keys remain and cell x 0
			// once all keys are collected.
			spy += 300;
			if (s.player.keysLeft > 0){
				v.drawScaledCell(c, v.doorSprite,0.5f,0.5f, spx, spy,
						78, 0, 78, 108, v.plainPaint, 7);
			} else {
				v.drawScaledCell(c, v.doorSprite,0.5f,0.5f, spx, spy,
						0, 0, 78, 108, v.plainPaint, 7);
			}
		}
		// The exit position is recomputed, because the edge clamp above changed spx and spy.
		spx = items.exitX - s.cameraX;
		spy = (int) items.exitY - s.cameraY;
		// This return ends the method, so anything added below runs only when the exit is
		// near the view.
		if (spx <= -300 ||
				spx >= s.viewWidth + 300 ||
				spy <= -300 ||
				spy >= s.viewHeight + 300) {
			return;
		}
		// Adding 360 matches the exitY + 60 + 300 offset drawWorld uses for the open door, so the
		// two door states line up.
		spy += 360;

		// While keys remain, the closed door cell is drawn here at full alpha. Once no keys are
		// left, drawWorld draws the open door instead.
		if (s.player.keysLeft > 0){
			v.drawBitmapRegion(c, v.doorSprite, spx, spy,
					78, 0, 78, 108, null, 7);
		}
	}

	private void drawNuts(NumberView v, LevelState s, Canvas c) {
		int w = s.gridWidth;
		int h = s.gridHeight;
		for (int sx = 0; sx < w; sx++) {
			int scx = sx * 600 - s.cameraX;
			if (scx < -300 || scx >= s.viewWidth + 300) {
				continue;
			}
			for (int y = 0; y < h; y++) {
				int scy = y * 600 - s.cameraY;
				if (scy < -300 || scy >= s.viewHeight + 300) {
					continue;
				}
				int p = (int) s.tileGrid[y][sx];
				if (p == LevelState.CELL_NUT || p == LevelState.CELL_BAR_NUT) {
					// animTimer 10 at sx 1, y 0 gives 13 % 10 = 3, reversed on even rows to 6, so
					// the source x is 180.
					int flow = (int)(s.animTimer) + sx*3 + y*2;
					int frame = flow % 10;
					if(y%2==0) {
						frame = 9 - frame;
					}
					v.drawBitmapRegion(c, v.nutsSprite, scx, scy, 30*(frame), 0, 30, 30, null, 4);
					// The lights overlay pulses with alpha from 55 to 255, and each cell has its
					// own phase from sx*3 + y.
					v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 2.0F + sx * 3 + y) * 100.0F + 155.0F));
					v.drawBitmapAt(c, v.lightsSprite, scx, scy, v.screenPaint, 4);
				}
			}
		}
	}

	private void drawLava(NumberView v, LevelState s, Canvas c) {
		// lavaY is the on-screen lava surface; the flames and the wave strip are both drawn at
		// that height.
		int lavaY = (int) s.lava.scrollY - s.cameraY;
		v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer) * 63.0F + 192.0F));
		// Flame sprites are spaced 3000 units apart starting at screen x 0, so they do not scroll
		// sideways with the camera.
		for (int x = 0; x < s.viewWidth + 3000; x += 3000) {
			v.drawBitmapAt(c, v.flameSprite, x, lavaY, v.screenPaint, 6);
		}
		// There are 24 drop slots, and each is scaled by its own dropScale on both axes.
		for (int i = 0; i < 24; i++) {
			int sx = (int) s.lava.dropPosX[i] - s.cameraX;
			int sy = (int) s.lava.dropPosY[i] - s.cameraY;
			v.drawScaledBitmap(c, v.fireStoneSprite, s.lava.dropScale[i], s.lava.dropScale[i], sx, sy, null, 1);
		}
		// This pulse, ranging from 1 to 255, applies to the second copy of each lava tile.
		v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer) * 127.0F + 128.0F));
		// One row of lava every 1500 units, from its surface to the bottom of the level.
		for (int sy = (int) s.lava.scrollY; sy < s.gridHeight * 600; sy += 1500) {
			int osy = sy - s.cameraY;
			if (osy < -1500 || osy >= s.viewHeight) {
				continue;
			}
			for (int x = 0; x < s.viewWidth + 3000; x += 3000) {
				// Adding 6000 offsets the sway, which is at most ±3000, so the dividend stays
				// non-negative whenever cameraX >= -3000. Java's % would otherwise go negative.
				// The result is a 0..2999 scroll phase within one 3000-unit lava tile.
				int ox = x - (s.cameraX + 6000 + (int)(FloatMath.sin(s.animTimer / 10.0F) * 3000.0F)) % 3000;
				// Tiles that end left of the view or start past its right edge are skipped.
				if (ox < -3000 || ox >= s.viewWidth) {
					continue;
				}
				v.drawBitmapAt(c, v.lavaSprite, ox, osy, null, 0);
				// Each lava tile is drawn twice: once plain, then once more with the pulsing
				// screenPaint.
				v.drawBitmapAt(c, v.lavaSprite, ox, osy, v.screenPaint, 0);
			}
		}
		for (int x = 0; x < s.viewWidth + 600;
				x += 600) {
			// The waves use a 600-unit period. The +2400 offset covers a sway of at most ±1200, so
			// the modulo stays non-negative while cameraX is at least -1200. For example, cameraX
			// 0 with no sway gives 2400 % 600 = 0, so ox = x.
			int ox = x - (s.cameraX + 2400 + (int)(FloatMath.sin(s.animTimer / 3.0F) * 600.0F * 2.0F)) % 600;
			if (ox < -600 || ox >= s.viewWidth) {
				continue;
			}
			v.drawBitmapAt(c, v.waveSprite, ox, lavaY, null, 3);
		}
	}

	private void drawHud(NumberView v, LevelState s, Canvas c) {
		v.drawSmallIcon(c, 4, 220, 220, null);
		// The nut count sits at x 400, to the right of the nut icon at 220.
		v.drawNumber(c, s.player.nuts, 400, 220, -10, null, 3);
		int sx;
		// Three-digit nut counts push the following items 100 units right.
		if (s.player.nuts > 99) {
			sx = 1100;
		} else {
			sx = 1000;
		}
		// Example: with 120 nuts and 2 drills, the drill icon goes at 1100 and keys at 1880. With
		// no keys, the effect icons start at 2880.
		if (s.player.drills > 0) {
			v.drawSmallIcon(c, 0, sx, 220, null);
			v.drawNumber(c, s.player.drills, sx + 180, 220, -10, null, 3);
		}
		// The drills slot's width is reserved even when drills is zero, so later items keep their
		// place.
		sx += 780;
		if (s.player.keysLeft > 0) {
			v.drawSmallIcon(c, 1, sx, 220, null);
			v.drawNumber(c, s.player.keysLeft, sx + 180, 220, -10, null, 3);
		}
		sx += 1000;
		// Thresholds just above 1 keep a scale of exactly 1.0 from showing an icon.
		if (s.player.speedScale > 1.01f) {
			v.drawSmallIcon(c, 6, sx, 220, null);
			sx += 350;
		}
		if (s.player.powerScale > 1.01f) {
			v.drawSmallIcon(c, 8, sx, 220, null);
			sx += 350;
		}
		if (s.player.hasVision) {
            v.drawSmallIcon(c, 7, sx, 220, null);
            sx += 350;
        }
		// Each charge gets its own icon, 240 units apart and 20 units higher than the other icons.
		for (int i = 0; i < s.player.charges; i++) {
			v.drawSmallIcon(c, 9, sx, 200, null);
			sx += 240;
		}
		// Right-hand counters grow leftwards from the right edge, 310 units apart. Extra life icons
		// start 1000 units further left.
		sx = s.viewWidth - 220 - 600;
		for (int i = 0; i < s.player.stars; i++) {
			v.drawSmallIcon(c, 3, sx - i * 310, 220, null);
		}
		sx -= 1000;
		for (int i = 0; i < s.player.extraLives; i++) {
			v.drawSmallIcon(c, 2, sx - i * 310, 220, null);
		}
	}
	
	private void drawPickups(NumberView v, LevelState s, Canvas c) {

		// Items.
		DropPool items = s.items;
		for (int i = 0; i < items.count; i++) {
			int type = items.types[i];
			if (type == -1) {
				// skip - nothing to draw
				continue;
			}
			int scx = items.xs[i] - s.cameraX;
			int scy = (int) (items.ys[i]) - s.cameraY;
			if (scx < -300 || scx >= s.viewWidth + 300
					|| scy < -300 || scy >= s.viewHeight + 300) {
				// skip - out of view
				continue;
			}
			// Each pickup is drawn once plain and then again through screenPaint, with an alpha
			// pulsing from 0 to 254.
			if (type == 0) {
				v.drawIcon(c,0, scx, scy, null);
				v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
				v.drawIcon(c,0, scx, scy, v.screenPaint);
			} else if (type == 1) {
				v.drawIcon(c,1, scx, scy, null);
				v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
				v.drawIcon(c,1, scx, scy, v.screenPaint);
			} else if (type == 2) {
				v.drawIcon(c,2, scx, scy, null);
				v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
				v.drawIcon(c,2, scx, scy, v.screenPaint);
			} else if (type == 3) {
				// fades out during its last 150 ticks
				if (items.timers[i] > 150.0F){
					v.drawIcon(c, 3,scx ,scy, null);
					v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
				} else {
					// In its last 150 ticks both layers scale by timer/150; for example, a timer
					// of 75 halves the pulse and gives the base alpha 127.
					v.screenPaint.setAlpha((int)((FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F) * items.timers[i] / 150.0F));
					v.plainPaint.setAlpha((int)(255.0F * items.timers[i] / 150.0F));
					v.drawIcon(c, 3,scx ,scy, v.plainPaint);
				}
				// Both branches finish with the pulsing overlay, but the plain star layer is full
				// strength only above 150.
				v.drawIcon(c, 3,scx ,scy, v.screenPaint);
			} else if (type == 20 || type == 21) {
				// Question pickups have no pulsing overlay.
				v.drawBitmapAt(c, v.questionSprite, scx, scy, null, 4);
			} else if (type == 6){
                v.drawIcon(c,6, scx, scy, null);
                v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
                v.drawIcon(c,6, scx, scy, v.screenPaint);
			} else if (type == 8){
                v.drawIcon(c,8, scx, scy, null);
                v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
                v.drawIcon(c,8, scx, scy, v.screenPaint);
            } else if (type == 9){
                v.drawIcon(c, 9, scx, scy, null);
                v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
                v.drawIcon(c, 9, scx, scy, v.screenPaint);
            } else if (type == 7){
                v.drawIcon(c, 7, scx, scy, null);
                v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
                v.drawIcon(c, 7, scx, scy, v.screenPaint);
            }
		}
	}

	/**
	 * Draws nothing; render calls it between the backdrop and the tiles.
	 */
	private void drawPlaceholder(NumberView v, LevelState s, Canvas c) {
	}

	private void drawBackground(NumberView v, LevelState s, Canvas c) {
		// A zero logoTimer shows only a flat fill and no backdrop.
		if (s.logoTimer == 0) {
			c.drawColor(Color.rgb(0, 114, 192));
			return;
		}

		// scrollable extent of the level map
		int mw = s.gridWidth * 600 - s.viewWidth;
		int mh = s.gridHeight * 600 - s.viewHeight;
		// view point position in the level
		int cx = s.cameraX + 300;
		int cy = s.cameraY + 300;
		// backdrop size in world units
		int lw = v.backdrop.getWidth() * 60 / s.tileSize;
		int lh = v.backdrop.getHeight() * 60 / s.tileSize;

		// parallax factor, reduced so the backdrop always covers the view
		float scale = 0.333F;

		// If a full scroll at one third of the speed would slide the backdrop past its edge, scale
		// shrinks to fit. For example, mw 6000, viewWidth 3000 and lw 4500 give 4998 > 4500, so
		// scale becomes 1500/6000 = 0.25.
		if (mw * scale + s.viewWidth > lw) {
			scale = (1f * lw -  s.viewWidth)/mw;
		}

		if (mh * scale + s.viewHeight > lh) {
			scale = (1f * lh -  s.viewHeight)/mh;
		}

		// With the camera centred (cx equal to mw/2), the backdrop is centred in the view. Moving
		// the camera right shifts the backdrop left by scale times as much.
		int sx = (int)(((mw/2 - cx) * scale)) + s.viewWidth/2;
		int sy = (int)(((mh/2 - cy) * scale)) + s.viewHeight/2;

		// On any axis where the view is larger than the backdrop, the backdrop is stretched to
		// fill the view and does not scroll on that axis.
		if (s.viewWidth > lw) {
			if (s.viewHeight > lh) {
				v.drawScaledBitmap(c, v.backdrop, 1f * s.viewWidth / lw, 1f * s.viewHeight /lh, s.viewWidth/2, s.viewHeight /2, null, 4);
			} else {
				v.drawScaledBitmap(c, v.backdrop, 1f*s.viewWidth / lw, 1f, s.viewWidth/2, sy, null, 4);
			}
		} else {
			if (s.viewHeight > lh) {
				v.drawScaledBitmap(c, v.backdrop, 1f, 1f * s.viewHeight / lh, sx, s.viewHeight /2, null, 4);
			} else {
				v.drawBitmapAt(c, v.backdrop, sx, sy, null, 4);
			}
		}
	}

	private void drawPlayer(NumberView v, LevelState s, Canvas c) {
		Driller player = s.player;
		Bitmap sprite = v.playerSprite;
		if (player.state == 1) {
			// draw the driller dying
			int size = (int) (780.0F * (0.5F + player.deathTimer / 2.0F / 20.0F));
			int sizey = (int) (780.0F * (0.5F + player.deathTimer / 2.0F / 20.0F));
			int psx = (int) player.posX - s.cameraX;
			int psy = (int) player.posY - s.cameraY;
			v.drawBitmapCell(c, sprite, psx, psy, size, sizey,
					234, 234, 78, 78, v.ditherPaint, 4);
			return;
		} else if(player.state == 3){
			// Clips away everything right of exitX + 280 on screen. Every early return comes
			// before this save or is in another branch, so the restore at the end always pairs
			// with it. A new return in the drawing below would leave the canvas saved.
			c.save();
			v.clipArea(c, 0,0, s.items.exitX + 280 - s.cameraX, s.viewHeight);
		} else {
			// A stunned player shows the fixed cell (3,3) and skips the normal frame choice.
			if (player.stunTimer > 0){
				int psx = (int) player.posX - s.cameraX;
				int psy = (int) player.posY - s.cameraY;
				v.drawBitmapRegion(c, sprite, psx, psy,
						234, 234, 78, 78, null, 4);
				return;
			}
			// blink while invincible
			if (player.invincibleTimer > 0 && s.frameCount % 2 == 0){
				return;
			}
		}

		// imx stays -1 when mode 5 or 6 has a slot outside 0..5, and then no player sprite is
		// drawn.
		int imx = -1;
		int imy = 0;
		int sx = 0;
		int sy = 0;
		if (player.mode == 5 || player.mode == 6) {
			// Slots 2, 1, 0 map to columns 0, 1, 2 of row 5, and slots 5, 4, 3 to the same columns
			// of row 4.
			if (player.slot == 2){
				imx = 0;
				imy = 5;
			} else if (player.slot == 1){
				imx = 1;
				imy = 5;
			} else if (player.slot == 0){
				imx = 2;
				imy = 5;
			} else if (player.slot == 5){
				imx = 0;
				imy = 4;
			} else if (player.slot == 4){
				imx = 1;
				imy = 4;
			} else if (player.slot == 3){
				imx = 2;
				imy = 4;
			}
			sx = (int) player.posX - s.cameraX;
			sx += (player.facingRight)
					? 120 : -120;
			// The sprite shakes sideways, switching between -10 and +10 units each whole tick of
			// animTimer.
			sx += (int)(s.animTimer) % 2 *2 * 10 - 10;
			sy = (int) player.posY - s.cameraY;
			sy -= 20;
		} else if (player.mode == 1) {
			// The extra 65536 shifts the dividend further up, so the climbing frame index is not
			// negative even for quite negative posX+posY.
			imy = bounceFrames[
					(int)(((player.posY + player.posX + 12000.0F) / 120.0F + 65536.0F) % 4.0F)];
			imx = 3;
			sx = (int) player.posX - s.cameraX;
			sy = (int) player.posY - s.cameraY;
		} else if (player.mode == 3) {
			imy = 2;
			if (!player.facingRight) {
				imy += 1;
			}
			imx = bounceFrames[
					(int)((player.posX + 12000.0F) / 120.0F % 4.0F)];
			sx = (int) player.posX - s.cameraX;
			sy = (int) player.posY - s.cameraY - 200;
		} else if (player.mode == 2 || player.mode == 4) {
			imx = 0;
			imy = 0;
			if (!player.facingRight) {
				imy += 1;
			}
			sx = (int) player.posX - s.cameraX;
			sx += (player.facingRight)
					? 120 : -120;
			sy = (int) player.posY - s.cameraY;
		} else {
			// With moveDir 0 the idle cell (3,4) is used, or (3,5) when facing left. Otherwise the
			// walking frame comes from posX in row 0/1.
			if (player.moveDir == 0) {
				imy = 4;
				imx = 3;
			} else {
				imx = bounceFrames[
												(int) ((player.posX + 12000.0F) / 120.0F % 4.0F)];
			}
			
			if (!player.facingRight) {
				imy += 1;
			}
			
			sx = (int) player.posX - s.cameraX + ((player.facingRight) ? 120
					: -120);
			sy = (int) player.posY - s.cameraY - 20;
		}
		if (imx > -1) {
			v.drawBitmapRegion(c, sprite, sx, sy,
					imx * 78, imy * 78, 78, 78, null, 4);
		}
		// This restore pairs with the save made in the state 3 branch.
		if (player.state == 3) {
			c.restore();
		}
	}

	/**
	 * Shadows go in a full pass before the blocks, so no shadow is drawn over a neighbouring
	 * block. Then come breaking and regrowing bricks, the pocket highlights, and the open exit
	 * door.
	 */
	private void drawWorld(NumberView v, LevelState s, Canvas c) {
		int code = 0;

		int w = s.gridWidth;
		int h = s.gridHeight;

		// ground drawing pass
		for (int sx = 0; sx < w; sx++) {
			int scx = sx * 600 - s.cameraX;
			if (scx < -300 || scx >= s.viewWidth + 300) {
				// skip - out of view
				continue;
			}
			for (int y = 0; y < h; y++) {
				int scy = y * 600 - s.cameraY;
				if (scy < -300 || scy >= s.viewHeight + 300) {
					// skip - out of view
					continue;
				}
				// Codes are reduced modulo 24 before the checks; for example, code 30 is treated
				// as 6.
				code = (int) s.tileGrid[y][sx] % 24;
				// A shadow goes only under codes from CELL_FIRST_BLOCK up to, but not including,
				// CELL_ICE whose kind is at least MIN_SOLID_KIND.
				if (code < LevelState.CELL_FIRST_BLOCK || LevelState.TILE_KIND_BY_CODE[code] < LevelState.MIN_SOLID_KIND || LevelState.CELL_ICE <= code) {
					continue;
				}
				v.drawBitmapAt(c, v.tileShadow, scx, scy, null, 4);
			}
		}
		for (int sx = 0; sx < w; sx++) {
			int scx = sx * 600 - s.cameraX;
			if (scx < -300 || scx >= s.viewWidth + 300) {
				// skip - out of view
				continue;
			}
			for (int y = 0; y < h; y++) {
				int scy = y * 600 - s.cameraY;
				if (scy < -300 || scy >= s.viewHeight + 300) {
					// skip - out of view
					continue;
				}
				code = (int) s.tileGrid[y][sx] % 24;
				// Only codes from CELL_FIRST_BLOCK to CELL_LAST_BLOCK have a cell in blockSprites,
				// 60 pixels per code.
				if (code < LevelState.CELL_FIRST_BLOCK || code > LevelState.CELL_LAST_BLOCK) {
					continue;
				}

				int pt = code - LevelState.CELL_FIRST_BLOCK;
				v.drawBitmapRegion(c, v.blockSprites,
						scx, scy, pt * 60, 0, 60, 60, null, 4);
			}
		}

		// Dug bricks.
		drawDugBricks(v,s,c);

		// Pockets draw in the order 2, 1, 0, 5, 4, 3, so where they overlap the later ones show on
		// top.
		if (s.player.pocketX2 > -1) {
			drawPocket(v,s,s.player.pocketX2,s.player.pocketY2,c);
		}
		if (s.player.pocketX1 > -1) {
			drawPocket(v,s,s.player.pocketX1,s.player.pocketY1,c);
		}
		if (s.player.pocketX0 > -1) {
			drawPocket(v,s,s.player.pocketX0,s.player.pocketY0,c);
		}
		if (s.player.pocketX5 > -1) {
			drawPocket(v,s,s.player.pocketX5,s.player.pocketY5,c);
		}
		if (s.player.pocketX4 > -1) {
			drawPocket(v,s,s.player.pocketX4,s.player.pocketY4,c);
		}
		if (s.player.pocketX3 > -1) {
			drawPocket(v,s,s.player.pocketX3,s.player.pocketY3,c);
		}

		// Once no keys are left, the exit door is drawn with a pulsing overlay.
		if (s.player.keysLeft <= 0) {
			// The open door is drawn plain and then with a pulsing overlay, at the same exitY +
			// 360 offset used in drawVision.
			v.drawBitmapRegion(c, v.doorSprite,s.items.exitX - s.cameraX, (int) s.items.exitY + 60 + 300 -s.cameraY,
					0, 0, 78, 108, null, 7);
			v.screenPaint.setAlpha((int)(FloatMath.sin(s.animTimer / 3.0F) * 127.0F + 127.0F));
			v.drawBitmapRegion(c, v.doorSprite,s.items.exitX - s.cameraX, (int) s.items.exitY + 60 + 300 -s.cameraY,
					0, 0, 78, 108, v.screenPaint, 7);
		}
	}

	private void drawDugBricks(NumberView v, LevelState s, Canvas c) {

		// Animated effect pass.
		ScorePopups bricks = s.dugBricks;
		// There are 64 slots, and a column of -1 marks a free one.
		for (int i = 0; i < 64; i++) {
			if (bricks.columns[i] > -1) {
				int scx = bricks.columns[i] * 600 - s.cameraX;
				int scy = bricks.rows[i] * 600 - s.cameraY;
				// A negative timer means the block is breaking. Below -breakDelays/2 it splits into 2x2
				// pieces of 30 pixels spread ±150 units; otherwise into 4x4 pieces of 15 pixels at
				// ±75 and ±225.
				if (bricks.timers[i] < 0) {
					if (bricks.timers[i] < -bricks.breakDelays[i]/2) { // explode case
						int pt = (bricks.tileCodes[i] - LevelState.CELL_FIRST_BLOCK) * 60;
						for (int ly = 0; ly < 2; ly++) {
							for (int lx = 0; lx < 2; lx++) {
								// The jitter is -10 to 19 units, chosen afresh each frame, so the
								// pieces shake.
								int poffx = (int) (Math.random() * 30) - 10;
								int poffy = (int) (Math.random() * 30) - 10;
								// Source cells split the 60-pixel block: in the 2x2 case lx and ly
								// pick 30-pixel quarters, placed at ±150 units from the cell.
								v.drawBitmapRegion(c, v.blockSprites,
										(lx * 2 - 1) * 150 + (poffx + scx), scy + poffy + (ly * 2 - 1) * 150, pt + lx * 30, ly * 30, 30, 30, null, 4);
							}
						}
					} else {
						int pt = (bricks.tileCodes[i] - LevelState.CELL_FIRST_BLOCK) * 60;
						for (int ly = 0; ly < 4; ly++) {
							for (int lx = 0; lx < 4; lx++) {
								int poffx = (int) (Math.random() * 30) - 10;
								int poffy = (int) (Math.random() * 30) - 10;
								v.drawBitmapRegion(c, v.blockSprites,
										(lx * 2 - 3) * 75 + (poffx + scx), scy + poffy + (ly * 2 - 3) * 75, pt + lx * 15, ly * 15, 15, 15, null, 4);
							}
						}
					}
				} else if (bricks.timers[i] >= ScorePopups.regrowTimes[bricks.tileCodes[i]] - 20) {
					// block rising into place during its last 20 ticks
					int shown = 60 - (int) (60.0F * (ScorePopups.regrowTimes[bricks.tileCodes[i]] - bricks.timers[i]) / 20.0F);
					int pt = (bricks.tileCodes[i] - LevelState.CELL_FIRST_BLOCK) * 60;
					v.drawBitmapRegion(c, v.blockSprites,
							scx, scy + 300, pt, 60 - shown, 60, shown, null, 7);
				}
			}
		}
	}

	/**
	 * State 1 grows the dying cell, state 2 shows a ghost, state 3 draws nothing, state 4 shrinks,
	 * and other states pick a walk or climb cell from the mole's path step and tile.
	 */
	private void drawMoles(NumberView v, LevelState s, Canvas c) {
		Bitmap sprite = null;

		// Moles.
		for(int n = 0; n < s.moles.size(); n++) {
			Mole mole = s.moles.get(n);
			int psx = (int) mole.posX - s.cameraX;
			int psy = (int) mole.posY - s.cameraY;
			if (mole.state == 1) {
				// frameWidth*10 turns the frame's pixel size into world units, as 78 pixels
				// becomes 780 for the player. The size grows from half at timer 0 to full at timer
				// 20.
				int size = (int) (mole.frameWidth * 10 * (0.5f + mole.timer / 2.0F / 20.0F));
				int sizey = (int) (mole.frameHeight * 10 * (0.5f + mole.timer / 2.0F / 20.0F));
				if (mole.kind == 0) {
					if (mole.speedIndex == 0) {
						sprite = v.rhino0Sprite;
					} else if (mole.speedIndex == 1) {
						sprite = v.rhino1Sprite;
					} else {
						sprite = v.rhino2Sprite;
					}
				} else if (mole.kind == 1) {
					if (mole.speedIndex == 0) {
						sprite = v.behemoth0Sprite;
					} else if (mole.speedIndex == 1) {
						sprite = v.behemoth1Sprite;
					} else {
						sprite = v.behemoth2Sprite;
					}
                }
				// sprite is declared outside the loop, so in state 1 a kind other than 0 or 1 is
				// drawn with the previous mole's sheet, or not at all if no sheet was chosen yet.
				if (sprite != null) {
					v.drawBitmapCell(c, sprite, psx, psy, size, sizey, mole.frameWidth * 3, mole.frameHeight * 3, mole.frameWidth, mole.frameHeight, v.ditherPaint, 4);
				}
			} else if (mole.state == 2) {
				v.drawBitmapAt(c, v.ghostSprite, psx, psy, null, 4);
			} else if (mole.state != 3 && (mole.kind == 0 || mole.kind == 1)) {
				int imy = 0;
				char move = mole.path[(int) mole.progress];
				int place = s.tileKindAt(mole.posX,mole.posY);
				int below = s.tileKindAt(mole.posX,mole.posY + 600.0F);

				int imx;
				if((place == LevelState.TILE_BAR || place == LevelState.TILE_BAR_NUT) && move != 3 && move != 4){
					imy = mole.movingRight ? 2 : 3;
					imx = bounceFramesAlt[
							(int)((mole.posX + 12000.0F) / 120.0F % 4.0F)];
					psy += 30;
				} else if ((place == LevelState.TILE_LADDER && below < LevelState.MIN_SOLID_KIND)
						|| (below==LevelState.TILE_LADDER && (move == 3 || move == 4))){
					imy = bounceFramesAlt[
							(int)((mole.posX + mole.posY + 12000.0F) / 120.0F % 4.0F)];
					imx = 3;
				} else if (move == 0) {
					imy = mole.movingRight ? 0 : 1;
					psy -= 50;
					imx = 1;
				} else if (move == 1) {
					imy = mole.fast ? 5 : 1;
					imx = bounceFramesAlt[
						(int)((mole.posX + 12000.0F) / 120.0F % 4.0F)];
					psy -= 50;
				} else if (move == 2) {
					imy = mole.fast ? 4 : 0;
					imx = bounceFramesAlt[
							(int)((mole.posX + 12000.0F) / 120.0F % 4.0F)];
					psy -= 50;
				} else if (move == 4) {
					imy = mole.movingRight ? 0 : 1;
					imy += mole.fast ? 4 : 0;
					imx = 0;
				} else {
					imx = 0;
				}
				if (mole.kind == 0) {
					if (mole.speedIndex == 0) {
						sprite = v.rhino0Sprite;
					} else if (mole.speedIndex == 1) {
						sprite = v.rhino1Sprite;
					} else {
						sprite = v.rhino2Sprite;
					}
				} else {
					if (mole.speedIndex == 0) {
						sprite = v.behemoth0Sprite;
					} else if (mole.speedIndex == 1) {
						sprite = v.behemoth1Sprite;
					} else {
						sprite = v.behemoth2Sprite;
					}
				}
				// The shrinking size falls from full at timer 0 to zero at timer 12; timer 6 gives
				// half size.
				if (mole.state == 4) {
					// draw the mole shrinking
					v.drawBitmapCell(c, sprite, psx, psy,
							(int)(mole.frameWidth * 10 * (1.0F - mole.timer / 12.0F)),
							(int)(mole.frameHeight * 10 * (1.0F - mole.timer / 12.0F)),
							imx * mole.frameWidth, mole.frameHeight * imy,
							mole.frameWidth, mole.frameHeight, null, 4);
				} else {
					v.drawBitmapRegion(c, sprite, psx, psy,
							mole.frameWidth * imx,
							mole.frameHeight * imy,
							mole.frameWidth, mole.frameHeight, null, 4);
				}
			}
		}
	}
}
