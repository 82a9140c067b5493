package com.garnobex.drillmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import com.garnobex.drillmaster.game.DropPool;
import com.garnobex.drillmaster.game.Driller;
import com.garnobex.drillmaster.game.Mole;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GameResources
{
	public BitmapFactory.Options plainOptions;
	public BitmapFactory.Options rgb565Options;
	public BitmapFactory.Options argbOptions;
	public BitmapFactory.Options argb8888HiDensityOptions;
	public BitmapFactory.Options argb8888Options;
	public BitmapFactory.Options ditherHiDensityOptions;
	public int currentScreen;
	public boolean ready;
	private NumberView game;
	private LevelState constants;
	
	public static final String[] levelPaths = {"levels/training/", "levels/basic/", "levels/pro/"};
	public static final int[] screenDrawables = {R.drawable.screen0, R.drawable.screen1, R.drawable.screen4, R.drawable.screen2, R.drawable.screen5, R.drawable.screen3};
	
	public GameResources(NumberView game, LevelState constants)
	{
		this.game = game;
		this.constants = constants;
		
		Config argbFormat;
		if( Build.VERSION.SDK_INT < 19 )
			argbFormat = Config.ARGB_4444;
		else
			argbFormat = Config.ARGB_8888;
		
		rgb565Options = new BitmapFactory.Options();
		rgb565Options.inPreferredConfig = Config.RGB_565;
		rgb565Options.inDither = true;
		rgb565Options.inDensity = 240;
		
		argbOptions = new BitmapFactory.Options();
		argbOptions.inPreferredConfig = argbFormat;
		argbOptions.inDither = true;
		argbOptions.inDensity = 240;
		
		argb8888Options = new BitmapFactory.Options();
		argb8888Options.inPreferredConfig = Config.ARGB_8888;
		argb8888Options.inDensity = 240;
		
		argb8888HiDensityOptions = new BitmapFactory.Options();
		argb8888HiDensityOptions.inPreferredConfig = Config.ARGB_8888;
		argb8888HiDensityOptions.inDensity = 320;
		
		ditherHiDensityOptions = new BitmapFactory.Options();
		ditherHiDensityOptions.inPreferredConfig = argbFormat;
		ditherHiDensityOptions.inDither = true;
		ditherHiDensityOptions.inDensity = 320;
		
		plainOptions = new BitmapFactory.Options();
		plainOptions.inPreferredConfig = Config.ARGB_8888;
		
		currentScreen = -1;
	}
	
	// Draws a level file into a thumbnail bitmap with a fading white border
	public Bitmap createLevelPreview(Context context, NumberView view, int index, int dimension)
	{
		Bitmap bitmap = null;
		InputStream stream;
		try
		{
			stream = context.getAssets().open(levelPaths[dimension] + index + ".lvl");
		}
		catch (IOException exception)
		{
			return bitmap;
		}
		try
		{
			int gridWidth = stream.read();
			int gridHeight = stream.read();
			int previewWidth;
			int previewHeight;
			if (gridWidth > gridHeight)
			{
				previewHeight = 640 * gridHeight / gridWidth;
				previewWidth = 640;
			}
			else
			{
				previewWidth = 480 * gridWidth / gridHeight;
				previewHeight = 480;
			}
			bitmap = Bitmap.createBitmap((previewWidth + 24) * constants.tileSize / 6, (previewHeight + 24) * constants.tileSize / 6, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (int step = 0; step < 12; step += 2)
			{
				view.dimPaint.setColor(Color.argb(step * 160 / 12, 255, 255, 255));
				view.fillCell(canvas, step * 10, step * 10, (previewWidth + 24) * 10 - step * 20, (previewHeight + 24) * 10 - step * 20, view.dimPaint);
			}
			view.drawBitmapCell(canvas, view.previewSprite, 120, 120, previewWidth * 10, previewHeight * 10, (pickLevelSize(index) - 2) * 210, 0, 210, 210, view.ditherPaint, 0);
			
			// Run-length decoding: codes below 48 are tiles, the rest extend the last tile
			char tile = '\0';
			char lastLiteral = '\0';
			int remainingRun = 0;
			for (int row = 0; row < gridHeight; row++)
			{
				for (int column = 0; column < gridWidth; column++)
				{
					if (remainingRun > 0)
					{
						remainingRun--;
						tile = lastLiteral;
					}
					if (remainingRun < 2)
					{
						int code = stream.read();
						if (code < 48)
						{
							lastLiteral = (char) code;
							tile = lastLiteral;
							remainingRun = 1;
						}
						else
							remainingRun = code - 48 + 2;
					}
					if (tile != '\0')
					{
						int cellX = column * 10 * previewWidth / gridWidth;
						int cellY = row * 10 * previewHeight / gridHeight;
						int cellWidth = (column + 1) * 10 * previewWidth / gridWidth - cellX + 10;
						int cellHeight = (row + 1) * 10 * previewHeight / gridHeight - cellY + 10;
						int drawX = cellX + 120;
						int drawY = cellY + 120;
						if (tile == '\u001d')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 0, 0, 60, 60, view.ditherPaint, 0);
						else if (tile >= '\u001b' && tile <= '\u001f')
							view.drawBitmapCell(canvas, view.blockSprites, drawX, drawY, cellWidth, cellHeight, (tile - 27) * 60, 0, 60, 60, view.ditherPaint, 0);
						else if (tile >= '\u0003' && tile <= '\r')
							view.drawBitmapCell(canvas, view.blockSprites, drawX, drawY, cellWidth, cellHeight, (tile - 3) * 60, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '\u0001')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 60, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '\u0002')
							view.drawBitmapCell(canvas, view.rhino2Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '\u0018')
							view.drawBitmapCell(canvas, view.playerSprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '\u0019')
							view.drawBitmapCell(canvas, view.rhino0Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '\u001a')
							view.drawBitmapCell(canvas, view.rhino1Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '!')
						{
							view.drawBitmapCell(canvas, view.blockSprites, drawX, drawY, cellWidth, cellHeight, 360, 0, 60, 60, view.ditherPaint, 0);
							view.drawBitmapCell(canvas, view.iconSprites, drawX + cellWidth / 4, drawY + cellHeight / 4, cellWidth / 2, cellHeight / 2, 240, 0, 60, 60, view.ditherPaint, 0);
						}
						else if (tile == '"')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 180, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '#')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 120, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '%' || tile == '/')
							view.drawBitmapCell(canvas, view.questionSprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '&')
							view.drawBitmapCell(canvas, view.iconSprites, drawX + cellWidth / 4, drawY + cellHeight / 4, cellWidth / 2, cellHeight / 2, 240, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '\u0015')
							view.drawBitmapCell(canvas, view.behemoth0Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '\u0016')
							view.drawBitmapCell(canvas, view.behemoth1Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '\u0017')
							view.drawBitmapCell(canvas, view.behemoth2Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 78, 78, view.ditherPaint, 0);
						else if (tile == '\'')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 360, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '(')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 480, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == ')')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 540, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '$')
							view.drawBitmapCell(canvas, view.iconSprites, drawX, drawY, cellWidth, cellHeight, 420, 0, 60, 60, view.ditherPaint, 0);
						else if (tile == '*')
							view.drawBitmapCell(canvas, view.spiral1Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 72, 72, view.ditherPaint, 0);
						else if (tile == '+')
							view.drawBitmapCell(canvas, view.spiral2Sprite, drawX, drawY, cellWidth, cellHeight, 0, 0, 72, 72, view.ditherPaint, 0);
					}
				}
			}
		}
		catch (IOException exception)
		{
		}
		try
		{
			stream.close();
		}
		catch (IOException exception)
		{
		}
		return bitmap;
	}
	
	public void onStart(Context context)
	{
	}
	
	public void onPause()
	{
	}
	
	public void setDensityScale(int densityScale)
	{
		if (densityScale != 0)
		{
			rgb565Options.inTargetDensity = rgb565Options.inDensity * densityScale / 6;
			argbOptions.inTargetDensity = argbOptions.inDensity * densityScale / 6;
			argb8888Options.inTargetDensity = argb8888Options.inDensity * densityScale / 6;
			argb8888HiDensityOptions.inTargetDensity = argb8888HiDensityOptions.inDensity * densityScale / 8;
			ditherHiDensityOptions.inTargetDensity = ditherHiDensityOptions.inDensity * densityScale / 8;
		}
	}
	
	public void loadBitmaps(Context context)
	{
		int density = constants.tileSize;
		boolean hiDensity = density % 4 == 0;
		
		setDensityScale(density);
		
		game.previewSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview, argb8888Options);
		game.playerSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.player_x8 : R.drawable.player_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.doorSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.door_x8 : R.drawable.door_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.lockSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock, argb8888Options);
		game.iceBrickSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.icebrick, argb8888Options);
		game.levelTypesSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.leveltypes, argbOptions);
		game.textFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.alphabet_x8 : R.drawable.alphabet_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.digitFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.numbers_x8 : R.drawable.numbers_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.bigDigitFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.bignums_x8 : R.drawable.bignums_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.menuBoySprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.menuboy, argb8888Options);
		game.startButtonSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.startbutton, argb8888Options);
		game.menuFont = BitmapFactory.decodeResource(context.getResources(), R.drawable.menufont, argb8888Options);
		game.titleSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.drillmastertitle, argb8888Options);
		game.buttonsSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.buttons_x8 : R.drawable.buttons_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.tileShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.black_x6, argb8888Options);
		game.questionSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.question, argb8888Options);
		game.lavaSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.lava, argbOptions);
		game.flameSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.flame, argb8888Options);
		game.waveSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.wave_x8 : R.drawable.wave_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.fireStoneSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.firestone, argb8888Options);
		game.nutsSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.nuts_x8 : R.drawable.nuts_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.lightsSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.lights, argb8888Options);
		game.helpSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.help, rgb565Options);
		game.bonusFrameSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonusframe, argbOptions);
		game.smallFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.smallalphabet_x8 : R.drawable.smallalphabet_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.crossSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.cross_x8 : R.drawable.cross_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.armSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.arm, argb8888Options);
		game.visionSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.vision, argb8888Options);
		game.smallButtonsSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.smallbuttons_x8 : R.drawable.smallbuttons_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.flashSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.flash, rgb565Options);
		game.ozzedSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.ozzed, argbOptions);
		game.zoomSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.zoom_x8 : R.drawable.zoom_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.greyButton600 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton600, rgb565Options);
		game.greyButton312 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton312, rgb565Options);
		game.greyButton288 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton288, rgb565Options);
		game.greyButton192 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton192, rgb565Options);
		game.greyButton84 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton84, rgb565Options);
		game.rhino0Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.rhino0_x8 : R.drawable.rhino0_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.rhino1Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.rhino1_x8 : R.drawable.rhino1_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.rhino2Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.rhino2_x8 : R.drawable.rhino2_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.behemoth0Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.behemoth0_x8 : R.drawable.behemoth0_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.behemoth1Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.behemoth1_x8 : R.drawable.behemoth1_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.behemoth2Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.behemoth2_x8 : R.drawable.behemoth2_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		game.blockSprites = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.blocks_x8 : R.drawable.blocks_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.iconSprites = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.items_x8 : R.drawable.items_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.smallIconSprites = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.smallitems_x8 : R.drawable.smallitems_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.ghostSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.ghost_x8 : R.drawable.ghost_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.fireballSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.fireball_x8 : R.drawable.fireball_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		game.fireballLightSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.fireballlight, argb8888Options);
		game.spiral1Sprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.spiral1, argbOptions);
		game.spiral2Sprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.spiral2, argbOptions);
	}
	
	public void loadScreen(Context context, int id)
	{
		// Force a reload when the backdrop is missing or was already recycled
		if(game.backdrop == null) {currentScreen = -1;}
		else if(game.backdrop.isRecycled()) { currentScreen = -1; }
		if (id != currentScreen)
		{
			currentScreen = id;
			if (game.backdrop != null)
				game.backdrop.recycle();
			game.backdrop = BitmapFactory.decodeResource(context.getResources(), screenDrawables[id], argb8888Options);
		}
	}
	
	public void loadLevel(Context context, int index, int dimension)
	{
		float[] mineSpeedLimits = new float[3];
		DropPool pool = constants.physics;
		int height;
		int width;
		int remainingRun;
		char recentTile;
		int startX;
		int endX;
		int playerEdgeChoice;
		int minCameraY;
		int minCameraX;
		char outgoingTile;
		int blockX;
		int currentCount;
		
		constants.entities = null;
		constants.player = null;
		constants.entities = new ArrayList<Mole>();
		constants.player = new Driller();
		constants.cameraX = 0;
		constants.cameraY = 0;
		constants.physics.reset();
		constants.pathFinder.clear();
		constants.player.gemCount = 0;
		constants.tutorial.reset();
		try
		{
			remainingRun = 0;
			recentTile = '\0';
			InputStream stream = context.getAssets().open(levelPaths[dimension] + index + ".lvl");
			try
			{
				constants.gridWidth = stream.read();
				constants.gridHeight = stream.read();
				
				for (width = 0; width < constants.gridHeight; width++)
				{
					for (height = 0; height < constants.gridWidth; height++)
					{
						if (remainingRun > 0)
						{
							constants.tileGrid[width][height] = recentTile;
							remainingRun--;
						}
						if (remainingRun < 2)
						{
							int code = stream.read();
							if (code < 48)
							{
								recentTile = (char) code;
								constants.tileGrid[width][height] = recentTile;
								remainingRun = 1;
							}
							else
								remainingRun = code - 48 + 2;
						}
					}
				}
				blockX = stream.read();
				if (blockX == 0)
					blockX = 65535;
				blockX *= 20;
				mineSpeedLimits[0] = blockX;
				blockX = stream.read();
				if (blockX == 0)
					blockX = 65535;
				blockX *= 20;
				mineSpeedLimits[1] = blockX;
				blockX = stream.read();
				if (blockX == 0)
					blockX = 65535;
				blockX *= 20;
				mineSpeedLimits[2] = blockX;
				startX = stream.read();
				constants.hazards.stopCount = startX + 1;
				if (constants.hazards.stopCount == 1)
					constants.hazards.stopCount = 0;
				startX = stream.read();
				constants.hazards.stopDurations[0] = 0;
				constants.hazards.stopPositions[0] = 600 * (constants.gridHeight - startX);
				int hazardIndex = 1;
				currentCount = constants.hazards.stopCount;
				while (hazardIndex < currentCount)
				{
					endX = stream.read();
					constants.hazards.stopDurations[hazardIndex] = 20 * endX;
					endX = stream.read();
					constants.hazards.stopPositions[hazardIndex] = 600 * (constants.gridHeight - endX);
					
					hazardIndex++;
				}
				if (constants.hazards.stopCount > 0)
				{
					endX = stream.read();
					constants.hazards.looping = endX != 0;
					endX = stream.read();
					if (endX == 0)
						endX = 65535;
					endX *= 20;
					constants.hazards.waitDuration = endX;
				}
			}
			catch (IOException exception)
			{
			}
			stream.close();
		}
		catch (IOException exception)
		{
		}
		
		constants.pendingLevel = pickLevelSize(index);
		
		int mineIndex = 0;
		int clearIndex;
		for (int lavaIndex = 0; lavaIndex < constants.gridHeight; lavaIndex++)
		{
			width = lavaIndex * 600;
			for (clearIndex = 0; clearIndex < constants.gridWidth; clearIndex++)
			{
				currentCount = clearIndex * 600;
				outgoingTile = constants.tileGrid[lavaIndex][clearIndex];
				if (outgoingTile == '\u0018')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.player.posX = currentCount;
					constants.player.posY = width;
				}
				else if (outgoingTile == '\u0019')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.entities.add(new Mole(clearIndex, lavaIndex, 0, 0, 3));
				}
				else if (outgoingTile == '\u001a')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.entities.add(new Mole(clearIndex, lavaIndex, 0, 1, 3));
				}
				else if (outgoingTile == '\u0002')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.entities.add(new Mole(clearIndex, lavaIndex, 0, 2, 2));
				}
				else if (outgoingTile == '\u0015')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.entities.add(new Mole(clearIndex, lavaIndex, 1, 0, 2));
				}
				else if (outgoingTile == '\u0016')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.entities.add(new Mole(clearIndex, lavaIndex, 1, 1, 2));
				}
				else if (outgoingTile == '\u0017')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.entities.add(new Mole(clearIndex, lavaIndex, 1, 2, 2));
				}
				else if (outgoingTile == '\u001d')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(0, currentCount, width, 0.0F);
				}
				else if (outgoingTile == '\u0001')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					constants.player.keysLeft++;
					pool.add(1, currentCount, width, 0.0F);
				}
				else if (outgoingTile == ' ')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.spawnX = currentCount;
					pool.spawnY = width;
				}
				else if (outgoingTile == '#')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(2, currentCount, width, 0.0F);
				}
				else if (outgoingTile == '"')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					if (mineIndex < 3)
					{
						pool.add(3, currentCount, width, mineSpeedLimits[mineIndex]);
						mineIndex++;
					}
				}
				else if (outgoingTile == '%')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(20, currentCount, width, 0.0F);
				}
				else if (outgoingTile == '/')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(21, currentCount, width, 0.0F);
				}
				else if (outgoingTile == '\'')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(6, currentCount, width, 0.0F);
				}
				else if (outgoingTile == '(')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(8, currentCount, width, 0.0F);
				}
				else if (outgoingTile == ')')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(9, currentCount, width, 0.0F);
				}
				else if (outgoingTile == '$')
				{
					constants.tileGrid[lavaIndex][clearIndex] = LevelState.CELL_EMPTY;
					pool.add(7, currentCount, width, 0.0F);
				}
			}
		}
		for (int dropIndex = 0; dropIndex < pool.count; dropIndex++)
		{
			if (constants.tileKindAt(pool.xs[dropIndex], pool.ys[dropIndex] + 600.0F) < LevelState.TILE_PIT)
				constants.physics.alive[dropIndex] = false;
		}
		constants.particles.reset();
		constants.mode = 1;
		constants.routeIndex = 0;
		constants.segmentTime = 0.0F;
		minCameraY = constants.clampCameraY(600 * constants.gridHeight - constants.viewHeight);
		minCameraX = constants.clampCameraX(600 * constants.gridWidth - constants.viewWidth);
		if (constants.player.posX < constants.gridWidth * 300)
		{
			constants.player.facingRight = true;
			if (constants.player.posY < constants.gridHeight * 300)
			{
				constants.routeX[0] = -300;
				constants.routeY[0] = -300;
				constants.routeX[1] = minCameraX;
				constants.routeY[1] = -300;
				constants.routeX[2] = minCameraX;
				constants.routeY[2] = minCameraY;
				constants.routeX[3] = -300;
				constants.routeY[3] = minCameraY;
			}
			else
			{
				constants.routeX[0] = -300;
				constants.routeY[0] = minCameraY;
				constants.routeX[1] = minCameraX;
				constants.routeY[1] = minCameraY;
				constants.routeX[2] = minCameraX;
				constants.routeY[2] = -300;
				constants.routeX[3] = -300;
				constants.routeY[3] = -300;
			}
		}
		else
		{
			constants.player.facingRight = false;
			if (constants.player.posY < constants.gridHeight * 300)
			{
				constants.routeX[0] = minCameraX;
				constants.routeY[0] = -300;
				constants.routeX[1] = -300;
				constants.routeY[1] = -300;
				constants.routeX[2] = -300;
				constants.routeY[2] = minCameraY;
				constants.routeX[3] = minCameraX;
				constants.routeY[3] = minCameraY;
			}
			else
			{
				constants.routeX[0] = minCameraX;
				constants.routeY[0] = minCameraY;
				constants.routeX[1] = -300;
				constants.routeY[1] = minCameraY;
				constants.routeX[2] = -300;
				constants.routeY[2] = -300;
				constants.routeX[3] = minCameraX;
				constants.routeY[3] = -300;
			}
		}
		constants.routeX[4] = constants.routeX[0];
		constants.routeY[4] = constants.routeY[0];
		constants.routeX[5] = constants.clampCameraX((int)constants.player.posX - constants.viewWidth / 2);
		constants.routeY[5] = constants.clampCameraY((int)constants.player.posY - constants.viewHeight / 2);
		constants.prevStepIndex = constants.stepIndex;
		constants.hazards.reset();
		if (constants.hazards.stopCount > 0 && constants.hazards.stopPositions[0] < 600 * constants.gridHeight)
			constants.hazards.begin(constants, context, true);
		else
		{
			constants.animStage = (index + 2) % 3;
			constants.screen.musicDucked = false;
			constants.screen.playMusic(context, constants.animStage, true);
		}
		constants.screen.setMusicDucked(false);
		playerEdgeChoice = 0;
		if (constants.score.flags[0])
		{
			constants.score.counters[0]--;
			Driller player = constants.player;
			player.dashCount++;
			playerEdgeChoice = 1;
		}
		if (constants.score.flags[1])
		{
			constants.score.counters[1]--;
			Driller player = constants.player;
			player.energy += 10;
			playerEdgeChoice = 1;
		}
		if (constants.score.flags[2])
		{
			constants.score.counters[2]--;
			constants.player.speedScale *= 1.25F;
			playerEdgeChoice = 1;
		}
		if (constants.score.flags[3])
		{
			constants.score.counters[3]--;
			constants.player.hasShield = true;
			playerEdgeChoice = 1;
		}
		if (constants.score.flags[4])
		{
			constants.score.counters[4]--;
			constants.player.powerScale *= 1.5F;
			playerEdgeChoice = 1;
		}
		if (constants.score.flags[5])
		{
			constants.score.counters[5]--;
			
			constants.player.charges++;
			playerEdgeChoice = 1;
		}
		if (playerEdgeChoice != 0)
			saveSettings(context);
	}
	
	public int pickLevelSize(int index)
	{
		return index % 4 + 2;
	}
	
	public void recycleBitmaps()
	{
		if (game.playerSprite != null)
			game.playerSprite.recycle();
		if (game.blockSprites != null)
			game.blockSprites.recycle();
		if (game.rhino0Sprite != null)
			game.rhino0Sprite.recycle();
		if (game.rhino1Sprite != null)
			game.rhino1Sprite.recycle();
		if (game.rhino2Sprite != null)
			game.rhino2Sprite.recycle();
		if (game.ozzedSprite != null)
			game.ozzedSprite.recycle();
		if (game.smallIconSprites != null)
			game.smallIconSprites.recycle();
		if (game.iconSprites != null)
			game.iconSprites.recycle();
		if (game.digitFont != null)
			game.digitFont.recycle();
		if (game.ghostSprite != null)
			game.ghostSprite.recycle();
		if (game.menuBoySprite != null)
			game.menuBoySprite.recycle();
		if (game.startButtonSprite != null)
			game.startButtonSprite.recycle();
		if (game.menuFont != null)
			game.menuFont.recycle();
		if (game.titleSprite != null)
			game.titleSprite.recycle();
		if (game.textFont != null)
			game.textFont.recycle();
		if (game.levelTypesSprite != null)
			game.levelTypesSprite.recycle();
		if (game.iceBrickSprite != null)
			game.iceBrickSprite.recycle();
		if (game.lockSprite != null)
			game.lockSprite.recycle();
		if (game.doorSprite != null)
			game.doorSprite.recycle();
		if (game.buttonsSprite != null)
			game.buttonsSprite.recycle();
		if (game.tileShadow != null)
			game.tileShadow.recycle();
		if (game.questionSprite != null)
			game.questionSprite.recycle();
		if (game.lavaSprite != null)
			game.lavaSprite.recycle();
		if (game.waveSprite != null)
			game.waveSprite.recycle();
		if (game.crossSprite != null)
			game.crossSprite.recycle();
		if (game.flameSprite != null)
			game.flameSprite.recycle();
		if (game.fireStoneSprite != null)
			game.fireStoneSprite.recycle();
		if (game.nutsSprite != null)
			game.nutsSprite.recycle();
		if (game.lightsSprite != null)
			game.lightsSprite.recycle();
		if (game.bigDigitFont != null)
			game.bigDigitFont.recycle();
		if (game.helpSprite != null)
			game.helpSprite.recycle();
		if (game.previewSprite != null)
			game.previewSprite.recycle();
		if (game.levelPreview != null)
			game.levelPreview.recycle();
		if (game.bonusFrameSprite != null)
			game.bonusFrameSprite.recycle();
		if (game.smallFont != null)
			game.smallFont.recycle();
		if (game.greyButton600 != null)
			game.greyButton600.recycle();
		if (game.greyButton312 != null)
			game.greyButton312.recycle();
		if (game.greyButton288 != null)
			game.greyButton288.recycle();
		if (game.greyButton192 != null)
			game.greyButton192.recycle();
		if (game.greyButton84 != null)
			game.greyButton84.recycle();
		if (game.armSprite != null)
			game.armSprite.recycle();
		if (game.smallButtonsSprite != null)
			game.smallButtonsSprite.recycle();
		if (game.visionSprite != null)
			game.visionSprite.recycle();
		if (game.flashSprite != null)
			game.flashSprite.recycle();
		if (game.fireballSprite != null)
			game.fireballSprite.recycle();
		if (game.fireballLightSprite != null)
			game.fireballLightSprite.recycle();
		if (game.spiral1Sprite != null)
			game.spiral1Sprite.recycle();
		if (game.spiral2Sprite != null)
			game.spiral2Sprite.recycle();
		if (game.behemoth0Sprite != null)
			game.behemoth0Sprite.recycle();
		if (game.behemoth1Sprite != null)
			game.behemoth1Sprite.recycle();
		if (game.behemoth2Sprite != null)
			game.behemoth2Sprite.recycle();
		if (game.zoomSprite != null)
			game.zoomSprite.recycle();
		constants.preferences.adConfig.recycleBitmaps();
	}
	
	public void recycleScreen()
	{
		if (game.backdrop != null)
			game.backdrop.recycle();
	}
	
	public void loadLogo(Context context)
	{
		setDensityScale(constants.tileSize);
		game.splashLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.garnobex, argb8888Options);
	}
	
	public void recycleLogo()
	{
		if (game.splashLogo != null)
			game.splashLogo.recycle();
	}
	
	public void loadLoadingScreen(Context context)
	{
		setDensityScale(constants.tileSize);
		game.loadingSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading, argbOptions);
	}
	
	public void recycleLoadingScreen()
	{
		if (game.loadingSprite != null)
			game.loadingSprite.recycle();
	}
	
	public void saveSettings(Context context)
	{
		SharedPreferences p = context.getSharedPreferences("com.garnobex.drillmaster.storage", 0);
		
		SharedPreferences.Editor e = p.edit();
		
		e.putBoolean("sound", constants.screen.soundEnabled);
		e.putBoolean("music", constants.screen.musicEnabled);
		e.putInt("language", constants.languageId);
		e.putInt("nuts", constants.score.phase);
		e.putBoolean("free-rate", constants.score.finished);
		e.putBoolean("free-more", constants.score.looping);
		e.putInt("free-share", constants.score.repeats);
		e.putInt("controls", constants.moveCount);
		e.putInt("improvement0", constants.score.counters[0]);
		e.putInt("improvement1", constants.score.counters[1]);
		e.putInt("improvement2", constants.score.counters[2]);
		e.putInt("improvement3", constants.score.counters[3]);
		e.putInt("improvement4", constants.score.counters[4]);
		e.putInt("improvement5", constants.score.counters[5]);
		e.putBoolean("firstImprovement", constants.pausedFlag);
		e.putInt("rateCounter", constants.spareId);
		e.commit();
	}
	
	public void loadSettings(Context context)
	{
		SharedPreferences p = context.getSharedPreferences("com.garnobex.drillmaster.storage", 0);
		
		constants.screen.soundEnabled = p.getBoolean("sound", true);
		constants.screen.musicEnabled = p.getBoolean("music", true);
		constants.languageId = p.getInt("language", -1);
		constants.score.phase = p.getInt("nuts", 0);
		constants.score.finished = p.getBoolean("free-rate", false);
		constants.score.looping = p.getBoolean("free-more", false);
		constants.score.repeats = p.getInt("free-share", 1);
		constants.moveCount = p.getInt("controls", 0);
		constants.score.counters[0] = p.getInt("improvement0", 0);
		constants.score.counters[1] = p.getInt("improvement1", 0);
		constants.score.counters[2] = p.getInt("improvement2", 0);
		constants.score.counters[3] = p.getInt("improvement3", 0);
		constants.score.counters[4] = p.getInt("improvement4", 0);
		constants.score.counters[5] = p.getInt("improvement5", 0);
		constants.pausedFlag = p.getBoolean("firstImprovement", false);
		constants.spareId = p.getInt("rateCounter", 4);
	}
	
	public void saveProgress(Context context)
	{
		try
		{
			OutputStream stream = context.openFileOutput("progress", 0);
			try
			{
				stream.write(constants.maxStepsPhase0);
				stream.write(constants.phase0Stars, 0, constants.maxStepsPhase0 + 1);
				stream.write(constants.maxStepsPhase1);
				stream.write(constants.phase1Stars, 0, constants.maxStepsPhase1 + 1);
				stream.write(constants.maxStepsPhase2);
				stream.write(constants.phase2Stars, 0, constants.maxStepsPhase2 + 1);
			}
			catch (Exception exception)
			{
			}
			stream.close();
		}
		catch (Exception exception)
		{
		}
	}
	
	public void loadProgress(Context context)
	{
		int index;
		
		constants.maxStepsPhase0 = 4;
		constants.maxStepsPhase1 = 15;
		constants.maxStepsPhase2 = 20;
		for (index = 0; index <= constants.maxStepsPhase0; index++)
			constants.phase0Stars[index] = (byte) (index == 0 ? 0 : -1);
		for (index = 0; index <= constants.maxStepsPhase1; index++)
			constants.phase1Stars[index] = -1;
		for (index = 0; index <= constants.maxStepsPhase2; index++)
			constants.phase2Stars[index] = -1;
		try
		{
			InputStream stream = context.openFileInput("progress");
			try
			{
				index = stream.read();
				stream.read(constants.phase0Stars, 0, index + 1);
				index = stream.read();
				stream.read(constants.phase1Stars, 0, index + 1);
				index = stream.read();
				stream.read(constants.phase2Stars, 0, index + 1);
			}
			catch (Exception exception)
			{
			}
			stream.close();
		}
		catch (Exception exception)
		{
		}
	}
}
