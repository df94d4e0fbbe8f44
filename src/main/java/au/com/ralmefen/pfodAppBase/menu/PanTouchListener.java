/*
 * Maps touches on an image row into original image coordinates and drives the holder's press
 * cycle. Each event first goes to the gesture detector, which may start a press, then the position
 * is centred on the bitmap, scaled and clamped, and stored during a press or on a down. Moves
 * during a press send action 2, and any action other than down or move ends the press.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.MotionEvent;
import android.view.View;

class PanTouchListener implements View.OnTouchListener {
    final ImageRowHolder row;

    PanTouchListener(final ImageRowHolder row) {
        this.row = row;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final float offsetX;
        final float offsetY;

        row.gestureDetector.onTouchEvent(event);

        offsetX = (row.imageView.getWidth() - row.imageWidth) / 2f;
        offsetY = (row.imageView.getHeight() - row.imageHeight) / 2f;
        event.getX();
        event.getY();

        float unScaledX = event.getX() - offsetX;
        float unScaledY = event.getY() - offsetY;
        // scale from the displayed bitmap to the original image size
        int x = (int) (unScaledX * row.zoomRangeX / (row.imageWidth));
        int y = (int) (unScaledY * row.zoomRangeY / (row.imageHeight));
        // Clamped to 0 through the range inclusive; a value equal to the range is then replaced by
        // the last one in sendTouchEvent.
        x = Math.min(x, row.zoomRangeX);
        x = Math.max(x, 0);
        y = Math.min(y, row.zoomRangeY);
        y = Math.max(y, 0);

        if (row.touching || (event.getAction() == MotionEvent.ACTION_DOWN)) {
            row.touchX = x;
            row.touchY = y;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (row.touching) {
                    row.sendTouchEvent(row.touchX, row.touchY, 2);
                }
                break;
            default:
                row.endPress();
                break;
        }
        return true; // consume this
    }

}
