/*
 * Drives Main through Phone, pressing hit regions by id and back, and checks the screen each step
 * ends on in levelStatus, along with the state and preferences behind it. go and pickTraining are
 * the shared moves, which ShopTest also uses. prefs and saveProgress seed storage before a Phone
 * is built, since Main reads it at launch. A second Phone in the same test must find what the
 * first one saved.
 */
package com.garnobex.drillmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Main menu, level select, level info, settings and the rate prompt, driven through Main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="w1280dp-h720dp-land-mdpi")
public class MenuTest
{
   /** Presses the region with this id (back for 0) on the current screen; returns the next screen. */
   static int go(Phone phone,int id)
   {
      // A frame runs first and marks the view for redraw, so the regions that press searches
      // belong to the current screen.
      phone.tick(1);
      if(id==0)
      {
         phone.back();
      }
      else
      {
         phone.press(id);
      }
      return phone.state().levelStatus;
   }

   /** Taps the button of training level n (1..4) on level select, then returns the next screen. */
   static int pickTraining(Phone phone,int n)
   {
      // Buttons sit 1300 units apart about the centre at height 1200: n=1 gives centre-1950, n=2
      // gives centre-650, and n=4 gives centre+1950.
      phone.tap(phone.state().viewWidth/2+((n-1)*2-3)*650,1200);
      return phone.state().levelStatus;
   }

   static Intent started(Phone phone)
   {
      // Pops the next activity Main asked to start, or null if it started none.
      return shadowOf(phone.main).getNextStartedActivity();
   }

   static Application app()
   {
      return RuntimeEnvironment.getApplication();
   }

   static SharedPreferences prefs()
   {
      return app().getSharedPreferences("com.garnobex.drillmaster.storage",0);
   }

   /** Saves progress with training 1 and the given progress-file bytes (star entries) open. */
   static void saveProgress(int... open) throws Exception
   {
      byte[] progress=new byte[45];
      Arrays.fill(progress,(byte)-1);
      progress[0]=4;
      progress[1]=0;
      progress[6]=15;
      progress[23]=20;
      for(int at:open)
      {
         progress[at]=0;
      }
      // Mode 0 is MODE_PRIVATE and replaces any earlier file; callers write it before building a
      // Phone, so Main finds it at launch.
      try(OutputStream out=app().openFileOutput("progress",0))
      {
         out.write(progress);
      }
   }

   @Test
   public void mainMenuOpensLevelsSettingsMoreGamesAndQuits()
   {
      Phone phone=new Phone().toMenu();
      // Pairs of region id and expected screen; id 1 on each opened screen leads back to the menu,
      // 101.
      int[] steps={4,103,1,101,5,121,1,101,7,105,1,101};
      for(int i=0;i<steps.length;i+=2)
      {
         assertEquals(steps[i+1],go(phone,steps[i]));
      }
      go(phone,9);
      assertEquals(101,phone.state().pathBudget);
      assertTrue(phone.main.isFinishing());
   }

   @Test
   public void levelSelectOpensOnlyOpenLevels()
   {
      Phone phone=new Phone().toMenu();
      go(phone,4);
      // A locked button changes nothing: the screen stays at level select, 103.
      assertEquals("training 2 is locked",103,pickTraining(phone,2));
      assertEquals(108,pickTraining(phone,1));
      assertEquals(0,phone.state().levelGroup);
      assertEquals(1,phone.state().levelNumber);
   }

