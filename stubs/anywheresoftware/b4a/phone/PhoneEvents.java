// Stand-in for the Phone library's PhoneEvents: the SMS interceptor, a receiver of Android's SMS_RECEIVED
// broadcast that raises <name>_messagereceived (sender, body) for each message part until StopListening.
package anywheresoftware.b4a.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import anywheresoftware.b4a.BA;

public class PhoneEvents {
	public static class SMSInterceptor {
		private BA ba;
		private BroadcastReceiver receiver;

		public void Initialize(String eventName, final BA ba) {
			final String event = eventName.toLowerCase(BA.cul) + "_messagereceived";
			this.ba = ba;
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					for (SmsMessage m : Telephony.Sms.Intents.getMessagesFromIntent(intent))
						if (Boolean.TRUE.equals(ba.raiseEvent(SMSInterceptor.this, event, m.getOriginatingAddress(), m.getMessageBody())))
							abortBroadcast();
				}
			};
			ba.context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
		}

		public void StopListening() {
			if (receiver != null)
				ba.context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
