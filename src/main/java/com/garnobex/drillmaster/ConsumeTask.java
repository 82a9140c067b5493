/*
 * Makes one consumePurchase call for a single purchase token, on the thread that
 * BillingManager.consumeAsync starts.
 */
package com.garnobex.drillmaster;

class ConsumeTask implements Runnable
{
   final BillingManager owner;
   private final String token;

   ConsumeTask(BillingManager outer,String token)
   {
      this.owner=outer;
      this.token=token;
   }

   @Override
   public void run()
   {
      // owner.service is read when the task runs; if it is null or the call fails, the exception
      // is only printed.
      try
      {
         this.owner.service.consumePurchase(3,this.owner.context.getPackageName(),this.token);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }

   }
}