   @Test
   public void dragScrollsTheListWithinItsEndsAndTapsFollowTheScroll() throws Exception
   {
      // Opening entry 24 is what lets the tap at the end open level info for group 2, level 1.
      saveProgress(24);
      Phone phone=new Phone().toMenu();
      LevelState state=phone.state();
      go(phone,4);
      phone.drag(state.viewWidth/2,3000,0,1200);
      // hitCount is read as the list's scroll offset; dragging down while at the top leaves it at
      // 0.
      assertEquals("not above the top",0,state.hitCount);
      phone.drag(state.viewWidth/2,3000,0,-1200);
      assertEquals(-1200,state.hitCount);
      phone.drag(state.viewWidth/2,3000,0,-20000);
      // The long drag overshoots and is held at viewHeight minus 11900 (3300+7800+800), which the
      // test takes as the end of the list.
      int lowest=state.viewHeight-(3300+6*1300+800);
      assertEquals("not below the last pro row",lowest,state.hitCount);
      // This point lies 3300+3*1300=7200 units down the list and 2600 left of centre, moved by the
      // scroll offset; the test expects the first pro level there.
      phone.tap(state.viewWidth/2-2600,3300+3*1300+lowest);
      assertEquals(108,state.levelStatus);
      assertEquals(2,state.levelGroup);
      assertEquals(1,state.levelNumber);
   }

   @Test
   public void levelInfoPreviewsAndStartsTheLevel()
   {
      Phone phone=new Phone().toMenu();
      LevelState state=phone.state();
      go(phone,4);
      pickTraining(phone,1);
      assertEquals(109,go(phone,19));
      phone.tap(100,100);
      assertEquals(108,phone.tick(1).state().levelStatus);
      assertEquals("controls are chosen first",126,go(phone,20));
      assertEquals("slide chosen, the level plays",1,go(phone,35));
      assertEquals(1,state.controls);
      assertTrue("the level file was loaded",state.gridWidth>0);
   }

   @Test
   public void improvementSlotsToggleOnlyWhatIsOwned()
   {
      // Slot 1 owns one improvement and controls are saved before launch.
      prefs().edit().putInt("improvement1",1).putInt("controls",1).commit();
      Phone phone=new Phone().toMenu();
      LevelState state=phone.state();
      go(phone,4);
      pickTraining(phone,1);
      assertEquals("the first time, improvements are explained",128,phone.tick(1).state().levelStatus);
      assertEquals(108,go(phone,62));
      // Slot 0 is not owned, so pressing its toggle leaves it unarmed.
      go(phone,40);
      assertFalse(state.inventory.armed[0]);
      go(phone,41);
      assertTrue(state.inventory.armed[1]);
      go(phone,41);
      assertFalse(state.inventory.armed[1]);
      // Armed again, so the start that follows spends it.
      go(phone,41);
      go(phone,20);
      assertEquals("the armed improvement is spent",0,state.inventory.improvements[1]);
      // A fresh Phone reads the spent count back from storage.
      assertEquals(0,new Phone().state().inventory.improvements[1]);
   }

   @Test
   public void backReturnsToTheScreenThatOpenedEach()
   {
      Phone phone=new Phone().toMenu();
      go(phone,4);
      pickTraining(phone,1);
      // Pairs of region id, 0 for back, and the screen expected after it; the step number in each
      // message is the pair's index.
      int[] steps={21,110,0,108,20,126,0,108,0,103,0,101,5,121,30,123,0,121,31,125,0,121,0,101,7,105,0,101};
      for(int i=0;i<steps.length;i+=2)
      {
         assertEquals("step "+i/2,steps[i+1],go(phone,steps[i]));
      }
      go(phone,0);
      assertEquals("back on the menu quits",101,phone.state().pathBudget);
      assertTrue(phone.main.isFinishing());
   }

