/*
 * Drives the shop, the free nut offers, the paid packs, more games and the ads strip through Phone
 * and MenuTest's helpers, checking screens by levelStatus and the nuts and improvements in the
 * inventory. market() binds Market as the store's billing service, so purchases never complete on
 * their own; the tests hand the completed result to Main.onActivityResult themselves, built by
 * bought().
 */
package com.garnobex.drillmaster;

import static com.garnobex.drillmaster.MenuTest.app;
import static com.garnobex.drillmaster.MenuTest.go;
import static com.garnobex.drillmaster.MenuTest.prefs;
import static com.garnobex.drillmaster.MenuTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.garnobex.drillmaster.ads.AdManager;
import com.garnobex.drillmaster.ads.MoreGamesManager;
import com.garnobex.drillmaster.game.EffectTimers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Shop, free and paid nuts, more games and the ads strip, driven through Main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="w1280dp-h720dp-land-mdpi")
public class ShopTest
{
   /**
    * Prefix of every product id; the tests append a suffix such as 1first or 2.
    */
   static final String PACK="com.garnobex.drillmaster.goldpack";

   /** The store's billing service: records buy and consume requests and answers them unpaid. */
   static class Market extends IInAppBillingService.Stub
   {
      /**
       * Buy and consume requests in arrival order; the list is copy-on-write because the paid-pack
       * test polls it with sleeps while the consume request is still to come.
       */
      final List<String> asked=new CopyOnWriteArrayList<>();
      final ArrayList<String> owned=new ArrayList<>();

      public Bundle getBuyIntent(int api,String app,String sku,String type,String payload)
      {
         asked.add(sku);
         // An empty answer carries no purchase screen, so nothing is paid until a test calls
         // onActivityResult itself.
         return new Bundle();
      }

      public Bundle getPurchases(int api,String app,String type,String token)
      {
         Bundle answer=new Bundle();
         answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",owned);
         return answer;
      }

      public int consumePurchase(int api,String app,String token)
      {
         asked.add("consume "+token);
         return 0;
      }
   }

   static Market market()
   {
      Market market=new Market();
      // Call this before building a Phone, so that Main's bind at launch reaches this stub.
      shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending","billing"),market);
      return market;
   }

   /** Launches and opens the shop from training 1's level info. */
   static Phone toShop()
   {
      Phone phone=new Phone().toMenu();
      go(phone,4);
      MenuTest.pickTraining(phone,1);
      assertEquals(110,go(phone,21));
      return phone;
   }

   /** Leaves the app and comes back to the same screen. */
   static void comeBack(Phone phone)
   {
      int status=phone.state().levelStatus;
      // The activity goes through pause and stop, runs a frame in the background, then restarts;
      // up to 20 frames are allowed for the old screen to come back.
      phone.controller.pause().stop();
      phone.tick(1);
      phone.controller.restart().resume();
      phone.tick(3).until(status,20);
   }

