/*
 * Holds touch and key input between Main's event handlers and the game update. The handler writes
 * the staged fields (touchX, touchY, downX, downY, dragDeltaX, dragDeltaY, pendingState) and
 * clears ready. Each update call copies them into the frame fields, keeps four updates of position
 * and state history, and works out tap status, drag deltas, a hold tick, one-update key flags and
 * a swipe direction under one of two control schemes. It then sets ready again.
 */
package com.garnobex.drillmaster;

// state: 0 idle, 1 released, 2 pressed, 3 held
public class TouchState
{
   public int posX;
   public int posY;
   public int lastDragX;
   public int lastDragY;
   public int deltaX;
   public int deltaY;
   public int prevDownX;
   public int prevDownY;
   public int state;
   public boolean ready;
   public int pendingState;
   public int touchX;
   public int touchY;
   public int dragDeltaX;
   public int dragDeltaY;
   public int swipeX;
   public int swipeY;
   /**
    * Positions from one to four updates ago; histX1 and histY1 are the newest.
    */
   public int histX1;
   public int histX2;
   public int histX3;
   public int histX4;
   public int histY1;
   public int histY2;
   public int downX;
   public int downY;
   private float swipeAnchorX;
   private float swipeAnchorY;
   public boolean tapping;
   public boolean tappingX;
   public boolean tappingY;
   public boolean tick;
   public boolean prevBackPressed;
   public boolean prevMenuPressed;
   public boolean backPressed;
   public boolean menuPressed;
   /**
    * States from one to four updates ago; prevState1 is the newest.
    */
   public int prevState1;
   public int prevState2;
   public int prevState3;
   public int prevState4;
   public int histY3;
   public int histY4;
   public float holdTimer;
   public int swipeDirection;
   public boolean tapped;
   public boolean tapAllowed;
   public int swipeBaseX;
   public int swipeBaseY;

   public TouchState()
   {
      this.reset();
   }

   public void reset()
   {
      // ready starts true so the first move event is accepted.
      this.ready=true;
      this.state=0;
      this.posX=0;
      this.posY=0;
      this.lastDragX=0;
      this.lastDragY=0;
      this.deltaX=0;
      this.deltaY=0;
      this.pendingState=0;
      this.touchX=0;
      this.touchY=0;
      this.dragDeltaX=0;
      this.dragDeltaY=0;
      this.swipeX=0;
      this.swipeY=0;
      this.histX1=0;
      this.histX2=0;
      this.histX3=0;
      this.histX4=0;
      this.histY1=0;
      this.histY2=0;
      this.downX=0;
      this.downY=0;
      this.tapping=false;
      this.tappingX=false;
      this.tappingY=false;
      this.tick=false;
      this.prevBackPressed=false;
      this.prevMenuPressed=false;
      this.backPressed=false;
      this.menuPressed=false;
      this.prevState1=0;
      this.prevState2=0;
      this.prevState3=0;
      this.prevState4=0;
      this.histY3=0;
      this.histY4=0;
      this.holdTimer=0.0f;
      this.swipeDirection=0;
      this.tapAllowed=true;
      this.swipeBaseX=0;
      this.swipeBaseY=0;
      this.swipeAnchorX=0.0f;
      this.swipeAnchorY=0.0f;
   }

