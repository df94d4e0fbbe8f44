/*
 * Holds one image row's views and touch state, and turns presses on the image into commands sent
 * through the list callbacks. The constructor picks the touch listener: disabled, hidden or
 * leading-flag rows swallow all touches on the row, and other rows get PanTouchListener, which
 * feeds the gesture detector and maps positions into original image coordinates. A press runs
 * beginPress with action 1, moves with action 2 and endPress with action 3, each built by
 * sendTouchEvent as command`x`y`action. loadImage sets the bitmap and the coordinate range that
 * sendTouchEvent checks against.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageLoader;
import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ImageView;
import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ListView;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.SelectableListView;

public class ImageRowHolder {
        /**
         * Passed to bindItem so the callbacks know which row a command came from.
         */
        final int rowIndex;
        final android.view.ViewGroup rowView;
        final V2_ImageView imageView;
        final LinearLayout layoutBox;
        final MenuItem2 rowState;
        final SelectableListView callbacks;
        final GestureDetectorCompat gestureDetector;
        final ShapeDrawable normalBackground;
        final ShapeDrawable highlightBackground;

        int scaleMode;

        // image touch handling
        int imageWidth;
        /**
         * imageWidth and imageHeight are the pixel size of the shown bitmap, set by loadImage and
         * used by PanTouchListener to centre and scale touches.
         */
        int imageHeight;

        /**
         * Latest touch position in original image units, set by PanTouchListener; -1 when no press
         * is active.
         */
        int touchX = -1;
        int touchY = -1;
        /**
         * Coordinates sent last, which sendTouchEvent substitutes for out-of-range ones.
         */
        int lastX = -1;
        int lastY = -1;
        /**
         * Original image width and height from the loader; while they are 0, every coordinate
         * fails the range check and is sent as the last value, -1 after endPress.
         */
        int zoomRangeX = 0;
        int zoomRangeY = 0;
        /**
         * Space available for the image, given by the adapter and reused when the image is loaded
         * again.
         */
        int viewHeight = 0;
        int viewWidth = 0; // available width for image
        boolean imageLoaded = false;
        /**
         * True between beginPress and endPress.
         */
        boolean touching = false;

        /**
         * Field initialisers run before the constructor body, so this listener exists when the
         * gesture detector is created.
         */
        private final GestureDetector.SimpleOnGestureListener gestureListener = new ImageRowGestureListener(this);


        public ImageRowHolder(int rowIndex, V2_ImageView imageView, ViewGroup rowView, MenuItem2 rowState, LinearLayout layoutBox, SelectableListView callbacks, ShapeDrawable normalBackground, ShapeDrawable highlightBackground, PfodBaseActivity context,  int viewHeight, int viewWidth) {
            this.rowIndex = rowIndex;
            this.rowView = rowView;
            this.imageView = imageView;
            this.layoutBox = layoutBox;
            this.rowState = rowState;
            this.callbacks = callbacks;
            this.gestureDetector = new GestureDetectorCompat(context, gestureListener);
            this.normalBackground = normalBackground;
            this.highlightBackground = highlightBackground;
            this.viewHeight = viewHeight;
            this.viewWidth = viewWidth;
            // These match the cases in which the adapter makes the row non-interactive; all other
            // rows track touches on the image only.
            if (rowState.isDisabled() || rowState.isHidden() || rowState.getSubType().isLeadingFlag()) {
                this.rowView.setOnTouchListener(new ConsumeTouchListener(this));
            } else {
                this.imageView.setOnTouchListener(new PanTouchListener(this));
            }
        }

        public boolean isLoaded() {
            return imageLoaded;
        }

        /**
         * The two background helpers swap the layout box between the drawables passed in by the
         * adapter.
         */
        private void showNormalBackground() {
            layoutBox.setBackgroundDrawable(normalBackground);
        }

        private void showHighlightBackground() {
            layoutBox.setBackgroundDrawable(highlightBackground);
        }

        /**
         * Sends <command>`<x>`<y>`<action>,
         * out of range coordinates are replaced by the last ones sent.
         *
         * @param x
         * @param y
         * @param action
         */

        final void sendTouchEvent(int x, int y, int action) {
            // A coordinate outside the image, in the original image's units that the callers
            // pass, is replaced by the last one sent. That value is -1 before anything has been
            // sent since endPress.
            if ((x < 0) || (x >= zoomRangeX)) {
                // For example, with zoomRangeX 800, an x of 820 sent after an x of 790 goes out as
                // 790.
                x = lastX;
            }
            if ((y < 0) || (y >= zoomRangeY)) {
                y = lastY;
            }
            // Stored so the next out-of-range value repeats this one.
            lastX = x;
            lastY = y;
            StringBuilder cmd = new StringBuilder();
            cmd.append(rowState.getCommand());
            cmd.append('`');
            cmd.append(x);
            cmd.append('`');
            cmd.append(y);
            cmd.append('`');
            cmd.append(action);
            String str = cmd.toString();
            // The command type comes from the action index, and the item's load command is passed
            // along with the text.
            Command command = new Command(str, CmdType.dwgFromIndex(action), rowState.getLoadCmd());
            callbacks.bindItem(rowIndex, command);
        }

        /**
         * Only acts while the callbacks are attached; the press event is sent once per press, and
         * the enclosing list is told to ignore moves until endPress lifts it.
         */
        final void beginPress() {
            if (callbacks.isAttached()) {
                if (!touching) {
                    // press started
                    sendTouchEvent(touchX, touchY, 1);
                }
                showHighlightBackground();
                V2_ListView parent = findListParent(imageView);
                if (parent != null) {
                    parent.setIgnoreMoves(true);
                }
                touching = true;
            }
        }

        /**
         * The release event is sent only if a press started; coordinates go back to -1 so the next
         * press starts fresh, then the background, list moves and data are restored and refreshed.
         */
        final void endPress() {
            if (touching) {
                // press released
                sendTouchEvent(touchX, touchY, 3);
            }
            touching = false;
            touchX = -1;
            touchY = -1;
            lastX = -1;
            lastY = -1;
            showNormalBackground();
            V2_ListView parent = findListParent(imageView);
            if (parent != null) {
                parent.setIgnoreMoves(false);
            }
            callbacks.notifyDataChanged();
        }


    /**
     * Call this before imageLoader is reused elsewhere
     * @param imageLoader
     */
        public void loadImage(ImageLoader imageLoader) {
            // Does nothing unless the state is valid and a bitmap exists, so the image already
            // shown stays.
            if (imageLoader.getImageState() != ImageState.IMAGE_VALID) {
                return;
            }
            Bitmap bitmap = imageLoader.getBitmap();
            if (bitmap == null) {
                return;
            }
            // Same lock as the adapter's clearView, so recycling and replacing the drawable do not
            // interleave.
            synchronized (imageView.getLock()) {
                BitmapDrawable oldDrawable = (BitmapDrawable) imageView.getDrawable();
                if (oldDrawable != null) {
                    // the bitmap must be recycled to free up the memory, unless it is shown again
                    Bitmap mapOld = oldDrawable.getBitmap();
                    if (mapOld != null && mapOld != bitmap && !mapOld.isRecycled()) {
                        mapOld.recycle();
                    }
                }
                imageView.setImageBitmap(bitmap);
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                // The range is the original image size, so touches are reported in original
                // pixels; an 1600 px wide image shown 400 px wide scales touch x by 4.
                zoomRangeX = imageLoader.getOriginalWidth();
                zoomRangeY = imageLoader.getOriginalHeight();
                imageLoaded = true;
            }
        }

        /**
         * Walks up the parents and returns the first ListView, cast to V2_ListView; returns null
         * when the image is in no list.
         */
        private V2_ListView findListParent(View view) {
            for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ListView) {
                    return (V2_ListView) parent;
                }
            }
            return null;
        }

        public View getImageView() {
            return imageView;
        }

        void setScaleMode(int scaleMode) {
            this.scaleMode = scaleMode;
        }

}
