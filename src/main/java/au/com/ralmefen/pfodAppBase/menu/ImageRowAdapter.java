/*
 * Builds and caches one list row that shows a menu item's image, with a text message in its place
 * while the image is empty, loading or failed. getView inflates the row once, sizes the image area
 * to the parent less a margin, stores an ImageRowHolder in the view's tag to keep touch and image
 * state, and asks the shared ImageLoader for the bitmap. Later getView calls return the cached
 * view. isImageValid and reloadImage run the same loader again at the holder's size, and clearView
 * recycles the shown bitmap before the base class clears.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.Command;
import au.com.ralmefen.pfodAppBase.AnimRes;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ImageLoader;
import au.com.ralmefen.pfodAppBase.DrawingSupport.OutlinedShapeDrawable;
import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ImageView;
import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.StringResourceIds;
import au.com.ralmefen.pfodAppBase.ViewIds;

public class ImageRowAdapter extends ItemView implements MenuRowSource {

    /**
     * Used to turn the dp margin into pixels and passed to every image load.
     */
    private final DisplayMetrics metrics;
    // reused for each getView request
    private final ImageLoader imageLoader = new ImageLoader();

    public ImageRowAdapter(LayoutInflater inflater, MenuState menuSetting, int indentCount, SelectableListView adapterCallbacks, PfodBaseActivity context, int nItemsIn5Rords, DisplayMetrics metrics) {
        super(menuSetting, adapterCallbacks, inflater, context, indentCount, nItemsIn5Rords);
        this.metrics = metrics;
    }


    /**
     * Takes the image view's lock, the same one ImageRowHolder.loadImage holds, so the drawable is
     * not replaced while its bitmap is being recycled.
     */
    @Override
    public void clearView() {
        if (view != null) {
            V2_ImageView imageView = (V2_ImageView) view.findViewById(ViewIds.image);
            if (imageView != null) {
                synchronized (imageView.getLock()) {
                    // The cast expects the view to hold only bitmap drawables, which
                    // setImageBitmap in loadImage provides.
                    BitmapDrawable oldDrawable = (BitmapDrawable) imageView.getDrawable();
                    if (oldDrawable != null) {
                        // the bitmap must be recycled to free up the memory
                        Bitmap mapOld = oldDrawable.getBitmap();
                        if (mapOld != null && !mapOld.isRecycled()) {
                            mapOld.recycle();
                        }
                    }
                    // kill the drawable
                    imageView.setImageDrawable(null);
                }
            }
        }
        super.clearView();
    }

    /**
     * Any exception from the superclass finalize is ignored, so clearView still runs when the
     * object is collected.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable ignore) {
        }
        clearView();
    }


    /**
     * Null until getView has built the row and tagged it with a holder.
     */
    public View getRowView() {
        ImageRowHolder holder = getRowHolder();
        return holder == null ? null : holder.getImageView();
    }

    /**
     * getView stores the holder as the view's tag, so this is null before the first getView.
     */
    public ImageRowHolder getRowHolder() {
        return view == null ? null : (ImageRowHolder) view.getTag();
    }

    /**
     * The row is built only while view is null; every later call returns the same view.
     */
    @Override
    public View getView(int viewItemIndex, View convertView, ViewGroup parent) {
        if (view == null) {
            ViewGroup rowView = (ViewGroup) inflater.inflate(LayoutIds.v2_image_row, parent, false);
            // The same 18 dp margin is taken off both height and width; for a 600 by 400 px parent
            // and a 36 px margin, rowHeight is 564 and rowWidth is 364.
            int heightAdjust = TextFilter.dpToPxY(metrics, 18);
            int rowHeight = parent.getHeight() - heightAdjust;
            int rowWidth = parent.getWidth() - heightAdjust;
            V2_ImageView imageView = (V2_ImageView) rowView.findViewById(ViewIds.image);
            TextView textView = (TextView) rowView.findViewById(ViewIds.text);
            int color = item.convertValue(menuState.colorScheme);

            float []outerRadii = new float[] {25,25,25,25,25,25,25,25};
            RoundRectShape roundRectShape = new RoundRectShape(outerRadii,null,null);
            // OR with 0xff000000 forces full alpha, for example 0x00336699 becomes 0xff336699; the
            // outline is a blend of the item colour and the scheme colour.
            int outlineColor = ColorUtils.blendColour(color, menuState.colorScheme) | 0xff000000;
            boolean disabled = false;
            boolean selected = false;
            // A row with the leading-flag style is never drawn as disabled, even when its item is
            // disabled.
            if (!textStyle.isLeadingFlag() && item.isDisabled() ) {
                disabled = true;
            }
            // The normal background is outlined in the blended colour and the highlight in the
            // item's own colour; the holder swaps between the two while the image is pressed.
            defaultBackground = new OutlinedShapeDrawable(roundRectShape, color|0xff000000, outlineColor, disabled, selected, menuState.colorScheme);
            OutlinedShapeDrawable highlightBackground = new OutlinedShapeDrawable(roundRectShape, color|0xff000000, color, disabled, selected, menuState.colorScheme);
            LinearLayout layoutBox = (LinearLayout) rowView.findViewById(ViewIds.linear);
            ImageRowHolder row = new ImageRowHolder(index, imageView, rowView, item, layoutBox,
                    settings, defaultBackground, highlightBackground, context, rowHeight, rowWidth);

            row.setScaleMode(depth);
            // The tag is how getRowHolder, isImageValid and reloadImage find the holder from the
            // view.
            rowView.setTag(row);
            settings.attachView(rowView);

            item.setLayout(layoutBox);

            // Hidden items set every part of the row to GONE so the row takes no space in the
            // list.
            if (item.isHidden()) {
                // hide it
                row.rowView.setVisibility(View.GONE);
                row.layoutBox.setVisibility(View.GONE);
                row.imageView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            } else {
                textView.setBackgroundColor(color|0xff000000);
                int textColor = ColorUtils.blackOrWhiteFor(color);
                textView.setTextColor(textColor|0xff000000);
                // Leading-flag rows are painted in the item colour throughout and made
                // non-interactive.
                if (textStyle.isLeadingFlag() && !item.isHidden()) {
                    // set whole row to the item colour
                    row.rowView.setBackgroundColor(color|0xff000000);
                    row.layoutBox.setBackgroundColor(color|0xff000000);
                    row.imageView.setBackgroundColor(color|0xff000000);
                    disableView(row.rowView);
                } else {
                    row.layoutBox.setBackgroundDrawable(defaultBackground);
                    row.rowView.setBackgroundColor(menuState.colorScheme);
                }
                // These are the same cases for which the holder's constructor installs a listener
                // that swallows touches.
                if (item.isDisabled() || item.getSubType().isLeadingFlag()) {
                    disableView(row.rowView);
                }
                // Plus items flash their image with an animation loaded against the application
                // context.
                if (item.isPlus()) {
                    Context appContext = context.getApplicationContext();
                    Animation animation = AnimationUtils.loadAnimation(appContext, AnimRes.flash);
                    row.imageView.startAnimation(animation);
                }

                String no404Command = item.getLoadCmd();
                // The load is sized to this row's width and height, and its state is read at once
                // because the loader is shared.
                imageLoader.load(no404Command, item.getSliderRange(), metrics, rowWidth, rowHeight);
                ImageState imageState = imageLoader.getImageState();
                // For any state but valid the image is hidden and the text view shows a message
                // for that state on the colour background.
                if (imageState != ImageState.IMAGE_VALID) {
                    row.imageView.setVisibility(View.GONE);
                    if (imageState == ImageState.IMAGE_EMPTY) {
                        textView.setText(StringResourceIds.empty_image);
                    } else if (imageState == ImageState.IMAGE_LOADING) {
                        textView.setText(StringResourceIds.retrieving_image);
                    } else if (imageState == ImageState.IMAGE_ERROR) {
                        textView.setText(StringResourceIds.error_image);
                    }
                    item.getLayout().setBackgroundDrawable(colorBackground);
                } else {
                    // A valid bitmap goes to the holder, which also records the size used to map
                    // touches, and the text is hidden.
                    row.loadImage(imageLoader);
                    textView.setVisibility(View.GONE);
                }
                applyBackground();
            }
            row.setScaleMode(depth);
            view = rowView;
        }
        return view;
    }

    /**
     * True only when the holder already shows an image and a fresh load at the holder's size is
     * still valid; each call runs a load, replacing the shared loader's state.
     */
    public boolean isImageValid() {
        if (view == null) return false;
        if (view.getTag() == null) return false;
        // Guards against a tag that is not an ImageRowHolder before the cast below.
        if (!(view.getTag() instanceof ImageRowHolder)) return false;
        ImageRowHolder iRH = (ImageRowHolder) view.getTag();
        if (!iRH.isLoaded()) return false;
        imageLoader.load(item.getLoadCmd(), item.getSliderRange(), metrics, iRH.viewWidth, iRH.viewHeight);
        return (imageLoader.getImageState() == ImageState.IMAGE_VALID);
    }

    /**
     * True while the row's image is being pressed.
     */
    public boolean isTouched() {
        ImageRowHolder holder = getRowHolder();
        // touching is set by beginPress and cleared by endPress.
        return (holder != null) && holder.touching;
    }

    /**
     * Loads the row's image again at the holder's size and shows it.
     */
    public void reloadImage() {
        ImageRowHolder holder = getRowHolder();
        if (holder == null) {
            return;
        }
        // Uses the holder's size so the reload matches what getView loaded.
        imageLoader.load(item.getLoadCmd(), item.getSliderRange(), metrics, holder.viewWidth, holder.viewHeight);
        if (imageLoader.getImageState() == ImageState.IMAGE_VALID) {
            // the image takes the place of the text that getView showed while it was missing
            holder.loadImage(imageLoader);
            holder.getImageView().setVisibility(View.VISIBLE);
            view.findViewById(ViewIds.text).setVisibility(View.GONE);
        }
        // Runs whether or not the load was valid, so the image view redraws in either case.
        holder.getImageView().invalidate();
    }

    /**
     * The state held by this loader reflects whichever load ran last.
     */
    public ImageLoader getImageLoader() {
        return  imageLoader;
    }


}
