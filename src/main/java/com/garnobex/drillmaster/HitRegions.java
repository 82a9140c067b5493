/*
 * Holds up to MAX_REGIONS rectangular tap targets with ids, filled by addRegion and emptied by
 * reset, and checks TouchState input against them. hitTest reports a region only when the press
 * and the release land on the same id. It keeps the pressed id across calls and resets.
 */
package com.garnobex.drillmaster;

import android.graphics.Rect;

public class HitRegions
{
   public static int MAX_REGIONS=32;
   public int count;
   public int currentId;
   public Rect[] bounds=new Rect[MAX_REGIONS];
   public int[] xs=new int[MAX_REGIONS];
   public int[] ys=new int[MAX_REGIONS];
   public int[] ids=new int[MAX_REGIONS];
   public int pressedId;

   public HitRegions()
   {
      this.pressedId=0;
      this.reset();
   }

   // returns the id of a region only when the release happens on the region that was pressed
   public int hitTest(TouchState touch)
   {
      this.currentId=0;
      // A new press forgets the old pressed id, so only a press that lands inside a region below
      // records one.
      if(touch.state==2)
      {
         this.pressedId=0;
      }

      int result=0;
      for(int i=0;i<this.count;++i)
      {
         if(this.bounds[i].contains(touch.posX,touch.posY))
         {
            if(touch.state!=0)
            {
               if(touch.state==2)
               {
                  this.pressedId=this.ids[i];
               }
               this.currentId=this.ids[i];
            }

            // Example: press on 102, then drag and release on 103. currentId becomes 103, which
            // differs from pressedId 102, so 0 is returned.
            if(touch.state==1 && this.currentId==this.pressedId)
            {
               result=this.ids[i];
               break;
            }
         }
      }

      return result;
   }

   public void reset()
   {
      this.count=0;
      this.currentId=0;
   }

   /**
    * cx and cy give the centre, hw and hh the half-extents. Only MAX_REGIONS adds fit between
    * resets; one more throws ArrayIndexOutOfBoundsException.
    */
   public void addRegion(int id,int cx,int cy,int hw,int hh)
   {
      this.xs[this.count]=cx;
      this.ys[this.count]=cy;
      this.ids[this.count]=id;
      this.bounds[this.count]=new Rect(cx-hw,cy-hh,cx+hw,cy+hh);
      ++this.count;
   }

   public void addDefaultRegion(LevelState gameState)
   {
      // A 690-by-650 box centred 300 units left of the right edge and 280 below the top.
      this.addRegion(1,gameState.viewWidth-300,280,345,325);
   }
}
