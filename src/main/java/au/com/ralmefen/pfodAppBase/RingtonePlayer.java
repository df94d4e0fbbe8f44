/*
 * Runnable that plays one ringtone, given as a URI string, on the notification stream and keeps
 * its thread busy until playback ends. A null or blank string does nothing. Any Throwable while
 * loading or playing is caught, so the calling thread never sees an exception.
 */
package au.com.ralmefen.pfodAppBase;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

class RingtonePlayer implements Runnable {

    private final String ringtoneUri;
    final ConnectionBaseActivity activity;

    RingtonePlayer(ConnectionBaseActivity context, String uri){
      activity = context;
      ringtoneUri = uri;
    }

    @Override
    public void run() {
      try {
          if ((ringtoneUri != null) && (ringtoneUri.trim().length() > 0)) {
          Ringtone mRingtone = RingtoneManager.getRingtone(activity.getApplicationContext(), Uri.parse(ringtoneUri));
          mRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION); // play on the notification stream
          mRingtone.play();
          // wait until the ringtone has finished playing
          while ( mRingtone.isPlaying()) {
            try {
              Thread.sleep(10);
            } catch (Throwable th) {
              // ignore
            }
          }
          mRingtone.stop();
        }
      } catch (Throwable th) {
        // ignore
      }
    }
  }
