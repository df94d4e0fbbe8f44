/*
 * Builds the list row for a slider menu item, once per item. It picks a layout from the row's
 * background style, text subtype and the item's range, makes rounded outlined backgrounds, and
 * hands the child views it finds to a SeekRowHolder, which attaches the listeners. The built row
 * is cached in the inherited view field and returned on every later call, so its styling is fixed
 * at build time apart from what the holder and listeners change later. The seek bar's maximum and
 * progress are set here using a doubling rule for mid-sized ranges, and the holder's
 * setProgressClamped undoes the same rule, so the two must stay in step.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.V2_SeekBar;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanBuilder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StringPair;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledTextCache;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.DrawingSupport.OutlinedShapeDrawable;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.R;

public class SeekRowBuilder extends ItemView implements MenuRowSource {
    private TextView valueText;
    /**
     * Shared by all instances. Each construction replaces it, and getView reads it only to size
     * the bottom padding used when the slider is hidden.
     */
    private static DisplayMetrics displayMetrics = new DisplayMetrics();
    private LinearLayout rowLayout;
    private LinearLayout textLayout;
    private SeekBar seekBar;
    private TextView textLeft;
    private TextView textRight;
    private ViewGroup rowView;

    public SeekRowBuilder(LayoutInflater inflater, MenuState state, int index,
                          SelectableListView selectCallback, PfodBaseActivity theActivity, int position, DisplayMetrics displayMetrics) {
        super(state, selectCallback, inflater, theActivity, index, position);

        // Assigning the static field means the metrics passed in most recently apply to every row
        // built afterwards.
        SeekRowBuilder.displayMetrics = displayMetrics;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View row;
        // The row is inflated only once, and later calls get the cached view back instead of
        // reusing convertView.
        if (view != null) {
            row = view;
        } else {
            rowView = null;
            // The range picks the layout: 0 gives a plain text or label row, 1 gives a two-value
            // row that a tap flips between its ends, and anything larger gives a bar with start
            // and end text.
            final int range = item.getRange();
            // Any background style other than V2_BUTTON goes to the label layouts below.
            if (backgroundStyle == RowType.V2_BUTTON) {
                if (textStyle == RowSubtype.SUBTYPE_BUTTON_TEXT) {
                    if (range == 0) {
                        rowView = (ViewGroup) inflater.inflate(R.layout.v2_text_row, parent, false);
                    } else if (range == 1) {
                        rowView = (ViewGroup) inflater.inflate(R.layout.v2_seek_two_text_button_row, parent, false);
                    } else { //else is numeric range
                        rowView = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_text_row, parent, false);
                    }
                } else if (textStyle == RowSubtype.SUBTYPE_BUTTON_NUMERIC) {
                    // Numeric subtypes use the bar layout whatever the range is.
                    rowView = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_text_row, parent, false);
                } else {
                    // unexpected buttontype
                    rowView = (ViewGroup) inflater.inflate(R.layout.v2_text_row, parent, false);
                }
            } else { // backgroundStyle == RowType.V2_LABEL
                if (textStyle == RowSubtype.SUBTYPE_LABEL_TEXT) {
                    if (range == 0) {

                        rowView = (ViewGroup) inflater.inflate(R.layout.v2_label_row, parent, false);
                    } else if (range == 1) {
                        // exactly 2 entries in items array
                        rowView = (ViewGroup) inflater.inflate(R.layout.v2_seek_two_text_label_row, parent, false);
                    } else { //else is numeric range
                        rowView = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_label_row, parent, false);
                    }
                } else if (textStyle == RowSubtype.SUBTYPE_LABEL_NUMERIC) {
                    rowView = (ViewGroup) inflater.inflate(R.layout.v2_seek_text_bar_label_row, parent, false);
                } else {
                    // unexpected textStyle
                    rowView = (ViewGroup) inflater.inflate(R.layout.v2_label_row, parent, false);
                }
            }

            // Each corner gets the same x and y radius of 25 px. One shape backs both drawables,
            // which differ only in outline colour: the default one uses a blend of the row colour
            // and the scheme, the pressed one uses the row colour itself.
            float radius = 25;
            float[] r2 = new float[]{radius, radius, // top left radius in px
                    radius, radius, // top right radius in px
                    radius, radius, // bottom right radius in px
                    radius, radius // bottom left radius in px
            };
            RoundRectShape rrShape = new RoundRectShape(r2, null, null);
            int outlineColour = ColorUtils.blendColour(colour, menuState.colorScheme);
            // ORing with 0xFF000000 forces full alpha, so the outline is opaque whatever alpha the
            // blend returned.
            outlineColour = outlineColour | 0xFF000000;
            // Label rows are never drawn disabled; only button rows take the item's disabled flag.
            boolean disable = (backgroundStyle != RowType.V2_LABEL)&&(item.isDisabled());
            defaultBackground = new OutlinedShapeDrawable(rrShape, colour | 0xFF000000, outlineColour, disable, false, menuState.colorScheme);
            ShapeDrawable pressedBackground = new OutlinedShapeDrawable(rrShape, colour | 0xFF000000, colour, disable, false, menuState.colorScheme);

            rowLayout = (LinearLayout) rowView.findViewById(R.id.linear);
            textLayout = (LinearLayout) rowView.findViewById(R.id.text_layout);
            seekBar = (SeekBar) rowView.findViewById(R.id.seekBar);
            valueText = (TextView) rowView.findViewById(R.id.text);
            textLeft = (TextView) rowView.findViewById(R.id.text_left);
            textRight = (TextView) rowView.findViewById(R.id.text_right);


            // The holder keeps these views and attaches the listeners. It is stored as the row's
            // tag so code that has only the view can reach it.
            SeekRowHolder aHolder = new SeekRowHolder(this, index, seekBar, colour, valueText, textLeft, textRight, rowView, item, rowLayout, settings, defaultBackground, pressedBackground);
            rowView.setTag(aHolder);
            settings.attachView(rowView);

            // position the knobs to the text
            row = rowView;
            // For ranges 2 to 1000 the bar runs at twice the resolution. With range 10 and a
            // current value 3 steps from the start, max becomes 20 and progress 6. Ranges 0, 1 and
            // anything above 1000 use the range and distance unchanged.
            int max = range;
            int current = item.getDistance(item.getCurrent());
            if ((range > 1) && (range <= 1000)) {
                max = max * 2; // set max to 2* range
                current = current * 2; // scale current accordingly

            }
            aHolder.seekBar.setMax(max);
            aHolder.seekBar.setProgress(current);

            item.setLayout(rowLayout);

            // Hidden rows collapse every part with GONE so they take no space, and none of the
            // styling below runs for them.
            if (item.isHidden()) {
                aHolder.rowView.setVisibility(View.GONE);
                aHolder.layout.setVisibility(View.GONE);
                aHolder.valueText.setVisibility(View.GONE);
                aHolder.seekBar.setVisibility(View.GONE);
                aHolder.textLeft.setVisibility(View.GONE);
                aHolder.textRight.setVisibility(View.GONE);
            } else {
                // Disabled and leading-flag rows are greyed by disableView, and the bar is locked
                // so it cannot be dragged.
                if (item.isDisabled() || item.getSubType().isLeadingFlag()) {
                    disableView(aHolder.rowView);
                    ((V2_SeekBar )aHolder.seekBar).lock();
                }
                if ((item.isPlus())) {
                    Animation an = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.flash);
                    aHolder.valueText.startAnimation(an);
                }

                // Leading-flag rows paint the bar and end texts in the opaque row colour. Other
                // rows use applyAlpha, which takes the disabled state into account.
                if (item.getSubType().isLeadingFlag()) {
                    aHolder.seekBar.setBackgroundColor(colour | 0xff000000);
                    aHolder.textLeft.setBackgroundColor(colour | 0xff000000);
                    aHolder.textRight.setBackgroundColor(colour | 0xff000000);
                } else {
                    int background = ColorUtils.applyAlpha(colour, item.isDisabled());
                    aHolder.seekBar.setBackgroundColor(background);
                    aHolder.textLeft.setBackgroundColor(background);
                    aHolder.textRight.setBackgroundColor(background);
                }
                // Text colour is black or white, chosen against the row colour and forced opaque.
                int outlineColor = ColorUtils.blackOrWhiteFor(colour);
                outlineColor = outlineColor | 0xff000000; // solid
                aHolder.textLeft.setTextColor(outlineColor);
                aHolder.textRight.setTextColor(outlineColor);
                aHolder.valueText.setTextColor(outlineColor);

                StyledText value = aHolder.getDisplayText();
                aHolder.valueText.setText(MarkupSpanBuilder.applyThemeColor(value.getText(), colour));

                // The start and end texts come from the cache as one pair, filling the left and
                // right labels.
                StringPair pair = StyledTextCache.getPairedText(item.getStartText(), item.getEndText());
                aHolder.textLeft.setText(pair.getFirst());
                aHolder.textRight.setText(pair.getSecond());
                // Without the slider, the bar and its end texts are hidden together and the value
                // text gets 5 dp of bottom padding instead.
                if (!item.showSlider) {
                    textLayout.setVisibility(View.GONE);
                    int py24 = TextFilter.dpToPxX(displayMetrics, 5);
                    valueText.setPadding(valueText.getPaddingLeft(), valueText.getPaddingTop(), valueText.getPaddingRight(), py24);
                }
                if (!item.showText) {
                    aHolder.valueText.setVisibility(View.GONE);
                }
                applyBackground();
            }
            // The holder's position is set from the item index, not from the pos argument.
            aHolder.setPosition(index);
            // Caching the row here is what makes the first branch return it on later calls.
            view = row;
        }
        return row;
    }

}