   @Test
   public void settingsApplyAtOnceAndSurviveARestart()
   {
      // Every media source gets a 1000 ms info, so the shadow player can prepare the tracks and
      // musicPlaying can turn true.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000,0));
      Phone phone=new Phone().toMenu();
      SoundManager sound=phone.main.sound;
      assertTrue(sound.musicPlaying);
      go(phone,5);
      assertEquals(123,go(phone,30));
      go(phone,32);
      assertFalse(sound.soundEnabled);
      assertFalse("the pool is released",sound.soundPoolLoaded);
      assertFalse(prefs().getBoolean("sound",true));
      go(phone,33);
      assertFalse(sound.musicEnabled);
      assertFalse(sound.musicPlaying);
      assertFalse(prefs().getBoolean("music",true));
      go(phone,34);
      assertEquals(1,phone.state().languageId);
      assertEquals(1,prefs().getInt("language",0));
      go(phone,0);
      assertEquals(125,go(phone,31));
      go(phone,36);
      assertEquals(2,phone.state().controls);

      // A new activity in the same test, which reads only what the first one saved.
      Phone again=new Phone().toMenu();
      sound=again.main.sound;
      assertFalse(sound.soundEnabled);
      assertFalse(sound.musicEnabled);
      assertEquals(1,again.state().languageId);
      assertEquals(2,again.state().controls);
      go(again,5);
      go(again,30);
      go(again,32);
      assertTrue("the pool is made again",sound.soundPoolLoaded);
      go(again,33);
      assertTrue(sound.musicPlaying);
   }

   @Test
   public void settingsFromThePausedLevelReturnToItPaused()
   {
      prefs().edit().putInt("controls",2).commit();
      Phone phone=new Phone().toMenu();
      LevelState state=phone.state();
      go(phone,4);
      pickTraining(phone,1);
      go(phone,20);
      phone.back().tick(30).back();
      assertEquals(5,state.mode);
      // From the paused level, id 107 opens 120. Settings then open as 122, not as 123 the way
      // they do from the menu, so back can return to 120.
      assertEquals(120,go(phone,107));
      assertEquals(122,go(phone,30));
      assertEquals(120,go(phone,0));
      assertEquals(1,go(phone,0));
      assertEquals("still paused",5,state.mode);
   }

   @Test
   public void theLevelsButtonsBringBackTheMenuTrackNotDucked()
   {
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000,0));
      prefs().edit().putInt("controls",2).commit();
      Phone phone=new Phone().toMenu();
      SoundManager sound=phone.main.sound;
      assertEquals(2,sound.currentMusic);
      go(phone,4);
      pickTraining(phone,1);
      go(phone,20);
      assertEquals(0,sound.currentMusic);
      phone.back().tick(30).back();
      // Pausing ducks the level track; the level select press must both switch back to track 2 and
      // lift the duck.
      assertTrue(sound.musicDucked);
      assertEquals(103,go(phone,103));
      assertEquals(2,sound.currentMusic);
      assertTrue(sound.musicPlaying);
      assertFalse(sound.musicDucked);
   }

   @Test
   public void ratePromptOpensTheStorePage()
   {
      prefs().edit().putInt("rateCounter",1).commit();
      // With rateCounter at 1, the prompt (130) comes up on its own within 200 frames of launch.
      Phone phone=new Phone().until(130,200);
      assertEquals(130,phone.state().levelStatus);
      assertEquals(101,go(phone,65));
      Intent intent=started(phone);
      assertEquals(Intent.ACTION_VIEW,intent.getAction());
      assertEquals("market://details?id=com.garnobex.drillmaster",intent.getDataString());
   }

   @Test
   public void ratePromptWaitsForANetwork()
   {
      prefs().edit().putInt("rateCounter",1).commit();
      ConnectivityManager net=(ConnectivityManager)app().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo wifi=net.getActiveNetworkInfo();
      // With no active network, the prompt stays away and the launch ends on the menu.
      shadowOf(net).setActiveNetworkInfo(null);
      Phone phone=new Phone().toMenu();
      assertEquals(101,phone.state().levelStatus);
      // The first activity is paused and runs one more frame before the network returns and a
      // second launch, which this time shows the prompt.
      phone.controller.pause();
      phone.tick(1);
      shadowOf(net).setActiveNetworkInfo(wifi);
      Phone again=new Phone().until(130,100);
      assertEquals(130,again.state().levelStatus);
      assertEquals(101,go(again,66));
      // Declining with id 66 starts no activity, unlike id 65.
      assertNull(started(again));
   }
}
