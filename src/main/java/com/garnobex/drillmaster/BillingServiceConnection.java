/*
 * Handles the bind callbacks for BillingManager. On connect it publishes the service, sets
 * pending, reloads the saved restored flag and queries owned items only if that flag is false. On
 * disconnect it clears service and pending.
 */
package com.garnobex.drillmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection
{
   final BillingManager owner;

   BillingServiceConnection(BillingManager outer)
   {
      this.owner=outer;
   }

   @Override
   public void onServiceConnected(ComponentName name,IBinder service)
   {
      this.owner.state.pending=true;
      this.owner.service=IInAppBillingService.Stub.asInterface(service);
      // Must run before the check below, because the BillingManager constructor resets restored to
      // false.
      this.owner.restoreState();
      if(!this.owner.state.restored)
      {
         this.owner.queryOwnedItems();
      }

   }

   @Override
   public void onServiceDisconnected(ComponentName name)
   {
      this.owner.service=null;
      this.owner.state.pending=false;
   }
}