   static void offline()
   {
      shadowOf((ConnectivityManager)app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
   }

   static Intent bought(String product,String token)
   {
      return new Intent().putExtra("INAPP_PURCHASE_DATA","{\"productId\":\""+PACK+product+"\",\"purchaseToken\":\""+token+"\"}");
   }

   @Test
   public void shopSellsEachImprovementAtItsPrice() throws Exception
   {
      // Entry 11 is opened along with 1300 nuts, which the six prices in durations use up exactly,
      // since the saved count ends at 0.
      MenuTest.saveProgress(11);
      prefs().edit().putInt("nuts",1300).commit();
      Phone phone=toShop();
      EffectTimers inventory=phone.state().inventory;
      for(int slot=0;slot<6;slot++)
      {
         int nuts=inventory.nuts;
         assertEquals(110,go(phone,50+slot));
         assertEquals(nuts-EffectTimers.durations[slot],inventory.nuts);
         assertEquals(1,inventory.improvements[slot]);
      }
      EffectTimers saved=new Phone().state().inventory;
      assertEquals(0,saved.nuts);
      assertArrayEquals(new int[]{1,1,1,1,1,1},saved.improvements);
   }

   @Test
   public void tooFewNutsOrLockedDynamiteSellNothing()
   {
      prefs().edit().putInt("nuts",150).commit();
      Phone phone=toShop();
      // Pairs of region id, 0 for back, and the screen expected after it; whichever screen a press
      // opens, back leads to the shop again at 110 in the end.
      int[] steps={50,111,63,113,0,111,64,114,0,111,0,110,55,127,0,110};
      for(int i=0;i<steps.length;i+=2)
      {
         assertEquals("step "+i/2,steps[i+1],go(phone,steps[i]));
      }
      assertEquals(150,phone.state().inventory.nuts);
      assertArrayEquals(new int[6],phone.state().inventory.improvements);
   }

   @Test
   public void freeOffersPayOnceWhenThePlayerComesBack()
   {
      Phone phone=toShop();
      EffectTimers inventory=phone.state().inventory;
      // Screen 112 is shown while offers remain and 114 once all are taken, as the second launch
      // below checks.
      assertEquals("offers are left",112,go(phone,60));
      assertEquals(113,go(phone,63));
      go(phone,70);
      assertEquals(Intent.ACTION_VIEW,started(phone).getAction());
      // The reward waits for comeBack: leaving and resuming is what pays it.
      assertEquals("paid only on return",0,inventory.nuts);
      comeBack(phone);
      assertEquals(300,inventory.nuts);
      go(phone,71);
      // The share is wrapped: the started intent carries the ACTION_SEND intent as its
      // EXTRA_INTENT.
      Intent share=started(phone).getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND,share.getAction());
      comeBack(phone);
      assertEquals(600,inventory.nuts);
      assertEquals(106,go(phone,72));
      go(phone,90);
      assertEquals(Intent.ACTION_VIEW,started(phone).getAction());
      comeBack(phone);
      // The rewards so far are 300, 300 and 400, for a total of 1000.
      assertEquals(1000,inventory.nuts);
      assertEquals(113,go(phone,0));
      go(phone,70);
      go(phone,71);
      assertEquals(113,go(phone,72));
      // Each offer pays once; pressed again, none of them starts an activity.
      assertNull("taken offers do nothing",started(phone));
      Phone again=toShop();
      assertEquals(1000,again.state().inventory.nuts);
      assertEquals("no offer left",114,go(again,60));
   }

   @Test
   public void paidPacksAreGrantedByTheCompletedPurchaseAndRemoveTheAds() throws Exception
   {
      Market market=market();
      Phone phone=toShop();
      go(phone,60);
      assertEquals(114,go(phone,64));
      go(phone,80);
      // The request names 1first, but the result below reports 2first and 15000 nuts are granted,
      // so the grant follows the result's data, not the request.
      assertEquals(PACK+"1first",market.asked.get(0));
      assertFalse(phone.state().resources.hidden);
      assertEquals("unpaid",0,phone.state().inventory.nuts);
      phone.main.onActivityResult(1001,Activity.RESULT_OK,bought("2first","t2"));
      assertEquals(15000,phone.state().inventory.nuts);
      // The completed pack switches the ads off, and the next request then names the plain pack.
      assertFalse(phone.main.adManager.adsEnabled);
      go(phone,81);
      assertEquals("ads off: the consumable pack",PACK+"2",market.asked.get(1));
      phone.main.onActivityResult(1001,Activity.RESULT_OK,bought("1","t1"));
      assertEquals(20000,phone.state().inventory.nuts);
      // Polls for up to about a second, since the consume request arrives after onActivityResult
      // has returned.
      for(int i=0;i<100 && market.asked.size()<3;i++)
      {
         Thread.sleep(10);
      }
      assertEquals("only the plain pack is consumed","consume t1",market.asked.get(2));
      Phone again=new Phone().toMenu();
      assertEquals(20000,again.state().inventory.nuts);
      // A relaunch keeps the nuts and builds no ads strip at all.
      assertNull("no ads strip",again.main.adManager.adLinkLayout);
   }

