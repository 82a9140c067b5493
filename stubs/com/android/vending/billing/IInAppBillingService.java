// Stand-in for the store's In-app Billing v3 service interface (an AIDL file that apps copy in,
// served by no registry): only the calls the game makes. Bound to anything but a test's own Stub,
// it answers unpaid: no owned items, and a buy request gets no buy intent.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface
{
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		static final int BILLING_UNAVAILABLE = 3, ITEM_NOT_OWNED = 8;

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public static IInAppBillingService asInterface(IBinder binder)
		{
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			if(local instanceof IInAppBillingService)
				return (IInAppBillingService)local;
			return new Stub()
			{
				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
				{
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
					return answer;
				}

				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
				{
					Bundle answer = new Bundle();
					answer.putInt("RESPONSE_CODE", 0);
					answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
					return answer;
				}

				public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
				{
					return ITEM_NOT_OWNED;
				}
			};
		}
	}
}
