/*
 * Robolectric tests that drive the whole game through a Phone helper and the MenuTest helpers:
 * launch to the main menu, leaving and returning to the app, winning a training level, which
 * updater a tick runs for a given status, path finding on a hand-built grid, and sound playback on
 * the shadowed SoundPool. Preferences are written through MenuTest.prefs before a Phone is built,
 * so each test starts with those settings already stored.
 */
package com.garnobex.drillmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.SoundPool;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** Launch, leave and return, and the rules the game loop rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="w1280dp-h720dp-land-mdpi")
public class GameTest
{
   @Test
   public void launchShowsTheSplashThenLoadsAndOpensTheMenu()
   {
      // Two ticks in, pathBudget is still 1 with only the splash logo loaded; toMenu then moves it
      // to 3 with status 101 and the sprites and sounds loaded.
      Phone phone=new Phone().tick(2);
      LevelState state=phone.state();
      assertEquals(1,state.pathBudget);
      assertNotNull(phone.main.gameView.splashLogo);
      phone.toMenu();
      assertEquals(3,state.pathBudget);
      assertEquals(101,state.levelStatus);
      assertNotNull(phone.main.gameView.playerSprite);
      assertTrue(phone.main.sound.soundPoolLoaded);
      assertEquals(15,state.basicLevelCount);
      assertEquals(0,state.languageId);
   }

   @Test
   @Config(qualifiers="uk-w1280dp-h720dp-land-mdpi")
   public void ukrainianLocalePicksTheRussianTexts()
   {
      // The default locale gives languageId 0, as the launch test checks, while a Ukrainian locale
      // gives 1.
      assertEquals(1,new Phone().state().languageId);
   }

   @Test
   public void leavingFreesTheBitmapsAndReturningReloadsThemWithTheLevelPaused()
   {
      // Every media source gets a length of 1000 ms and no preparation delay, so the shadowed
      // MediaPlayer can report music as playing.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000,0));
      // With controls already set, START (id 20) plays the level at once instead of opening the
      // first-time controls choice, screen 126.
      MenuTest.prefs().edit().putInt("controls",1).commit();
      Phone phone=new Phone().toMenu();
      MenuTest.go(phone,4);
      MenuTest.pickTraining(phone,1);
      MenuTest.go(phone,20);
      phone.tap(4000,2000).tick(30);
      assertEquals(0,phone.state().mode);
      assertTrue(phone.main.sound.musicPlaying);
      // Stopping the activity must free the bitmaps and stop the music within one tick.
      phone.controller.pause().stop();
      phone.tick(1);
      assertTrue(phone.main.released);
      assertTrue(phone.main.gameView.playerSprite.isRecycled());
      assertFalse(phone.main.sound.musicPlaying);
      phone.controller.restart().resume();
      phone.tick(1);
      // On return, pathBudget goes back through 2 while reloading and reaches 3 within four more
      // ticks.
      assertEquals(2,phone.state().pathBudget);
      phone.tick(4);
      assertEquals(3,phone.state().pathBudget);
      assertEquals(1,phone.state().levelStatus);
      // A level that was being played comes back paused in mode 5, with its music ducked under the
      // overlay.
      assertEquals(5,phone.state().mode);
      assertTrue("quieter under the pause overlay",phone.main.sound.musicDucked);
      assertFalse(phone.main.gameView.playerSprite.isRecycled());
      // Destroying the activity must also cancel the frame timer.
      phone.controller.pause().stop().destroy();
      assertTrue("the frame timer ends with Main",phone.timerCancelled);
   }

   @Test
   public void winningALevelRecordsItsStarsAndOpensTheNext() throws Exception
   {
      // training 4, played with the cross: a tip, a fall through a hidden hole, a key below, a
      // key up the ladder at the far end, and the exit back at the start
      MenuTest.saveProgress(4);
      MenuTest.prefs().edit().putInt("controls",2).commit();
      Phone phone=new Phone().toMenu();
      LevelState state=phone.state();
      MenuTest.go(phone,4);
      MenuTest.pickTraining(phone,4);
      MenuTest.go(phone,20);
      phone.tap(4000,2000).until(1,5);
      // Each move is {x, y offset, target cell}: x 1600 holds right until the cell is at least the
      // target, 400 holds left until it is at most the target, and the other moves hold until the
      // vertical cell equals it.
      int[][] moves={{1600,0,24},{1000,-600,1},{1000,600,4},{400,0,1}};
      for(int[] move : moves)
      {
         // Each move gets at most 60 holds of 10 ticks and ends early once mode 2 is reached.
         for(int i=0;i<60 && state.mode!=2 && !there(state,move);i++)
         {
            if(state.mode==6)
            {
               // the tip's OK comes after the half-second cooldown that picking it up sets
               phone.tick(10).press(105);
            }
            phone.hold(move[0],state.viewHeight-1000+move[1],10);
         }
      }
      phone.tick(200);
      assertEquals(2,state.mode);
      assertEquals(0,state.player.stars);
      // A fresh Phone reads the saved progress, and a star count of 0 rather than a negative one
      // means basic level 1 is open.
      assertEquals("basic 1 opens",0,new Phone().state().basicStars[0]);
   }

