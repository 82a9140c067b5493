/*
 * Registers the tap regions for one of several overlay button layouts and reports the button that
 * was released on. While a cooldown started by schedule is running, each spawn call only counts it
 * down by gameState.timeScale and returns 0. After that, each call marks the spawner active,
 * appends the layout's regions to the shared HitRegions and hit-tests the current touch, returning
 * the button id or 0.
 */
package com.garnobex.drillmaster;

import android.content.Context;

public class ButtonSpawner
{
   public boolean active;
   public int overlayType;
   public int pendingX;
   public int pendingY;
   public float cooldown;

   public ButtonSpawner()
   {
      active=false;
      cooldown=0.0f;
   }

   private int spawnButtons(int overlayType,LevelState gameState,Context context,TouchState touch,SoundManager sound,GameResources loader)
   {
      // With cooldown 10 and timeScale 1, the next ten calls return 0 without adding any region.
      if(this.cooldown>0.0f)
      {
         this.cooldown-=gameState.timeScale;
         return 0;
      }

      this.active=true;
      this.overlayType=overlayType;
      // Regions are appended, not replaced, so the caller must reset this HitRegions between
      // calls; it holds MAX_REGIONS entries.
      HitRegions regions=gameState.regions;
      int buttonId=0;
      int cx=gameState.viewWidth/2;
      int cy=gameState.viewHeight/2;
      // Example with viewWidth 1920: baseX is 1280+200=1480, so layout 0 centres its three
      // 900-by-900 boxes at x 2430, 1230 and 30.
      int baseX=gameState.viewWidth*2/3+200;
      if(overlayType==0)
      {
         regions.addRegion(103,baseX+950,cy+1200,450,450);
         regions.addRegion(102,baseX-250,cy+1200,450,450);
         regions.addRegion(101,baseX-1450,cy+1200,450,450);
         buttonId=regions.hitTest(touch);
      }
      else if(overlayType==1)
      {
         regions.addRegion(103,baseX-250,cy+700,450,450);
         buttonId=regions.hitTest(touch);
      }
      else if(overlayType==2)
      {
         regions.addRegion(103,baseX+950,cy+700,450,450);
         regions.addRegion(102,baseX-1450,cy+700,450,450);
         buttonId=regions.hitTest(touch);
      }
      else if(overlayType==3)
      {
         regions.addRegion(104,baseX-950,cy-150,450,450);
         regions.addRegion(107,baseX+400,cy-150,450,450);
         regions.addRegion(102,baseX-950,cy+1150,450,450);
         regions.addRegion(103,baseX+400,cy+1150,450,450);
         buttonId=regions.hitTest(touch);
      }
      else if(overlayType==4 || overlayType==5)
      {
         // Layouts 4 and 5 share one button centred horizontally.
         regions.addRegion(105,cx,cy+1450,450,450);
         buttonId=regions.hitTest(touch);
      }

      if(buttonId!=0)
      {
         return buttonId;
      }

      return 0;
   }

   public int spawn(int overlayType,LevelState gameState,Context context,TouchState touch,SoundManager sound,GameResources loader)
   {
      return this.spawnButtons(overlayType,gameState,context,touch,sound,loader);
   }

   public void clearCooldown()
   {
      this.cooldown=0.0f;
   }

   public void schedule(int x,int y)
   {
      this.pendingX=x;
      this.pendingY=y;
      this.cooldown=10.0f;
   }

   public void deactivate()
   {
      this.active=false;
   }
}
