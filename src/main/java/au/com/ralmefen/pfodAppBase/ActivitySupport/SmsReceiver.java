/*
 * Receives incoming SMS broadcasts and passes the body of each message from the configured number
 * to a StringCallback. Senders are matched by matchesSuffix on their last maxSuffixLength
 * characters, and email-gateway messages are ignored.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver 
{
   private String logTag = "pfodSMSbroadcastReceiver";
   public static int maxSuffixLength = 6;

   private String phoneNumber = "";
   private StringCallback listener = null;

   @Override
   public void onReceive(Context context, Intent intent) 
   {
      Bundle extras = intent.getExtras();
      String messageReceived = "";
      try 
      {
         if (extras != null)
         {
            Object[] pdus = (Object[])extras.get("pdus");
            // Each PDU is decoded and delivered on its own, so a message split over several PDUs
            // reaches the listener in several calls; any exception, including one from a missing
            // "pdus" extra, is logged below.
            for (int i=0; i<pdus.length; i++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);       
                // match number
                if (this.matchesSuffix(smsMessage.getDisplayOriginatingAddress(), phoneNumber) && !smsMessage.isEmail()) {
                   messageReceived = smsMessage.getMessageBody();
                   if (listener != null) {
                       listener.onSmsReceived(messageReceived);
                   }
                }
            }
         }
      }
      catch (Throwable t)
      {
          Log.e("SmsReceiver", "Exception smsReceiver" + t, t);
      }
   }
   /**
    * Returns true only when the last max characters of both strings are equal, so a string shorter
    * than max fails: with max 6, "+61412345678" and "0412345678" both end in "345678" and match,
    * while the default empty phoneNumber never matches.
    */
   public boolean matchesSuffix(String address, String phoneNumber) {
       // compare from end
       int max = maxSuffixLength;
       int j = 0;
       int addressLength = address.length();
       int phoneNumberLength = phoneNumber.length();
       for (j=0;(j<max) && (j<addressLength) && (j<phoneNumberLength);j++) {
           char addressChar = address.charAt(addressLength-j-1);
           char phoneChar = phoneNumber.charAt(phoneNumberLength-j-1);
           if (addressChar!=phoneChar) {
               break;
           }
       }
       if (j>=max) {
           return true;
       }
       return false;
   }
   public void setPhoneNumber(String number) {
		this.phoneNumber = number;
	}

   public void setListener(StringCallback l) {
       listener = l;
   }
   final boolean enabled = false;
   private int sequence = 0;
}
