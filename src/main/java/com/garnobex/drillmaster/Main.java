/*
 * Runs the game as a full-screen activity. onCreate builds the touch state, view, ads, sound,
 * level state, resources and purchase manager, then loads saved settings and progress. onResume
 * starts a Timer that runs GameLoopTask every 16 ms. Touch events are scaled to game units and
 * staged in TouchState, and back and menu keys become flags there. Purchase results under request
 * code 1001 are parsed and recorded; items other than the first pack are consumed. onDestroy
 * cancels the timer, destroys the banner and unbinds billing.
 */
package com.garnobex.drillmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garnobex.drillmaster.ads.AdManager;
import com.garnobex.drillmaster.game.PurchaseManager;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity
{
   private Timer frameTimer;
   public NumberView gameView;
   Context context;
   GameResources loader;
   public boolean hardwareAccelerated;
   LevelState gameState;
   TouchState touchState;
   SoundManager sound;
   public PurchaseManager billing;
   public AdManager adManager;
   GameTicker ticker;
   boolean running;
   boolean paused;
   boolean released;
   long startTime;
   long lastTime;

   private void handleTouch(MotionEvent event)
   {
      if(this.touchState!=null && this.gameView!=null)
      {
         // Pixels become game units as pixel*60/tileSize; with tileSize 30, a touch at x 150
         // becomes 300.
         int coordX=(int)(event.getX()*60.0f/this.gameState.tileSize);
         int coordY=(int)(event.getY()*60.0f/this.gameState.tileSize);
         // A move is staged only when ready, which TouchState.update sets at its end, so at most
         // one move is staged between updates. Up and down events are not gated this way.
         if(event.getAction()==MotionEvent.ACTION_MOVE && this.touchState.ready)
         {
            this.touchState.pendingState=3;
            this.touchState.dragDeltaX=coordX-this.touchState.touchX;
            this.touchState.dragDeltaY=coordY-this.touchState.touchY;
            this.touchState.touchX=coordX;
            this.touchState.touchY=coordY;
            this.touchState.ready=false;
         }

         if(event.getAction()==MotionEvent.ACTION_UP)
         {
            this.touchState.pendingState=1;
            this.touchState.dragDeltaX=coordX-this.touchState.touchX;
            this.touchState.dragDeltaY=coordY-this.touchState.touchY;
            this.touchState.touchX=coordX;
            this.touchState.touchY=coordY;
            this.touchState.ready=false;
         }

         if(event.getAction()==MotionEvent.ACTION_DOWN)
         {
            // The press point is stored in downX and downY; TouchState measures tap distance from
            // there.
            this.touchState.pendingState=2;
            this.touchState.touchX=coordX;
            this.touchState.touchY=coordY;
            this.touchState.downX=coordX;
            this.touchState.downY=coordY;
            this.touchState.dragDeltaX=0;
            this.touchState.dragDeltaY=0;
            this.touchState.ready=false;
         }

      }
   }

   private void restart()
   {
      this.startLoop();
   }

   public void startLoop()
   {
      this.paused=false;
      if(this.gameState.pathBudget==101)
      {
         this.finish();
      }
      else
      {
         this.adManager.resumeBanner(this);
         this.touchState.reset();
         this.gameView.needsRedraw=true;
         this.running=false;
         // Example: 100, 1 and -1 all become -1; any other value, such as 5, becomes -2.
         if(this.gameState.pathBudget!=100 && this.gameState.pathBudget!=1 && this.gameState.pathBudget!=-1)
         {
            this.gameState.pathBudget=-2;
         }
         else
         {
            this.gameState.pathBudget=-1;
         }

         this.startTime=System.currentTimeMillis();
         this.released=false;
         // Fixed-delay schedule: each run starts 16 ms after the previous run started, about 60
         // per second. Each call adds another task to the same Timer.
         this.frameTimer.schedule(new GameLoopTask(this),0L,16L);
      }
   }

   public void pause()
   {
      this.sound.stopMusic();
      this.paused=true;
      this.adManager.pauseBanner();
   }

   public void exit()
   {
      this.finish();
   }

   @Override
   protected void onActivityResult(int requestCode,int resultCode,Intent data)
   {
      // 1001 is the request code BillingManager.buy passes. The billing check ignores results that
      // arrive after onDestroy has cleared it.
      if(requestCode==1001 && this.gameState.resources.billing!=null)
      {
         this.gameState.resources.hidden=false;
         if(data!=null)
         {
            String responseStr=data.getStringExtra("INAPP_PURCHASE_DATA");
            // -1 is Activity.RESULT_OK; a cancelled or failed flow records nothing.
            if(responseStr!=null && resultCode==-1)
            {
               try
               {
                  JSONObject responseObj=new JSONObject(responseStr);
                  String boughtItem=responseObj.getString("productId");

                  // Consumed items can be bought again. The first pack is not consumed, so it
                  // stays owned and appears in later owned-items queries.
                  if(!this.gameState.resources.isFirstPack(boughtItem))
                  {
                     // Reads token, falls back to purchaseToken, and uses an empty string if
                     // neither is present.
                     String purchaseToken=responseObj.optString("token",responseObj.optString("purchaseToken"));
                     this.gameState.resources.billing.consumeAsync(purchaseToken);
                  }
                  
                  // Recorded at once; the consume runs on its own thread and is not waited for.
                  this.gameState.resources.billing.recordPurchase(boughtItem);
               }
               catch(JSONException jsonError)
               {
                  // malformed response, ignore
               }
            }
         }

      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      // Hardware acceleration is requested only on API 14 and later.
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      {
         this.hardwareAccelerated=true;
      }
      else
      {
         this.hardwareAccelerated=false;
      }

      if(this.hardwareAccelerated)
      {
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      }

      this.paused=false;
      this.context=this;

      try
      {
         // setPriority can throw a SecurityException; the game then keeps the default priority.
         Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
      }
      catch(Exception e)
      {
         ;
      }

      // bindState needs gameState and touchState, and PurchaseManager needs gameState and loader,
      // so each object is built before the one that uses it.
      this.touchState=new TouchState();
      this.gameView=new NumberView(this,this.hardwareAccelerated);
      this.adManager=new AdManager(this.context);
      this.ticker=new GameTicker();
      this.sound=new SoundManager(this);
      this.gameState=new LevelState(this,this.sound,this.gameView,this.adManager,this.billing);
      this.loader=new GameResources(this.gameView,this.gameState);
      this.gameView.bindState(this.gameState,this.touchState);
      this.gameState.resources=new PurchaseManager(this,this.gameState,this.loader);
      this.setContentView(this.adManager.buildContentView(this.context,this.gameView,this.gameState));
      this.loader.loadSettings(this.context);
      this.loader.loadProgress(this.context);
      this.gameState.detectLanguage(this.context);
      // startLoop schedules on this Timer; onResume always follows onCreate, so the Timer exists
      // by then.
      this.frameTimer=new Timer();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      this.frameTimer.cancel();
      if(this.adManager!=null)
      {
         this.adManager.destroyBanner();
      }

      // Clearing billing makes onActivityResult ignore any later purchase result.
      if(this.gameState!=null && this.gameState.resources!=null && this.gameState.resources.billing!=null)
      {
         this.gameState.resources.billing.unbind();
         this.gameState.resources.billing=null;
      }

      // References are dropped only when released is true; startLoop sets it to false.
      if(this.released)
      {
         this.gameView=null;
         this.ticker=null;
         this.touchState=null;
         this.sound=null;
         this.gameState=null;
         this.loader=null;
      }

   }

   @Override
   public boolean onKeyDown(int keyCode,KeyEvent event)
   {
      // Back and menu key-downs are consumed so the system's default handling, such as finishing
      // on back, does not run. These keys are handled in onKeyUp.
      return keyCode!=KeyEvent.KEYCODE_BACK && keyCode!=KeyEvent.KEYCODE_MENU?super.onKeyDown(keyCode,event):true;
   }

   @Override
   public boolean onKeyUp(int keyCode,KeyEvent event)
   {
      // touchState is null once onDestroy has dropped references; keys then go to the default
      // handling.
      if(this.touchState==null)
      {
         return super.onKeyUp(keyCode,event);
      }
      if(keyCode==KeyEvent.KEYCODE_BACK)
      {
         // TouchState.update moves this into prevBackPressed for one update and then clears it.
         this.touchState.backPressed=true;
         return true;
      }
      if(keyCode==KeyEvent.KEYCODE_MENU)
      {
         this.touchState.menuPressed=true;
         return true;
      }
      return super.onKeyUp(keyCode,event);
   }

   @Override
   public void onPause()
   {
      super.onPause();
      this.pause();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      if(this.gameState!=null && this.gameState.inventory!=null)
      {
         this.gameState.inventory.resumedAt=System.currentTimeMillis();
      }
      // The volume keys then adjust the music stream.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      this.restart();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      super.onTouchEvent(event);
      this.handleTouch(event);
      return false;
   }
}
