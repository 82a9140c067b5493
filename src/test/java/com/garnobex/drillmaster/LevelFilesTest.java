/*
 * Loads each level of the three groups through Main's loader and checks it against the raw asset.
 * theOnly decodes the asset's run-length grid by itself to find its one start cell and one exit
 * cell. loadLevel must then place the player and the exit at those cells scaled by 600, keep the
 * grid within 256 by 32, and allow a preview to be built.
 */
package com.garnobex.drillmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every level that level select offers ships as an asset that loadLevel reads, with one start and one exit. */
@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest
{
   @Test
   public void everyOfferedLevelLoadsWithAStartAndAnExitInsideTheGrid() throws Exception
   {
      Main main=Robolectric.buildActivity(Main.class).create().get();
      LevelState state=main.gameState;
      // The activity is only created, not started, so the bitmaps are loaded here before any level
      // or preview is built.
      main.loader.loadBitmaps(main);
      int[] counts={state.trainingLevelCount,state.basicLevelCount,state.proLevelCount};
      assertArrayEquals(new int[]{4,15,20},counts);
      for(int group=0;group<3;group++)
      {
         for(int level=1;level<=counts[group];level++)
         {
            String name=GameResources.levelPaths[group]+level+".lvl";
            // Both cells are found in the raw file before loadLevel reads it, so these
            // expectations do not depend on the loader.
            int[] start=theOnly(main,name,0x18);
            int[] exit=theOnly(main,name,0x20);
            main.loader.loadLevel(main,level,group);
            assertTrue(name,state.gridWidth>0 && state.gridWidth<=256 && state.gridHeight>0 && state.gridHeight<=32);
            // A cell at (3,2) is expected as a position of (1800,1200).
            assertArrayEquals(name+" start",new int[]{start[0]*600,start[1]*600},new int[]{(int)state.player.posX,(int)state.player.posY});
            assertArrayEquals(name+" exit",new int[]{exit[0]*600,exit[1]*600},new int[]{state.items.exitX,(int)state.items.exitY});
            assertNotNull(name+" preview",main.loader.createLevelPreview(main,main.gameView,level,group));
         }
      }
   }

   /** The cell holding code, decoding the run-length grid as loadLevel does; it must occur once. */
   private static int[] theOnly(Main main,String name,int code) throws Exception
   {
      try(InputStream in=main.getAssets().open(name))
      {
         int width=in.read(),height=in.read(),remaining=0,recent=0,found=0;
         int[] at=null;
         for(int y=0;y<height;y++)
         {
            for(int x=0;x<width;x++)
            {
               int cell=0;
               if(remaining>0)
               {
                  cell=recent;
                  remaining--;
               }
               // A byte is read whenever fewer than two copies remain, so the byte after a literal
               // is read at the next cell and may replace the copy; a count byte 48+k gives k+1
               // copies in all, so bytes 5,49,7 decode to 5,5,5,7.
               if(remaining<2)
               {
                  int read=in.read();
                  assertTrue(name+" ends inside the grid",read>=0);
                  if(read<48)
                  {
                     recent=read;
                     cell=read;
                     remaining=1;
                  }
                  else
                     remaining=read-48+2;
               }
               if(cell==code)
               {
                  found++;
                  at=new int[]{x,y};
               }
            }
         }
         assertEquals(name+" holds code "+code+" once",1,found);
         return at;
      }
   }
}