   @Test
   public void invalidPurchaseResultsGrantNothing()
   {
      Phone phone=new Phone().toMenu();
      // A wrong request code, a cancelled result, no data and unreadable JSON must each grant
      // nothing.
      phone.main.onActivityResult(1002,Activity.RESULT_OK,bought("1first","t"));
      phone.main.onActivityResult(1001,Activity.RESULT_CANCELED,bought("1first","t"));
      phone.main.onActivityResult(1001,Activity.RESULT_OK,null);
      phone.main.onActivityResult(1001,Activity.RESULT_OK,new Intent().putExtra("INAPP_PURCHASE_DATA","{productId:"));
      assertEquals(0,phone.state().inventory.nuts);
      assertTrue(phone.main.adManager.adsEnabled);
   }

   @Test
   public void ownedPacksAreRestoredOnceOnANewInstall()
   {
      market().owned.add(PACK+"1first");
      Phone phone=new Phone().toMenu();
      // The owned 1first pack is granted from getPurchases at launch: 5000 nuts, with the ads off.
      assertEquals(5000,phone.state().inventory.nuts);
      assertFalse(phone.main.adManager.adsEnabled);
      // A second launch with the same owned pack stays at 5000, so restoring happens once.
      assertEquals(5000,new Phone().toMenu().state().inventory.nuts);
   }

   @Test
   public void withoutTheMarketNoPacksAreOffered()
   {
      // The billing bind action now fails, so Main has no market to ask for packs.
      shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
      Phone phone=toShop();
      go(phone,60);
      assertEquals(114,go(phone,64));
      assertEquals("no packs, only the close button",1,phone.tick(1).state().regions.count);
   }

   @Test
   public void moreGamesTilesOpenTheirGames() throws Exception
   {
      Phone phone=new Phone().toMenu();
      assertEquals(105,go(phone,7));
      // The whole asset is read as one token: \A matches only at the start of the input, so the
      // delimiter never splits it.
      String index=new Scanner(phone.main.getAssets().open("moregames/index.txt")).useDelimiter("\\A").next();
      Set<String> links=new HashSet<>();
      for(int tile=90;tile<94;tile++)
      {
         go(phone,tile);
         Intent intent=started(phone);
         assertEquals(Intent.ACTION_VIEW,intent.getAction());
         // Each tile's link must appear as a url attribute in the index.
         assertTrue(index.contains("url=\""+intent.getDataString()+"\""));
         links.add(intent.getDataString());
      }
      assertEquals("four tiles, four games",4,links.size());
      MoreGamesManager games=phone.state().adManager.moreGames;
      for(Bitmap picture:new Bitmap[]{games.firstBitmap,games.secondBitmap,games.thirdBitmap,games.fourthBitmap})
      {
         assertNotNull(picture);
      }
      // Without a network a tile opens screen 116 instead of a link, and back returns to more
      // games.
      offline();
      assertEquals(116,go(phone,91));
      assertEquals(105,go(phone,0));
   }

   @Test
   public void adsStripOpensItsLinksAndReturns()
   {
      // Only two frames in, so the splash still shows and the strip must do nothing.
      Phone phone=new Phone().tick(2);
      AdManager strip=phone.main.adManager;
      strip.adLinkLayout.performClick();
      assertNull("nothing during the splash",started(phone));
      phone.toMenu();
      go(phone,4);
      strip.adLinkLayout.performClick();
      assertEquals(strip.adLink,started(phone).getDataString());
      strip.adActionLayout.performClick();
      // The action part opens screen 112, the same screen the shop's id 60 opens while offers
      // remain.
      assertEquals(112,phone.tick(1).state().levelStatus);
      assertEquals(103,go(phone,0));
      offline();
      strip.adLinkLayout.performClick();
      assertEquals(117,phone.tick(1).state().levelStatus);
      assertEquals(103,go(phone,0));
   }
}
