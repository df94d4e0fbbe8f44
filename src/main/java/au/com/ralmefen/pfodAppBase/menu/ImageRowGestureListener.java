/*
 * Turns gesture callbacks for one image row into commands: a shown press starts the holder's
 * press, and a tap with no press in progress sends a single-tap event with action 0.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.GestureDetector;
import android.view.MotionEvent;

 class ImageRowGestureListener extends GestureDetector.SimpleOnGestureListener {
     final ImageRowHolder row;

     ImageRowGestureListener(final ImageRowHolder row) {
         this.row = row;
     }

     @Override
     public void onShowPress(MotionEvent e) {
         row.beginPress();
     }

     @Override
     public boolean onSingleTapUp(MotionEvent e) {
         if (row.callbacks.isAttached()) {
             if (!row.touching) {
                 // single tap
                 row.sendTouchEvent(row.touchX, row.touchY, 0);
             }
             // The list is told its data changed after every tap while attached, whether or not a
             // tap event was sent.
             row.callbacks.notifyDataChanged();
         }
         return true;
     }


 };
