package com.garnobex.drillmaster;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: Main on a stand-in phone (1280x720 px at 320 dpi, landscape, real pixels),
 * driven by the steps in -Dsteps, separated by ';' or newlines: wait MS, tap X Y, hold X Y MS,
 * swipe X1 Y1 X2 Y2 (screen pixels), back, leave, return, restart, shot NAME
 * (target/screens/NAME.png). Prints pathBudget, levelStatus and mode after each step.
 * Not part of the plain test run: mvn -q test -Dtest=Play -Dsteps="wait 1500; shot logo"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="w640dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
   ActivityController<Main> controller;
   Main main;
   boolean visible;
   long clock,nextFrame,downTime;
   Bitmap frame;

   @Test
   public void play() throws Exception
   {
      start();
      try
      {
         for(String step:System.getProperty("steps","").split("[;\n]"))
         {
            String[] a=step.trim().split("\\s+");
            int[] n=new int[a.length];
            for(int i=1;i<a.length && !a[0].equals("shot");i++) n[i]=Integer.parseInt(a[i]);
            switch(a[0])
            {
               case "": continue;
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
                  run(16); touch(1,n[3],n[4]); run(32); break;
               case "back": key(KeyEvent.ACTION_DOWN); key(KeyEvent.ACTION_UP); run(32); break;
               case "leave": controller.userLeaving().pause().stop(); visible=false; run(0); break;
               case "return": controller.restart().resume(); visible=true; run(32); break;
               case "restart": controller.close(); start(); break;
               case "shot": shot(a[1]); break;
               default: throw new IllegalArgumentException("unknown step: "+step);
            }
            LevelState s=main.gameState;
            System.out.println(step.trim()+" -> "+(s==null?"no gameState":"pathBudget="+s.pathBudget+" levelStatus="+s.levelStatus+" mode="+s.mode));
            if(main.isFinishing())
            {
               System.out.println("Main finished");
               break;
            }
         }
      }
      finally
      {
         controller.close();
      }
   }

   void start() throws Exception
   {
      controller=Robolectric.buildActivity(Main.class).setup();
      main=controller.get();
      visible=true;
      clock=System.currentTimeMillis();
      run(0);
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
