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
	private NumberView view;
	private LevelState state;
	
	public static final String[] levelPaths = {"levels/training/", "levels/basic/", "levels/pro/"};
	public static final int[] screenDrawables = {R.drawable.screen0, R.drawable.screen1, R.drawable.screen4, R.drawable.screen2, R.drawable.screen5, R.drawable.screen3};
	
	public GameResources(NumberView view, LevelState state)
	{
		this.view = view;
		this.state = state;
		
		Config argbFormat;
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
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
	public Bitmap createLevelPreview(Context context, NumberView view, int levelNumber, int group)
	{
		Bitmap bitmap = null;
		InputStream stream;
		try
		{
			stream = context.getAssets().open(levelPaths[group] + levelNumber + ".lvl");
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
			bitmap = Bitmap.createBitmap((previewWidth + 24) * state.tileSize / 6, (previewHeight + 24) * state.tileSize / 6, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (int step = 0; step < 12; step += 2)
			{
				view.dimPaint.setColor(Color.argb(step * 160 / 12, 255, 255, 255));
				view.fillCell(canvas, step * 10, step * 10, (previewWidth + 24) * 10 - step * 20, (previewHeight + 24) * 10 - step * 20, view.dimPaint);
			}
			view.drawBitmapCell(canvas, view.previewSprite, 120, 120, previewWidth * 10, previewHeight * 10, (backdropForLevel(levelNumber) - 2) * 210, 0, 210, 210, view.ditherPaint, 0);
			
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
		int density = state.tileSize;
		boolean hiDensity = density % 4 == 0;
		
		setDensityScale(density);
		
		view.previewSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview, argb8888Options);
		view.playerSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.player_x8 : R.drawable.player_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.doorSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.door_x8 : R.drawable.door_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.lockSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock, argb8888Options);
		view.iceBrickSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.icebrick, argb8888Options);
		view.levelTypesSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.leveltypes, argbOptions);
		view.textFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.alphabet_x8 : R.drawable.alphabet_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.digitFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.numbers_x8 : R.drawable.numbers_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.bigDigitFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.bignums_x8 : R.drawable.bignums_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.menuBoySprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.menuboy, argb8888Options);
		view.startButtonSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.startbutton, argb8888Options);
		view.menuFont = BitmapFactory.decodeResource(context.getResources(), R.drawable.menufont, argb8888Options);
		view.titleSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.drillmastertitle, argb8888Options);
		view.buttonsSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.buttons_x8 : R.drawable.buttons_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.tileShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.black_x6, argb8888Options);
		view.questionSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.question, argb8888Options);
		view.lavaSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.lava, argbOptions);
		view.flameSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.flame, argb8888Options);
		view.waveSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.wave_x8 : R.drawable.wave_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.fireStoneSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.firestone, argb8888Options);
		view.nutsSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.nuts_x8 : R.drawable.nuts_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.lightsSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.lights, argb8888Options);
		view.helpSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.help, rgb565Options);
		view.bonusFrameSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonusframe, argbOptions);
		view.smallFont = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.smallalphabet_x8 : R.drawable.smallalphabet_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.crossSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.cross_x8 : R.drawable.cross_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.armSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.arm, argb8888Options);
		view.visionSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.vision, argb8888Options);
		view.smallButtonsSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.smallbuttons_x8 : R.drawable.smallbuttons_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.flashSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.flash, rgb565Options);
		view.ozzedSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.ozzed, argbOptions);
		view.zoomSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.zoom_x8 : R.drawable.zoom_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.greyButton600 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton600, rgb565Options);
		view.greyButton312 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton312, rgb565Options);
		view.greyButton288 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton288, rgb565Options);
		view.greyButton192 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton192, rgb565Options);
		view.greyButton84 = BitmapFactory.decodeResource(context.getResources(), R.drawable.greybutton84, rgb565Options);
		view.rhino0Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.rhino0_x8 : R.drawable.rhino0_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.rhino1Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.rhino1_x8 : R.drawable.rhino1_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.rhino2Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.rhino2_x8 : R.drawable.rhino2_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.behemoth0Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.behemoth0_x8 : R.drawable.behemoth0_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.behemoth1Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.behemoth1_x8 : R.drawable.behemoth1_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.behemoth2Sprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.behemoth2_x8 : R.drawable.behemoth2_x6, hiDensity ? ditherHiDensityOptions : argbOptions);
		view.blockSprites = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.blocks_x8 : R.drawable.blocks_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.iconSprites = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.items_x8 : R.drawable.items_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.smallIconSprites = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.smallitems_x8 : R.drawable.smallitems_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.ghostSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.ghost_x8 : R.drawable.ghost_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.fireballSprite = BitmapFactory.decodeResource(context.getResources(), hiDensity ? R.drawable.fireball_x8 : R.drawable.fireball_x6, hiDensity ? argb8888HiDensityOptions : argb8888Options);
		view.fireballLightSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.fireballlight, argb8888Options);
		view.spiral1Sprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.spiral1, argbOptions);
		view.spiral2Sprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.spiral2, argbOptions);
	}
	
	public void loadScreen(Context context, int id)
	{
		// Force a reload when the backdrop is missing or was already recycled
		if(view.backdrop == null) {currentScreen = -1;}
		else if(view.backdrop.isRecycled()) { currentScreen = -1; }
		if (id != currentScreen)
		{
			currentScreen = id;
			if (view.backdrop != null)
				view.backdrop.recycle();
			view.backdrop = BitmapFactory.decodeResource(context.getResources(), screenDrawables[id], argb8888Options);
		}
	}
	
	public void loadLevel(Context context, int levelNumber, int group)
	{
		float[] starTimes = new float[3];
		DropPool pool = state.items;
		int x;
		int y;
		int remainingRun;
		char recentTile;
		int stopValue;
		int nextValue;
		int improvementUsed;
		int maxCameraY;
		int maxCameraX;
		char tile;
		int starTime;
		int n;
		
		state.moles = null;
		state.player = null;
		state.moles = new ArrayList<Mole>();
		state.player = new Driller();
		state.cameraX = 0;
		state.cameraY = 0;
		state.items.reset();
		state.fragments.clear();
		state.player.nuts = 0;
		state.bombs.reset();
		try
		{
			remainingRun = 0;
			recentTile = '\0';
			InputStream stream = context.getAssets().open(levelPaths[group] + levelNumber + ".lvl");
			try
			{
				state.gridWidth = stream.read();
				state.gridHeight = stream.read();
				
				for (y = 0; y < state.gridHeight; y++)
				{
					for (x = 0; x < state.gridWidth; x++)
					{
						if (remainingRun > 0)
						{
							state.tileGrid[y][x] = recentTile;
							remainingRun--;
						}
						if (remainingRun < 2)
						{
							int code = stream.read();
							if (code < 48)
							{
								recentTile = (char) code;
								state.tileGrid[y][x] = recentTile;
								remainingRun = 1;
							}
							else
								remainingRun = code - 48 + 2;
						}
					}
				}
				starTime = stream.read();
				if (starTime == 0)
					starTime = 65535;
				starTime *= 20;
				starTimes[0] = starTime;
				starTime = stream.read();
				if (starTime == 0)
					starTime = 65535;
				starTime *= 20;
				starTimes[1] = starTime;
				starTime = stream.read();
				if (starTime == 0)
					starTime = 65535;
				starTime *= 20;
				starTimes[2] = starTime;
				stopValue = stream.read();
				state.lava.stopCount = stopValue + 1;
				if (state.lava.stopCount == 1)
					state.lava.stopCount = 0;
				stopValue = stream.read();
				state.lava.stopDurations[0] = 0;
				state.lava.stopPositions[0] = 600 * (state.gridHeight - stopValue);
				int stopIndex = 1;
				n = state.lava.stopCount;
				while (stopIndex < n)
				{
					nextValue = stream.read();
					state.lava.stopDurations[stopIndex] = 20 * nextValue;
					nextValue = stream.read();
					state.lava.stopPositions[stopIndex] = 600 * (state.gridHeight - nextValue);
					
					stopIndex++;
				}
				if (state.lava.stopCount > 0)
				{
					nextValue = stream.read();
					state.lava.looping = nextValue != 0;
					nextValue = stream.read();
					if (nextValue == 0)
						nextValue = 65535;
					nextValue *= 20;
					state.lava.waitDuration = nextValue;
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
		
		state.levelBackdrop = backdropForLevel(levelNumber);
		
		int starIndex = 0;
		int column;
		for (int row = 0; row < state.gridHeight; row++)
		{
			y = row * 600;
			for (column = 0; column < state.gridWidth; column++)
			{
				n = column * 600;
				tile = state.tileGrid[row][column];
				if (tile == '\u0018')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.player.posX = n;
					state.player.posY = y;
				}
				else if (tile == '\u0019')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.moles.add(new Mole(column, row, 0, 0, 3));
				}
				else if (tile == '\u001a')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.moles.add(new Mole(column, row, 0, 1, 3));
				}
				else if (tile == '\u0002')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.moles.add(new Mole(column, row, 0, 2, 2));
				}
				else if (tile == '\u0015')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.moles.add(new Mole(column, row, 1, 0, 2));
				}
				else if (tile == '\u0016')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.moles.add(new Mole(column, row, 1, 1, 2));
				}
				else if (tile == '\u0017')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.moles.add(new Mole(column, row, 1, 2, 2));
				}
				else if (tile == '\u001d')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(0, n, y, 0.0F);
				}
				else if (tile == '\u0001')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					state.player.keysLeft++;
					pool.add(1, n, y, 0.0F);
				}
				else if (tile == ' ')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.exitX = n;
					pool.exitY = y;
				}
				else if (tile == '#')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(2, n, y, 0.0F);
				}
				else if (tile == '"')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					if (starIndex < 3)
					{
						pool.add(3, n, y, starTimes[starIndex]);
						starIndex++;
					}
				}
				else if (tile == '%')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(20, n, y, 0.0F);
				}
				else if (tile == '/')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(21, n, y, 0.0F);
				}
				else if (tile == '\'')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(6, n, y, 0.0F);
				}
				else if (tile == '(')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(8, n, y, 0.0F);
				}
				else if (tile == ')')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(9, n, y, 0.0F);
				}
				else if (tile == '$')
				{
					state.tileGrid[row][column] = LevelState.CELL_EMPTY;
					pool.add(7, n, y, 0.0F);
				}
			}
		}
		for (int dropIndex = 0; dropIndex < pool.count; dropIndex++)
		{
			if (state.tileKindAt(pool.xs[dropIndex], pool.ys[dropIndex] + 600.0F) < LevelState.MIN_GROUND_KIND)
				state.items.canFall[dropIndex] = false;
		}
		state.dugBricks.reset();
		state.mode = 1;
		state.routeIndex = 0;
		state.segmentTime = 0.0F;
		maxCameraY = state.clampCameraY(600 * state.gridHeight - state.viewHeight);
		maxCameraX = state.clampCameraX(600 * state.gridWidth - state.viewWidth);
		if (state.player.posX < state.gridWidth * 300)
		{
			state.player.facingRight = true;
			if (state.player.posY < state.gridHeight * 300)
			{
				state.routeX[0] = -300;
				state.routeY[0] = -300;
				state.routeX[1] = maxCameraX;
				state.routeY[1] = -300;
				state.routeX[2] = maxCameraX;
				state.routeY[2] = maxCameraY;
				state.routeX[3] = -300;
				state.routeY[3] = maxCameraY;
			}
			else
			{
				state.routeX[0] = -300;
				state.routeY[0] = maxCameraY;
				state.routeX[1] = maxCameraX;
				state.routeY[1] = maxCameraY;
				state.routeX[2] = maxCameraX;
				state.routeY[2] = -300;
				state.routeX[3] = -300;
				state.routeY[3] = -300;
			}
		}
		else
		{
			state.player.facingRight = false;
			if (state.player.posY < state.gridHeight * 300)
			{
				state.routeX[0] = maxCameraX;
				state.routeY[0] = -300;
				state.routeX[1] = -300;
				state.routeY[1] = -300;
				state.routeX[2] = -300;
				state.routeY[2] = maxCameraY;
				state.routeX[3] = maxCameraX;
				state.routeY[3] = maxCameraY;
			}
			else
			{
				state.routeX[0] = maxCameraX;
				state.routeY[0] = maxCameraY;
				state.routeX[1] = -300;
				state.routeY[1] = maxCameraY;
				state.routeX[2] = -300;
				state.routeY[2] = -300;
				state.routeX[3] = maxCameraX;
				state.routeY[3] = -300;
			}
		}
		state.routeX[4] = state.routeX[0];
		state.routeY[4] = state.routeY[0];
		state.routeX[5] = state.clampCameraX((int)state.player.posX - state.viewWidth / 2);
		state.routeY[5] = state.clampCameraY((int)state.player.posY - state.viewHeight / 2);
		state.shownLevelNumber = state.levelNumber;
		state.lava.reset();
		if (state.lava.stopCount > 0 && state.lava.stopPositions[0] < 600 * state.gridHeight)
			state.lava.begin(state, context, true);
		else
		{
			state.musicTrack = (levelNumber + 2) % 3;
			state.sound.musicDucked = false;
			state.sound.playMusic(context, state.musicTrack, true);
		}
		state.sound.setMusicDucked(false);
		improvementUsed = 0;
		if (state.inventory.armed[0])
		{
			state.inventory.improvements[0]--;
			state.player.extraLives++;
			improvementUsed = 1;
		}
		if (state.inventory.armed[1])
		{
			state.inventory.improvements[1]--;
			state.player.drills += 10;
			improvementUsed = 1;
		}
		if (state.inventory.armed[2])
		{
			state.inventory.improvements[2]--;
			state.player.speedScale *= 1.25F;
			improvementUsed = 1;
		}
		if (state.inventory.armed[3])
		{
			state.inventory.improvements[3]--;
			state.player.hasVision = true;
			improvementUsed = 1;
		}
		if (state.inventory.armed[4])
		{
			state.inventory.improvements[4]--;
			state.player.powerScale *= 1.5F;
			improvementUsed = 1;
		}
		if (state.inventory.armed[5])
		{
			state.inventory.improvements[5]--;
			
			state.player.charges++;
			improvementUsed = 1;
		}
		if (improvementUsed != 0)
			saveSettings(context);
	}
	
	public int backdropForLevel(int index)
	{
		return index % 4 + 2;
	}
	
	public void recycleBitmaps()
	{
		if (view.playerSprite != null)
			view.playerSprite.recycle();
		if (view.blockSprites != null)
			view.blockSprites.recycle();
		if (view.rhino0Sprite != null)
			view.rhino0Sprite.recycle();
		if (view.rhino1Sprite != null)
			view.rhino1Sprite.recycle();
		if (view.rhino2Sprite != null)
			view.rhino2Sprite.recycle();
		if (view.ozzedSprite != null)
			view.ozzedSprite.recycle();
		if (view.smallIconSprites != null)
			view.smallIconSprites.recycle();
		if (view.iconSprites != null)
			view.iconSprites.recycle();
		if (view.digitFont != null)
			view.digitFont.recycle();
		if (view.ghostSprite != null)
			view.ghostSprite.recycle();
		if (view.menuBoySprite != null)
			view.menuBoySprite.recycle();
		if (view.startButtonSprite != null)
			view.startButtonSprite.recycle();
		if (view.menuFont != null)
			view.menuFont.recycle();
		if (view.titleSprite != null)
			view.titleSprite.recycle();
		if (view.textFont != null)
			view.textFont.recycle();
		if (view.levelTypesSprite != null)
			view.levelTypesSprite.recycle();
		if (view.iceBrickSprite != null)
			view.iceBrickSprite.recycle();
		if (view.lockSprite != null)
			view.lockSprite.recycle();
		if (view.doorSprite != null)
			view.doorSprite.recycle();
		if (view.buttonsSprite != null)
			view.buttonsSprite.recycle();
		if (view.tileShadow != null)
			view.tileShadow.recycle();
		if (view.questionSprite != null)
			view.questionSprite.recycle();
		if (view.lavaSprite != null)
			view.lavaSprite.recycle();
		if (view.waveSprite != null)
			view.waveSprite.recycle();
		if (view.crossSprite != null)
			view.crossSprite.recycle();
		if (view.flameSprite != null)
			view.flameSprite.recycle();
		if (view.fireStoneSprite != null)
			view.fireStoneSprite.recycle();
		if (view.nutsSprite != null)
			view.nutsSprite.recycle();
		if (view.lightsSprite != null)
			view.lightsSprite.recycle();
		if (view.bigDigitFont != null)
			view.bigDigitFont.recycle();
		if (view.helpSprite != null)
			view.helpSprite.recycle();
		if (view.previewSprite != null)
			view.previewSprite.recycle();
		if (view.levelPreview != null)
			view.levelPreview.recycle();
		if (view.bonusFrameSprite != null)
			view.bonusFrameSprite.recycle();
		if (view.smallFont != null)
			view.smallFont.recycle();
		if (view.greyButton600 != null)
			view.greyButton600.recycle();
		if (view.greyButton312 != null)
			view.greyButton312.recycle();
		if (view.greyButton288 != null)
			view.greyButton288.recycle();
		if (view.greyButton192 != null)
			view.greyButton192.recycle();
		if (view.greyButton84 != null)
			view.greyButton84.recycle();
		if (view.armSprite != null)
			view.armSprite.recycle();
		if (view.smallButtonsSprite != null)
			view.smallButtonsSprite.recycle();
		if (view.visionSprite != null)
			view.visionSprite.recycle();
		if (view.flashSprite != null)
			view.flashSprite.recycle();
		if (view.fireballSprite != null)
			view.fireballSprite.recycle();
		if (view.fireballLightSprite != null)
			view.fireballLightSprite.recycle();
		if (view.spiral1Sprite != null)
			view.spiral1Sprite.recycle();
		if (view.spiral2Sprite != null)
			view.spiral2Sprite.recycle();
		if (view.behemoth0Sprite != null)
			view.behemoth0Sprite.recycle();
		if (view.behemoth1Sprite != null)
			view.behemoth1Sprite.recycle();
		if (view.behemoth2Sprite != null)
			view.behemoth2Sprite.recycle();
		if (view.zoomSprite != null)
			view.zoomSprite.recycle();
		state.adManager.moreGames.recycleBitmaps();
	}
	
	public void recycleScreen()
	{
		if (view.backdrop != null)
			view.backdrop.recycle();
	}
	
	public void loadLogo(Context context)
	{
		setDensityScale(state.tileSize);
		view.splashLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.garnobex, argb8888Options);
	}
	
	public void recycleLogo()
	{
		if (view.splashLogo != null)
			view.splashLogo.recycle();
	}
	
	public void loadLoadingScreen(Context context)
	{
		setDensityScale(state.tileSize);
		view.loadingSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading, argbOptions);
	}
	
	public void recycleLoadingScreen()
	{
		if (view.loadingSprite != null)
			view.loadingSprite.recycle();
	}
	
	public void saveSettings(Context context)
	{
		SharedPreferences p = context.getSharedPreferences("com.garnobex.drillmaster.storage", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor e = p.edit();
		
		e.putBoolean("sound", state.sound.soundEnabled);
		e.putBoolean("music", state.sound.musicEnabled);
		e.putInt("language", state.languageId);
		e.putInt("nuts", state.inventory.nuts);
		e.putBoolean("free-rate", state.inventory.videoTaken);
		e.putBoolean("free-more", state.inventory.installTaken);
		e.putInt("free-share", state.inventory.sharesLeft);
		e.putInt("controls", state.controls);
		e.putInt("improvement0", state.inventory.improvements[0]);
		e.putInt("improvement1", state.inventory.improvements[1]);
		e.putInt("improvement2", state.inventory.improvements[2]);
		e.putInt("improvement3", state.inventory.improvements[3]);
		e.putInt("improvement4", state.inventory.improvements[4]);
		e.putInt("improvement5", state.inventory.improvements[5]);
		e.putBoolean("firstImprovement", state.improvementsExplained);
		e.putInt("rateCounter", state.rateCounter);
		e.commit();
	}
	
	public void loadSettings(Context context)
	{
		SharedPreferences p = context.getSharedPreferences("com.garnobex.drillmaster.storage", Context.MODE_PRIVATE);
		
		state.sound.soundEnabled = p.getBoolean("sound", true);
		state.sound.musicEnabled = p.getBoolean("music", true);
		state.languageId = p.getInt("language", -1);
		state.inventory.nuts = p.getInt("nuts", 0);
		state.inventory.videoTaken = p.getBoolean("free-rate", false);
		state.inventory.installTaken = p.getBoolean("free-more", false);
		state.inventory.sharesLeft = p.getInt("free-share", 1);
		state.controls = p.getInt("controls", 0);
		state.inventory.improvements[0] = p.getInt("improvement0", 0);
		state.inventory.improvements[1] = p.getInt("improvement1", 0);
		state.inventory.improvements[2] = p.getInt("improvement2", 0);
		state.inventory.improvements[3] = p.getInt("improvement3", 0);
		state.inventory.improvements[4] = p.getInt("improvement4", 0);
		state.inventory.improvements[5] = p.getInt("improvement5", 0);
		state.improvementsExplained = p.getBoolean("firstImprovement", false);
		state.rateCounter = p.getInt("rateCounter", 4);
	}
	
	public void saveProgress(Context context)
	{
		try
		{
			OutputStream stream = context.openFileOutput("progress", Context.MODE_PRIVATE);
			try
			{
				stream.write(state.trainingLevelCount);
				stream.write(state.trainingStars, 0, state.trainingLevelCount + 1);
				stream.write(state.basicLevelCount);
				stream.write(state.basicStars, 0, state.basicLevelCount + 1);
				stream.write(state.proLevelCount);
				stream.write(state.proStars, 0, state.proLevelCount + 1);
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
		
		state.trainingLevelCount = 4;
		state.basicLevelCount = 15;
		state.proLevelCount = 20;
		for (index = 0; index <= state.trainingLevelCount; index++)
			state.trainingStars[index] = (byte) (index == 0 ? 0 : -1);
		for (index = 0; index <= state.basicLevelCount; index++)
			state.basicStars[index] = -1;
		for (index = 0; index <= state.proLevelCount; index++)
			state.proStars[index] = -1;
		try
		{
			InputStream stream = context.openFileInput("progress");
			try
			{
				index = stream.read();
				stream.read(state.trainingStars, 0, index + 1);
				index = stream.read();
				stream.read(state.basicStars, 0, index + 1);
				index = stream.read();
				stream.read(state.proStars, 0, index + 1);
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
