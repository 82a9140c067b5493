package com.garnobex.drillmaster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command: Main on a stand-in phone (1280x720 px at 320 dpi, landscape, real pixels),
 * driven by the steps in -Dsteps, separated by ';' or newlines: wait MS, tap X Y, hold X Y MS,
 * swipe X1 Y1 X2 Y2 [MS] (screen pixels; MS keeps the finger down at the end), back, leave,
 * return, restart, offline, online, shot NAME (target/screens/NAME.png). Prints pathBudget,
 * levelStatus, mode and the music after each step, and each activity that Main started in it.
 * -Dlocale=TAG starts the phone in that locale.
 * Not part of the plain test run: mvn -q test -Dtest=Play -Dsteps="wait 1500; shot logo"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
   ActivityController<Main> controller;
   Main main;
   boolean visible,resumed,finished;
   NetworkInfo network;
   long clock,nextFrame,downTime;
   Bitmap frame;

   @Test
   public void play() throws Exception
   {
      String locale=System.getProperty("locale","");
      if(!locale.isEmpty()) RuntimeEnvironment.setQualifiers("+"+locale);
      // An hour long, so that no looping track ends within a run (ShadowMediaPlayer doubles its
      // end events at each loop).
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000,0));
      start();
      try
      {
         for(String step:System.getProperty("steps","").split("[;\n]"))
         {
            String[] a=step.trim().split("\\s+");
            int[] n=new int[Math.max(a.length,6)];
            for(int i=1;i<a.length && !a[0].equals("shot");i++) n[i]=Integer.parseInt(a[i]);
            if(a[0].isEmpty()) continue;
            if(finished && !a[0].equals("restart"))
            {
               System.out.println(step.trim()+" -> refused: Main has finished, only restart launches the app again");
               continue;
            }
            switch(a[0])
            {
               case "wait": run(n[1]); break;
               case "tap": touch(0,n[1],n[2]); run(50); touch(1,n[1],n[2]); run(32); break;
               case "hold": touch(0,n[1],n[2]); run(n[3]); touch(1,n[1],n[2]); run(32); break;
               case "swipe":
                  touch(0,n[1],n[2]);
                  for(int i=1;i<=8;i++)
                  {
                     run(16);
                     touch(2,n[1]+(n[3]-n[1])*i/8,n[2]+(n[4]-n[2])*i/8);
                  }
                  run(16+n[5]); touch(1,n[3],n[4]); run(32); break;
               case "back": key(KeyEvent.ACTION_DOWN); key(KeyEvent.ACTION_UP); run(32); break;
               case "leave": toBackground(); break;
               case "return": controller.restart().resume(); visible=resumed=true; run(32); break;
               case "restart":
                  if(!finished)
                  {
                     toBackground();
                     controller.destroy();
                  }
                  start();
                  break;
               case "offline":
               case "online":
                  ConnectivityManager net=(ConnectivityManager)main.getSystemService(Context.CONNECTIVITY_SERVICE);
                  if(network==null) network=net.getActiveNetworkInfo();
                  shadowOf(net).setActiveNetworkInfo(a[0].equals("offline")?null:network);
                  run(32); break;
               case "shot": shot(a[1]); break;
               default: throw new IllegalArgumentException("unknown step: "+step);
            }
            report(step.trim());
            if(main.isFinishing())
            {
               // As Android does once an activity finishes.
               System.out.println("Main finished");
               controller.close();
               finished=true;
            }
         }
      }
      finally
      {
         if(!finished) controller.close();
      }
   }

   void start() throws Exception
   {
      controller=Robolectric.buildActivity(Main.class).setup();
      main=controller.get();
      visible=resumed=true;
      finished=false;
      clock=System.currentTimeMillis();
      run(0);
   }

   /**
    * As the phone does when another app comes in: onPause, then the window stays on screen and
    * keeps drawing for about 200 ms, then onStop.
    */
   void toBackground() throws Exception
   {
      if(resumed)
      {
         controller.userLeaving().pause();
         resumed=false;
         run(200);
         controller.stop();
         visible=false;
      }
   }

   // The step's line, then a line for each activity that Main started in the step.
   void report(String step)
   {
      LevelState s=main.gameState;
      SoundManager m=main.sound;
      System.out.println(step+" -> "+(s==null?"no gameState":"pathBudget="+s.pathBudget+" levelStatus="+s.levelStatus+" mode="+s.mode)
         +(m==null?"":" music="+(m.musicPlaying?m.currentMusic:"off")+(m.musicDucked?" ducked":""))+(main.released?" released":""));
      for(Intent i;(i=shadowOf(main).getNextStartedActivity())!=null;)
      {
         Intent inner=i.getParcelableExtra(Intent.EXTRA_INTENT);
         System.out.println("   started "+i.getAction()+(inner==null?" "+i.getDataString():" of "+inner.getAction()+" \""+inner.getStringExtra(Intent.EXTRA_TEXT)+"\""));
      }
   }

   /**
    * For ms of real time: every 16 ms, runs what is due on the main looper (its clock follows the
    * real one) and, as the display does, redraws the window when something in it was invalidated,
    * so NumberView.onDraw runs only after the game's postInvalidate. Nothing is drawn while the
    * activity is in the background.
    */
   void run(int ms) throws Exception
   {
      long end=System.currentTimeMillis()+ms;
      nextFrame=Math.max(nextFrame,System.currentTimeMillis());
      do
      {
         long now=System.currentTimeMillis();
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now-clock));
         clock=now;
         View decor=main.getWindow().getDecorView();
         if(visible && !main.isFinishing() && (frame==null || decor.isDirty()))
         {
            if(frame==null) frame=Bitmap.createBitmap(decor.getWidth(),decor.getHeight(),Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xff000000);
            decor.draw(new Canvas(frame));
         }
         do nextFrame+=16; while(nextFrame<System.currentTimeMillis());
         Thread.sleep(Math.max(0,Math.min(nextFrame,end)-System.currentTimeMillis()));
      }
      while(System.currentTimeMillis()<end && !main.isFinishing());
   }

   void touch(int action,int x,int y)
   {
      long t=SystemClock.uptimeMillis();
      if(action==MotionEvent.ACTION_DOWN) downTime=t;
      MotionEvent e=MotionEvent.obtain(downTime,t,action,x,y,0);
      e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
      main.dispatchTouchEvent(e);
      e.recycle();
   }

   void key(int action)
   {
      long t=SystemClock.uptimeMillis();
      main.dispatchKeyEvent(new KeyEvent(t,t,action,KeyEvent.KEYCODE_BACK,0));
   }

   // The last frame the display showed, ads strip included.
   void shot(String name) throws Exception
   {
      File f=new File("target/screens/"+name+".png");
      f.getParentFile().mkdirs();
      try(FileOutputStream out=new FileOutputStream(f))
      {
         frame.compress(Bitmap.CompressFormat.PNG,100,out);
      }
   }
}