   private static boolean there(LevelState state,int[] move)
   {
      // Cells are 600 units wide, and adding 300 picks the nearest cell: a posX of 14100 gives
      // (14100 + 300) / 600 = 24.
      int cell=move[1]==0?(int)(state.player.posX+300)/600:(int)(state.player.posY+300)/600;
      return move[0]==1600?cell>=move[2]:move[0]==400?cell<=move[2]:cell==move[2];
   }

   @Test
   public void tickerRunsTheUpdaterThatOwnsTheStatus()
   {
      Phone phone=new Phone().toMenu();
      LevelState state=phone.state();
      // A negative status is a first frame, which the menu updater turns into 103.
      state.setLevelStatus(phone.main.touchState,-103);
      phone.tick(1);
      assertEquals(103,state.levelStatus);
      state.levelStatus=5;
      phone.tick(1);
      assertEquals(5,state.levelStatus);
      // While pathBudget is 101, a tick leaves the status untouched but still advances animTimer
      // by timeScale.
      state.pathBudget=101;
      state.levelStatus=-103;
      float clock=state.animTimer;
      phone.main.ticker.updateGame(phone.main,null,phone.main,state,phone.main.touchState,phone.main.loader,phone.main.sound);
      assertEquals(-103,state.levelStatus);
      assertEquals(clock+state.timeScale,state.animTimer,0.001f);
   }

   @Test
   public void findPathClimbsOnlyLaddersAndWalksOnlyOnSupport()
   {
      LevelState state=new Phone().state();
      state.gridWidth=4;
      state.gridHeight=4;
      // The grid is indexed as [row][column], so row 3 below is the floor.
      char[][] grid=state.tileGrid;
      for(int y=0;y<4;y++)
      {
         for(int x=0;x<4;x++)
         {
            grid[y][x]=LevelState.CELL_EMPTY;
         }
      }
      // floor row 3 of strong brick, a ladder in column 0 from row 1 down
      for(int x=0;x<4;x++)
      {
         grid[3][x]=LevelState.CELL_FIRST_BLOCK;
      }
      grid[1][0]=8;
      grid[2][0]=8;
      char[] path=new char[16];
      // From (0,2) to (3,2) the walk along the floor takes three moves.
      assertTrue(state.findPath(0,2,3,2,16,path,-1,true));
      assertEquals(3,countMoves(path));
      state.findPath(3,2,3,0,16,path,-1,true);
      assertEquals("no ladder, no way up",0,countMoves(path));
      state.findPath(0,2,0,0,16,path,-1,true);
      assertEquals("up the ladder and out of its top",2,countMoves(path));
      state.findPath(0,0,2,0,16,path,-1,true);
      assertEquals("no walking on air",0,countMoves(path));
      grid[0][1]=LevelState.CELL_BAR;
      state.findPath(0,0,1,0,16,path,-1,true);
      assertEquals("from the ladder's top onto a bar",1,countMoves(path));
   }

   private static int countMoves(char[] path)
   {
      int n=0;
      // A path ends at its first zero char.
      while(path[n]!=0)
      {
         n++;
      }
      return n;
   }

   @Test
   public void soundsFollowTheSettingAndTheDrillRate() throws Exception
   {
      SoundManager sound=new Phone().toMenu().main.sound;
      // The SoundPool is private, so it is read through reflection to get its shadow.
      Field field=SoundManager.class.getDeclaredField("soundPool");
      field.setAccessible(true);
      ShadowSoundPool pool=Shadow.extract((SoundPool)field.get(sound));
      // Each of these four rates plays its own drill sample exactly once.
      sound.playDrillSound(1.0f);
      sound.playDrillSound(1.5f);
      sound.playDrillSound(2.0f);
      sound.playDrillSound(3.0f);
      for(int raw : new int[]{R.raw.drill0,R.raw.drill1,R.raw.drill2,R.raw.drill3})
      {
         assertEquals(1,pool.getResourcePlaybacks(raw).size());
      }
      sound.playSound(sound.clickSound,1.5f);
      // A requested volume of 1.5 is played at 0.99.
      assertEquals(0.99f,pool.getResourcePlaybacks(R.raw.click).get(0).leftVolume,0.0001f);
      sound.soundEnabled=false;
      // With sound off, playSound returns 0 and adds no playback.
      assertEquals(0,sound.playSound(sound.clickSound,0.5f));
      assertEquals(1,pool.getResourcePlaybacks(R.raw.click).size());
   }
}