   public void update(float deltaTime,LevelState gameState)
   {
      // History shifts before posX is overwritten, so histX1 holds the previous update's position.
      this.histX4=this.histX3;
      this.histX3=this.histX2;
      this.histX2=this.histX1;
      this.histX1=this.posX;
      this.histY4=this.histY3;
      this.histY3=this.histY2;
      this.histY2=this.histY1;
      this.histY1=this.posY;
      this.posX=this.touchX;
      this.posY=this.touchY;
      // The press point that tap distance and deltaX are measured from.
      this.prevDownX=this.downX;
      this.prevDownY=this.downY;
      this.lastDragX=this.dragDeltaX;
      this.lastDragY=this.dragDeltaY;
      this.prevState4=this.prevState3;
      this.prevState3=this.prevState2;
      this.prevState2=this.prevState1;
      this.prevState1=this.state;
      // The branches below advance the staged value: a press (2) becomes held (3) and a release
      // (1) becomes idle (0) on the next update, unless the handler stages another event first.
      this.state=this.pendingState;
      if(this.state==2)
      {
         this.tapping=true;
         this.tappingX=true;
         this.tappingY=true;
      }

      if(this.state==1)
      {
         this.pendingState=0;
      }
      else if(this.state==2)
      {
         this.pendingState=3;
      }

      if(this.tapping)
      {
         int dx=this.posX-this.prevDownX;
         int dy=this.posY-this.prevDownY;
         // Moving 250 or more units from the press point ends the tap until the next press;
         // tappingX and tappingY check each axis on its own. Example: press at 1000,1000 and now
         // at 1300,1000: tapping and tappingX end, tappingY stays true.
         if(Math.abs(dx)>=250 || Math.abs(dy)>=250)
         {
            this.tapping=false;
         }
      }

      if(this.tappingX && Math.abs(this.posX-this.prevDownX)>=250)
      {
         this.tappingX=false;
      }

      if(this.tappingY && Math.abs(this.posY-this.prevDownY)>=250)
      {
         this.tappingY=false;
      }

      // A tap is a release while still within 250 units of the press point on both axes.
      this.tapped=this.tapping && this.state==1;
      // While tapping, deltaX is the offset from the press point; after that it is the handler's
      // last drag delta.
      if(this.tapping)
      {
         this.deltaX=this.posX-this.prevDownX;
         this.deltaY=this.posY-this.prevDownY;
      }
      else
      {
         this.deltaX=this.lastDragX;
         this.deltaY=this.lastDragY;
      }

      // Cleared after copying, so an update with no new move event reports no drag.
      this.dragDeltaX=0;
      this.dragDeltaY=0;
      // holdTimer grows while pressed or held and resets otherwise. tick is true for one update
      // each time it reaches 6, for example every sixth update at deltaTime 1.
      if(this.state>=2)
      {
         this.holdTimer+=deltaTime;
      }
      else
      {
         this.holdTimer=0.0f;
      }

      this.tick=false;
      if(this.holdTimer>=6.0f)
      {
         this.holdTimer=0.0f;
         this.tick=true;
      }

      // Key-ups flagged by Main.onKeyUp show in prevBackPressed and prevMenuPressed for exactly
      // one update.
      this.prevBackPressed=this.backPressed;
      this.prevMenuPressed=this.menuPressed;
      this.backPressed=false;
      this.menuPressed=false;
      if(this.state==2)
      {
         this.swipeAnchorX=(float)this.posX;
         this.swipeAnchorY=(float)this.posY;
      }

      // Scheme 1: each 300-unit move from the anchor along the dominant axis sets a direction: 1
      // right, -1 left, 2 down, -2 up. Dominance is judged against the position two updates ago.
      // The anchor then moves, so a long drag can fire again. Example: anchor x 500 and mostly
      // sideways motion to posX 850 gives 1 and re-anchors at 850.
      if(gameState.controls==1)
      {
         if(this.state==3)
         {
            float dx=Math.abs(this.posX-this.histX2);
            float dy=Math.abs(this.posY-this.histY2);
            if((float)this.posX>this.swipeAnchorX+300.0f && dx>dy)
            {
               this.swipeDirection=1;
               this.swipeAnchorX=(float)this.posX;
               this.swipeAnchorY=(float)this.posY;
            }
            else if((float)this.posX<this.swipeAnchorX-300.0f && dx>dy)
            {
               this.swipeDirection=-1;
               this.swipeAnchorX=(float)this.posX;
               this.swipeAnchorY=(float)this.posY;
            }
            else if((float)this.posY>this.swipeAnchorY+300.0f && dy>dx)
            {
               this.swipeDirection=2;
               this.swipeAnchorX=(float)this.posX;
               this.swipeAnchorY=(float)this.posY;
            }
            else if((float)this.posY<this.swipeAnchorY-300.0f && dy>dx)
            {
               this.swipeDirection=-2;
               this.swipeAnchorX=(float)this.posX;
               this.swipeAnchorY=(float)this.posY;
            }
         }

         // The direction stays set while held and clears on release.
         if(this.state==1)
         {
            this.swipeDirection=0;
         }
      }
      else
      {
         // Other schemes measure the offset from swipeBaseX and swipeBaseY rather than from the
         // anchor.
         int swipeDx=this.posX-this.swipeBaseX;
         int swipeDy=this.posY-this.swipeBaseY;
         int absSwipeDx=Math.abs(swipeDx);
         int absSwipeDy=Math.abs(swipeDy);
         if(this.state>=2)
         {
            // The direction is updated when one is already set, on the press itself, or when the
            // offset is at least 200 on some axis and at most 1010 on both.
            if(this.swipeDirection!=0 || this.state==2 || (absSwipeDx>=200 || absSwipeDy>=200) && absSwipeDx<=1010 && absSwipeDy<=1010)
            {
               // Picks the 45-degree sector the offset lies in; for example dx 400, dy 100 gives
               // 1. Exact diagonals match no branch and keep the old value.
               if(-swipeDx<swipeDy && swipeDy<swipeDx && swipeDx>0)
               {
                  this.swipeDirection=1;
               }
               else if(swipeDx<swipeDy && swipeDy<-swipeDx && swipeDx<0)
               {
                  this.swipeDirection=-1;
               }
               else if(swipeDy<swipeDx && swipeDx<-swipeDy && swipeDy<0)
               {
                  this.swipeDirection=-2;
               }
               else if(-swipeDy<swipeDx && swipeDx<swipeDy && swipeDy>0)
               {
                  this.swipeDirection=2;
               }

               // On the press, an offset of 1010 or more on either axis, or under 200 on both,
               // clears the direction.
               if(this.state==2 && (absSwipeDy>=1010 || absSwipeDx>=1010 || absSwipeDx<200 && absSwipeDy<200))
               {
                  this.swipeDirection=0;
               }
            }
         }
         else
         {
            this.swipeDirection=0;
         }

         this.tapAllowed=true;
         // Taps are blocked in a narrow band: the offset is at least 200 on some axis, with one
         // axis at most 330 and the other at most 1010. Example: dx 250, dy 50 gives false; dx
         // 400, dy 400 gives true.
         if((absSwipeDx<=330 && absSwipeDy<=1010 || absSwipeDx<=1010 && absSwipeDy<=330) && (absSwipeDx>=200 || absSwipeDy>=200))
         {
            this.tapAllowed=false;
         }
      }

      // Lets Main's handler stage the next move event.
      this.ready=true;
   }
}
