/*
 * Connects the game to the Play Store in-app billing service and passes purchases into a
 * PurchaseManager. The constructor only starts the bind. BillingServiceConnection fills in service
 * later, so buy, queryOwnedItems and consumeAsync reach the store only after that callback has
 * run. Owned items are queried until one query succeeds: processOwnedItems saves the shared
 * restored flag, and restoreState reads it back on each connect.
 */
package com.garnobex.drillmaster;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.garnobex.drillmaster.game.PurchaseManager;

import java.util.ArrayList;

public class BillingManager
{
   public PurchaseManager state;
   public ServiceConnection connection;
   public Context context;
   public IInAppBillingService service;
   public GameResources loader;
   public LevelState gameState;

   public BillingManager(Context context,LevelState gameState,GameResources loader,PurchaseManager state)
   {
      this.connection=new BillingServiceConnection(this);
      this.state=state;
      // Starts false; onServiceConnected overwrites it from storage before deciding whether to
      // query owned items.
      this.state.restored=false;
      this.context=context;
      this.loader=loader;
      this.gameState=gameState;
      Intent serviceIntent=new Intent("com.android.vending.billing.InAppBillingService.BIND");
      serviceIntent.setPackage("com.android.vending");
      context.bindService(serviceIntent,this.connection,1);
      state.hidden=false;
   }

   /**
    * Reports each owned SKU to PurchaseManager.onPurchased, then saves restored=true so later
    * connections skip the query. A null list throws in the loop, which queryOwnedItems catches, so
    * restored stays false.
    */
   private void processOwnedItems(ArrayList ownedSkus)
   {
      for(int ii=0;ii<ownedSkus.size();ii++)
      {
         String sku=(String)ownedSkus.get(ii);
         this.state.onPurchased(sku);
      }

      this.state.restored=true;
      this.saveState();
   }

   final void restoreState()
   {
      // Must use the same preferences file and key as saveState, or the owned-items query would
      // run on every connect.
      SharedPreferences prefs=this.context.getSharedPreferences("com.garnobex.drillmaster.storage",0);
      this.state.restored=prefs.getBoolean("restored",false);
   }

   private void saveState()
   {
      SharedPreferences prefs=this.context.getSharedPreferences("com.garnobex.drillmaster.storage",0);
      SharedPreferences.Editor editor=prefs.edit();
      editor.putBoolean("restored",this.state.restored);
      editor.commit();
   }

   public void unbind()
   {
      if(this.connection!=null)
      {
         this.context.unbindService(this.connection);
      }

   }

   public void buy(String sku)
   {
      try
      {
         // Set before the store call. The catch turns it back off if any step fails, including a
         // null service before connection or a context that is not a Main.
         this.state.hidden=true;
         Bundle buyIntentBundle=this.service.getBuyIntent(3,this.context.getPackageName(),sku,"inapp","");
         // The request code 1001 passed next is what Main.onActivityResult checks to recognise
         // this result.
         PendingIntent pendingIntent=(PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
         ((Main)this.context).startIntentSenderForResult(pendingIntent.getIntentSender(),1001,new Intent(),Integer.valueOf(0).intValue(),Integer.valueOf(0).intValue(),Integer.valueOf(0).intValue());
      }
      catch(Exception e)
      {
         this.state.hidden=false;
      }

   }

   public void queryOwnedItems()
   {
      try
      {
         Bundle ownedItems=this.service.getPurchases(3,this.context.getPackageName(),"inapp",(String)null);
         int response=ownedItems.getInt("RESPONSE_CODE");
         // 0 is the store's success code; any other response leaves restored false, so the next
         // connect retries.
         if(response==0)
         {
            ArrayList ownedSkus=ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            this.processOwnedItems(ownedSkus);
         }
      }
      catch(Exception e)
      {
         ;
      }

   }

   public void recordPurchase(String boughtItem)
   {
      this.state.onPurchased(boughtItem);
   }

   /**
    * consumePurchase is a blocking service call, so it runs on a new thread.
    */
   public void consumeAsync(String purchaseToken)
   {
      (new Thread(new ConsumeTask(this,purchaseToken))).start();
   }
}
