package com.garnobex.drillmaster;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's part for the tests: Main in Robolectric, with the display clock in the test's hands.
 * Main's frame timer is swapped for one that never fires; each tick runs GameLoopTask once, as one
 * 50 ms frame (timeScale 1), then lets the UI thread run what was posted.
 */
class Phone
{
   final ActivityController<Main> controller;
   final Main main;
   boolean timerCancelled;

   Phone()
   {
      controller=Robolectric.buildActivity(Main.class).create();
      main=controller.get();
      holdClock();
      controller.start().resume().visible();
   }

   private void holdClock()
   {
      try
      {
         Field timer=Main.class.getDeclaredField("frameTimer");
         timer.setAccessible(true);
         timer.set(main,new Timer()
         {
            @Override
            public void schedule(TimerTask task,long delay,long period)
            {
            }

            @Override
            public void cancel()
            {
               timerCancelled=true;
               super.cancel();
            }
         });
      }
      catch(ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }

   LevelState state()
   {
      return main.gameState;
   }

   Phone tick(int frames)
   {
      for(int i=0;i<frames;i++)
      {
         main.gameView.needsRedraw=true;
         main.startTime=System.currentTimeMillis()-50;
         new GameLoopTask(main).run();
         ShadowLooper.idleMainLooper();
      }
      return this;
   }

   /** Ticks until the screen shows the given status, at most the given frames. */
   Phone until(int levelStatus,int frames)
   {
      for(int i=0;i<frames && state().levelStatus!=levelStatus;i++)
      {
         tick(1);
      }
      return this;
   }

   private void touch(int action,int x,int y)
   {
      float scale=state().tileSize/60.0f;
      MotionEvent event=MotionEvent.obtain(0,0,action,x*scale,y*scale,0);
      main.onTouchEvent(event);
      event.recycle();
   }

   /** A tap at a point in game units (60 to a tile). */
   Phone tap(int x,int y)
   {
      return hold(x,y,1);
   }

   /** A finger kept down at a point for the given frames. */
   Phone hold(int x,int y,int frames)
   {
      touch(MotionEvent.ACTION_DOWN,x,y);
      tick(frames);
      touch(MotionEvent.ACTION_UP,x,y);
      return tick(2);
   }

   Phone drag(int x,int y,int dx,int dy)
   {
      touch(MotionEvent.ACTION_DOWN,x,y);
      tick(1);
      for(int i=1;i<=4;i++)
      {
         touch(MotionEvent.ACTION_MOVE,x+dx*i/4,y+dy*i/4);
         tick(1);
      }
      touch(MotionEvent.ACTION_UP,x+dx,y+dy);
      return tick(2);
   }

   /** Taps the centre of the region with this id, as MenuDrawer draws it. */
   Phone press(int id)
   {
      HitRegions regions=state().regions;
      for(int i=0;i<regions.count;i++)
      {
         if(regions.ids[i]==id)
         {
            return tap(regions.xs[i],regions.ys[i]);
         }
      }
      throw new AssertionError("no region "+id+" on screen "+state().levelStatus);
   }

   Phone back()
   {
      main.onKeyUp(KeyEvent.KEYCODE_BACK,new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
      return tick(2);
   }

   /** From a fresh start through the splash to the main menu. */
   Phone toMenu()
   {
      return until(101,200);
   }
}
