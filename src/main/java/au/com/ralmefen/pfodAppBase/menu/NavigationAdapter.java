/*
 * Builds one list row that lays out up to five menu items as a navigation pad. The constructor
 * records which menu item fills each slot, in the order left, right, up, down, home, and a slot
 * past the end of that array counts as hidden. bind compares each slot's key with the key seen at
 * the previous bind and calls clearView when any differ. getView inflates and styles the row once
 * through bindRow, then sets its margins and middle-row height, and caches it.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanBuilder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledTextCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.AnimRes;
import au.com.ralmefen.pfodAppBase.DrawableResources;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.DrawingSupport.OutlinedShapeDrawable;
import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.SelectableListView;

/**
 * Displays a navigation row made of optional Up, Left, Home, Right and Down menu items.
 * <p/>
 * The Up item is shown above the Left/Home/Right row and the Down item below it.
 * The text of the Left and Right items is shown under their arrows.
 */
public class NavigationAdapter extends ItemView implements MenuRowSource {

    /**
     * Slot offsets into positions, so itemIndexes must list the left, right, up, down and home
     * items in that order. bindRow also adds these offsets to positions[0] to get each listener's
     * position: with positions {7, 8, 9, 10, 11} the Up listener gets 7 + 2 = 9, which equals
     * positions[upIndex] only because those indexes are consecutive.
     */
    private int homeIndex =4;
    private int leftIndex=0;
    private int rightIndex=1;
    private int upIndex=2;
    private int downIndex=3;
    /**
     * Menu item index for each slot, copied out of the constructor's Integer array; its length
     * decides how many slots can be shown at all.
     */
    final private int[] positions;
    final private DisplayMetrics displayMetrics;

    /**
     * itemIndexes must hold at least one entry, because element 0 goes to the superclass, and no
     * null entries, because the copy loop unboxes each one. The arrays are created here, after the
     * superclass constructor has already returned.
     */
    public NavigationAdapter(LayoutInflater inflater, MenuState menuState, int position, SelectableListView settings, PfodBaseActivity context, Integer[] itemIndexes, DisplayMetrics metrics) {
        super(menuState, settings, inflater, context, position, itemIndexes[0]);
        this.positions = new int[itemIndexes.length];
        this.boundKeys = new String[itemIndexes.length];
        for (int i = 0; i < itemIndexes.length; i++) {
            this.positions[i] = itemIndexes[i];
        }
        this.displayMetrics = metrics;
    }

    /**
     * Key of the item in each slot as of the last bind, parallel to positions; bind uses it to
     * notice when a slot now holds a different item.
     */
    private final String[] boundKeys;

    /**
     * Decides whether the row must be rebuilt before handing the new state to the superclass. With
     * no previous menuState every bind counts as a change; otherwise at least one slot's key must
     * differ. Keys are recorded before super.bind, and clearView runs only after it, so the next
     * comparison sees the newest keys. A null key in the new state makes equals throw.
     */
    @Override
    public void bind(MenuState newMenuState) {
        boolean changed = true;
        if (menuState != null) {
            changed = false;
            for (int i = 0; i < positions.length; i++) {
                // Compares each slot's key in the incoming state with the key the slot had when
                // last bound; the items themselves may have been updated in place. Any single
                // difference marks the whole row as changed.
                if (!newMenuState.getItem(positions[i]).getKey().equals(boundKeys[i])) {
                    changed = true;
                }
            }
        }
        // the constructor's first bind runs before the slots are set up
        for (int i = 0; (boundKeys != null) && (i < positions.length); i++) {
            boundKeys[i] = newMenuState.getItem(positions[i]).getKey();
        }
        super.bind(newMenuState);
        if (changed) {
            clearView();
        }
    }

    /**
     * Pixel constants for the layout arithmetic: centerOffset is subtracted in centerX, minMargin
     * is the floor the margin setters clamp to, and extraRowHeight is added to the measured
     * two-line home label height.
     */
    private static int centerOffset = 120; // px
    private static int minMargin = 10; // px
    private static int extraRowHeight = 30; // px

    /**
     * Raises the margin to at least minMargin, so a negative result from centerX becomes 10 px.
     * The value is written into the view's existing layout params object and is skipped when those
     * params carry no margins.
     */
    private void setLeftMargin(ViewGroup leftTextView, int leftMargin) {
        leftMargin = Math.max(minMargin, leftMargin);
        ViewGroup.LayoutParams layoutParams = leftTextView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = leftMargin;
        }
    }

    /**
     * Right-side counterpart of setLeftMargin, with the same 10 px floor and the same skip when
     * the params have no margins.
     */
    private void setRightMargin(ViewGroup rightTextView, int rightMargin) {
        rightMargin = Math.max(minMargin, rightMargin);
        ViewGroup.LayoutParams layoutParams = rightTextView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = rightMargin;
        }
    }


    /**
     * Positions the left label so that a label wider than the arrow is centred on it. measure(0,
     * 0) passes an unspecified spec, which gives the text's natural width. Example with a screen
     * width of 1080 and a 100 px arrow: centerX gives 231, a 160 px label gives offset 60 and a
     * margin of 231 - 30 = 201, and any label no wider than the arrow keeps 231.
     */
    private void setLeftText(TextView textLeft, ViewGroup leftTextview, SpannableStringBuilder leftString,
                             int buttonWidth) {
        int leftMargin;
        textLeft.setText(leftString);
        textLeft.measure(0, 0);
        int w = textLeft.getMeasuredWidth();
        int cx = centerX(buttonWidth, 0);
        int offset = Math.max(0, w - buttonWidth);
        leftMargin = cx - offset / 2;
        setLeftMargin(leftTextview, leftMargin);
    }

    /**
     * Mirror of setLeftText for the right label, producing a right margin by the same arithmetic.
     */
    private void setRightText(TextView textRight, ViewGroup rightTextview, SpannableStringBuilder rightString, int buttonWidth) {
        int rightMargin;
        textRight.setText(rightString);
        textRight.measure(0, 0);
        int w = textRight.getMeasuredWidth();
        int cx = centerX(buttonWidth, 0);
        int offset = Math.max(0, w - buttonWidth);
        rightMargin = cx - offset / 2;
        setRightMargin(rightTextview, rightMargin);
    }

    /**
     * Builds the row on the first call and afterwards returns the cached view, ignoring both
     * position and convertView. bindRow must run before the height probe below, so that the label
     * saved there is the one it bound.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        if (view != null) {
            return view;
        }

        ViewGroup rowView;
        rowView = (ViewGroup) inflater.inflate(LayoutIds.v2_navigation_row, parent, false);
        NavigationRowHolder theHolder = new NavigationRowHolder(this, rowView, menuState, settings);

        bindRow(theHolder, menuState, settings, positions);

        // Keeps the home label between 198 and 298 px wide; the minimum is two thirds of textWidth
        // with integer division, 596 / 3 = 198.
        limitTextWidth(theHolder.buttonHome, theHolder.arrowWidth, 0);
        // The arrow layouts sit 10 px nearer the screen edges than the label centring point; with
        // a 1080 screen and a 100 px arrow that is 231 - 10 = 221 px.
        int leftMargin = centerX(theHolder.arrowWidth, 0) - 10;
        setLeftMargin(theHolder.leftButtonLayout, leftMargin); // button layout alignment
        int rightMargin = centerX(theHolder.arrowWidth, 0) - 10;
        setRightMargin(theHolder.rightButtonLayout, rightMargin); // button layout alignment

        // measure the height of two lines of home text to size the middle row
        CharSequence longLabel = theHolder.buttonHome.getText();
        // A fixed two-line probe makes the middle row's height independent of the real label's
        // length.
        theHolder.buttonHome.setText("A\nA");
        theHolder.buttonHome.measure(0, 0);
        int ht = theHolder.buttonHome.getMeasuredHeight();
        ht = ht + extraRowHeight;
        // maxHt is applied only when the probe is taller than the arrow, and in that case it
        // equals ht; otherwise the middle row keeps its layout height.
        int maxHt = Math.max(ht, theHolder.arrowHeight);
        ViewGroup.LayoutParams layoutParams = theHolder.rowLeftHomeRightLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams && ht > theHolder.arrowHeight) {
            ((ViewGroup.MarginLayoutParams) layoutParams).height = maxHt;
        }
        // Puts back the label bindRow set, which the probe overwrote; when home is hidden this is
        // the single space.
        theHolder.buttonHome.setText(longLabel);


        int colorScheme=menuState.colorScheme;

        // The holder travels with the row as its tag, and setPosition stores the superclass's
        // depth value in it, not the position argument.
        rowView.setTag(theHolder);
        settings.attachView(rowView);

        rowView.measure(0, 0);
        int w = rowView.getMeasuredWidth();
        int h = rowView.getMeasuredHeight();
        theHolder.setPosition(depth);
        // Caching here is what makes every later getView call return this same row until view is
        // reset.
        view = rowView;
        return rowView;
    }


  /**
   * Returns a fixed 298 px whatever the arguments, so every width and margin calculation in this
   * class works from that value.
   */
  private int textWidth(int buttonWidth, int minGap) {
            TextFilter.getScreenWidth(displayMetrics);
            return 298; // px
      }

    private void limitTextWidth(TextView tv, int buttonWidth, int minGap) {
         int w = textWidth(buttonWidth, minGap);
         tv.setMaxWidth(w);
         tv.setMinWidth((w * 2) / 3);
     }
    /**
     * return the left margin needed for the text given
     */
     private int centerX(int buttonWidth, int minGap) {
        // Centres a block made of two arrows, the fixed text width and centerOffset within the
        // screen width: (sw - 2 * buttonWidth - 298 - 120) / 2. With sw 1080 and buttonWidth 100
        // that is 231; with sw 600 it is -9, which the margin setters raise to 10.
        int sw = (TextFilter.getScreenWidth(displayMetrics));
        int leftMargin;
        int w = textWidth(buttonWidth, minGap);
        leftMargin = (sw - buttonWidth*2 - w - centerOffset)/2;
        return leftMargin;
    }


    /**
     * Wires and styles every slot of a newly inflated row. Each slot is read the same way: when
     * positions reaches its offset, the item supplies the header and the hidden flag; otherwise
     * the slot is hidden. The single item variable is reassigned per slot and only read inside a
     * visible branch, which needs the slot to exist, so a value left over from an earlier slot is
     * never used.
     */
    private void bindRow(final NavigationRowHolder holder,
                         final MenuState menuState,
                         final SelectableListView settings,
                         final int[] positions) {

        // Listeners go on all five buttons before any styling, even for hidden slots. Android's
        // setOnClickListener makes a view clickable, so the setClickable(false) calls for disabled
        // items must come after this, or clicks would be switched back on.
        holder.buttonUp.setOnClickListener(new ArrowClickListener(NavigationAdapter.this, settings, positions[0] + upIndex));

        holder.buttonLeft.setOnClickListener(new ArrowClickListener(NavigationAdapter.this, settings, positions[0] + leftIndex));

        holder.buttonHome.setOnClickListener(new ArrowClickListener(NavigationAdapter.this, settings, positions[0] + homeIndex));

        holder.buttonRight.setOnClickListener(new ArrowClickListener(NavigationAdapter.this, settings, positions[0] + rightIndex));

        holder.buttonDown.setOnClickListener(new ArrowClickListener(NavigationAdapter.this, settings, positions[0] + downIndex));

        int colorScheme = menuState.colorScheme;
        int alpha_opaque = StateConstants.primaryState.getColourNo().intValue() | 0xff000000;
        boolean leftHidden;
        MenuItem2 item = null;
        String newLeftHeader ="";
        // Always true here, because the constructor already needs itemIndexes[0].
        if (positions.length > leftIndex) {
            item = menuState.getItem(positions[leftIndex]);
            newLeftHeader = item.getHeader();
            leftHidden = item.isHidden();
        } else {
            leftHidden = true;
        }

        // Hidden left and right items use INVISIBLE, which keeps their space so the other cells of
        // the middle row stay put; hidden up and down items use GONE and collapse their rows.
        if (leftHidden) {
            holder.rowTextLeftLayout.setVisibility(View.INVISIBLE);
            holder.leftButtonLayout.setVisibility(View.INVISIBLE);
            holder.buttonLeft.setVisibility(View.INVISIBLE);
        } else {
            StyledText styledText = StyledTextCache.buildStyled(newLeftHeader);
            holder.leftButtonLayout.setVisibility(View.VISIBLE);
            holder.buttonLeft.setVisibility(View.VISIBLE);
            // Disabling only switches clicks off; the listener stays attached.
            if (item.isDisabled()) {
                holder.buttonLeft.setClickable(false);
            }
            // cf also chooses the arrow image: a light cell gets the black arrow and a dark one
            // the white arrow, so the arrow contrasts with its cell.
            int cf = item.convertValue(colorScheme); // compute color to match scheme

            if (ColorUtils.isLightColour(cf)) {
                holder.buttonLeft.setImageResource(DrawableResources.black_left_arrow);
            } else {
                holder.buttonLeft.setImageResource(DrawableResources.white_left_arrow);
            }

            // ORing with 0xff000000 sets every alpha bit, making the border fully opaque whatever
            // alpha the blend returned.
            int borderColor = ColorUtils.blendColour(cf, colorScheme) | 0xff000000;

            // RoundRectShape takes eight outer radii, an x and y pair for each corner, so every
            // corner is rounded by 25; the null inner arguments give a solid shape with no
            // cut-out.
            float[] outerBorder = {25, 25, 25, 25, 25, 25, 25, 25};
            final RoundRectShape rndRectShape = new RoundRectShape(outerBorder, /*inset*/ null, null);
            Drawable leftCellDrawable = new OutlinedShapeDrawable(rndRectShape, 0xff000000 | cf, borderColor, item.isDisabled(), true, colorScheme);
            holder.leftButtonLayout.setBackgroundDrawable(leftCellDrawable);  // match Button drawable

            // The layout carries the outlined drawable while the arrow button itself gets the flat
            // cell colour, whose alpha ColorUtils.applyAlpha derives from the disabled flag.
            int cellColor = ColorUtils.applyAlpha(cf, item.isDisabled());
            holder.buttonLeft.setBackgroundColor(cellColor);

            // The label colour is chosen from the scheme rather than cf, unlike the home label,
            // which is coloured from its own cell.
            int textColor = ColorUtils.blackOrWhiteFor(colorScheme);
            holder.textLeft.setTextColor(textColor | 0xff000000);
            // A set plusFlag makes the label flash; the animation is loaded through the
            // application context.
            if (item.plusFlag) {
                Animation cf_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.flash);
                holder.textLeft.startAnimation(cf_animation);
            }


            // The header goes through StyledTextCache and then MarkupSpanBuilder with the scheme
            // colour before setLeftText measures and positions it.
            SpannableStringBuilder leftString = MarkupSpanBuilder.applyThemeColor(styledText.getText(), colorScheme);
            setLeftText(holder.textLeft, holder.rowTextLeftLayout, leftString, holder.arrowWidth);
        }


        boolean rightHidden;
        String newRightHeader ="";
        if (positions.length > rightIndex) {
            item = menuState.getItem(positions[rightIndex]);
            newRightHeader = item.getHeader();
            rightHidden = item.isHidden();
        } else {
            rightHidden = true;
        }

        // Same steps as the left slot, with the right arrow images and setRightText for placement.
        if (rightHidden) {
            holder.rowTextRightLayout.setVisibility(View.INVISIBLE);
            holder.rightButtonLayout.setVisibility(View.INVISIBLE);
            holder.buttonRight.setVisibility(View.INVISIBLE);
        } else {
            StyledText styledRightText = StyledTextCache.buildStyled(newRightHeader);
            holder.rightButtonLayout.setVisibility(View.VISIBLE);
            holder.buttonRight.setVisibility(View.VISIBLE);
            if (item.isDisabled()) {
                holder.buttonRight.setClickable(false);
            }
            int buttonColor = item.convertValue(colorScheme); // compute color to match scheme
            if (ColorUtils.isLightColour(buttonColor)) {
                holder.buttonRight.setImageResource(DrawableResources.black_right_arrow);
            } else {
                holder.buttonRight.setImageResource(DrawableResources.white_right_arrow);
            }

            int borderColor = ColorUtils.blendColour(buttonColor, colorScheme) | 0xff000000;

            float[] outerBorder = {25, 25, 25, 25, 25, 25, 25, 25};
            final RoundRectShape rndRectShape = new RoundRectShape(outerBorder, /*inset*/null, null);
            Drawable rightCellDrawable = new OutlinedShapeDrawable(rndRectShape, 0xff000000 | buttonColor, borderColor, item.isDisabled(), true, colorScheme);
            holder.rightButtonLayout.setBackgroundDrawable(rightCellDrawable);  // match Button drawable

            int cellColorRight = ColorUtils.applyAlpha(buttonColor, item.isDisabled());
            holder.buttonRight.setBackgroundColor(cellColorRight);

            int textColorRight = ColorUtils.blackOrWhiteFor(colorScheme);
            holder.textRight.setTextColor(textColorRight | 0xff000000);
            if (item.plusFlag) {
                Animation cf_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.flash);
                holder.textRight.startAnimation(cf_animation);
            }

            SpannableStringBuilder rightString = MarkupSpanBuilder.applyThemeColor(styledRightText.getText(), colorScheme);

            setRightText(holder.textRight, holder.rowTextRightLayout, rightString, holder.arrowWidth);
        }

        String newUpHeader ="";
        boolean upHidden;
        if (positions.length > upIndex) {
            item = menuState.getItem(positions[upIndex]);
            newUpHeader = item.getHeader();
            upHidden = item.isHidden();
        } else {
            upHidden = true;
        }

        // up
        if (upHidden) {
            // Up hides its label row and button row together, so a missing item leaves no gap
            // above the middle row.
            holder.rowUpText.setVisibility(View.GONE);
            holder.rowUpButtonLayout.setVisibility(View.GONE);

        } else {
            holder.rowUpText.setVisibility(View.VISIBLE);
            holder.rowUpButtonLayout.setVisibility(View.VISIBLE);
            StyledText styledUpText = StyledTextCache.buildStyled(newUpHeader);
            holder.upButtonLayout.setVisibility(View.VISIBLE);
            holder.buttonUp.setVisibility(View.VISIBLE);
            if (item.isDisabled()) {
                holder.buttonUp.setClickable(false);
            }
            int cf = item.convertValue(colorScheme); // compute color to match scheme
            if (ColorUtils.isLightColour(cf)) {
                holder.buttonUp.setImageResource(DrawableResources.black_up_arrow);
            } else {
                holder.buttonUp.setImageResource(DrawableResources.white_up_arrow);
            }

            int borderColor = ColorUtils.blendColour(cf, colorScheme) | 0xff000000;

            float[] outerBorder = {25, 25, 25, 25, 25, 25, 25, 25};
            final RoundRectShape rndRectShape = new RoundRectShape(outerBorder, /*inset*/ null, null);
            Drawable JbuttonDrawable = new OutlinedShapeDrawable(rndRectShape, 0xff000000 | cf, borderColor, item.isDisabled(), true, colorScheme);
            holder.upButtonLayout.setBackgroundDrawable(JbuttonDrawable);  // match Button drawable

            int cellColorup = ColorUtils.applyAlpha(cf, item.isDisabled());
            holder.buttonUp.setBackgroundColor(cellColorup);

            int textColor = ColorUtils.blackOrWhiteFor(colorScheme);
            holder.textUp.setTextColor(textColor | 0xff000000);
            if (item.plusFlag) {
                Animation cf_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.flash);
                holder.textUp.startAnimation(cf_animation);
            }

            SpannableStringBuilder upString = MarkupSpanBuilder.applyThemeColor(styledUpText.getText(), colorScheme);
            // Up and Down labels are set as they are, without the margin arithmetic used for Left
            // and Right.
            holder.textUp.setText(upString);
        }

        String newDownHeader="";
        boolean downHidden;
        if (positions.length > downIndex) {
            item = menuState.getItem(positions[downIndex]);
            newDownHeader = item.getHeader();
            downHidden = item.isHidden();
        } else {
            downHidden = true;
        }

        // down
        if (downHidden) {
           // Same collapsing as for Up, here below the middle row.
           holder.rowDownLayout.setVisibility(View.GONE);
            holder.rowDownTextLayout.setVisibility(View.GONE);
        } else {
            holder.rowDownTextLayout.setVisibility(View.VISIBLE);
            holder.rowDownLayout.setVisibility(View.VISIBLE);
            StyledText styledText = StyledTextCache.buildStyled(newDownHeader);
            holder.downButtonLayout.setVisibility(View.VISIBLE);
            holder.buttonDown.setVisibility(View.VISIBLE);
            if (item.isDisabled()) {
                holder.buttonDown.setClickable(false);
            }
            int cf = item.convertValue(colorScheme); // compute color to match scheme
            if (ColorUtils.isLightColour(cf)) {
                holder.buttonDown.setImageResource(DrawableResources.black_down_arrow);
            } else {
                holder.buttonDown.setImageResource(DrawableResources.white_down_arrow);
            }

            int borderColor = ColorUtils.blendColour(cf, colorScheme) | 0xff000000;

            float[] outerBorder = {25, 25, 25, 25, 25, 25, 25, 25};
            final RoundRectShape rndRectShape = new RoundRectShape(outerBorder, /*inset*/ null, null);
            Drawable JbuttonDrawable = new OutlinedShapeDrawable(rndRectShape, 0xff000000 | cf, borderColor, item.isDisabled(), true, colorScheme);
            holder.downButtonLayout.setBackgroundDrawable(JbuttonDrawable);  // match Button drawable

            int cellColorup = ColorUtils.applyAlpha(cf, item.isDisabled());
            holder.buttonDown.setBackgroundColor(cellColorup);

            int textColor = ColorUtils.blackOrWhiteFor(colorScheme);
            holder.textDown.setTextColor(textColor | 0xff000000);
            if (item.plusFlag) {
                Animation cf_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.flash);
                holder.textDown.startAnimation(cf_animation);
            }

            SpannableStringBuilder downString = MarkupSpanBuilder.applyThemeColor(styledText.getText(), colorScheme);
            holder.textDown.setText(downString);
        }


        String newHomeHeader;
        boolean homeHidden;
        // With fewer than five indexes the home slot is hidden and gets an empty header.
        if (positions.length > homeIndex) {
            item = menuState.getItem(positions[homeIndex]);
            newHomeHeader = item.getHeader();
            homeHidden = item.isHidden();
        } else {
            homeHidden = true;
            newHomeHeader="";
        }


        if (homeHidden) {
            // The middle row collapses only when Left, Home and Right are all hidden; if any of
            // them is shown, it keeps its place.
            if (leftHidden && rightHidden) {
                holder.rowLeftHomeRightLayout.setVisibility(View.GONE);
                holder.rowTextRightLayout.setVisibility(View.GONE);
            }
            holder.buttonHome.setVisibility(View.INVISIBLE);
            holder.homeLayout.setVisibility(View.INVISIBLE);
            // A single space replaces the label; getView later saves and restores this text around
            // its height probe.
            holder.buttonHome.setText(" ");
        } else {
            StyledText styledText = StyledTextCache.buildStyled(newHomeHeader);

            holder.homeLayout.setVisibility(View.VISIBLE);
            holder.buttonHome.setVisibility(View.VISIBLE);
            if (item.isDisabled()) {
                holder.buttonHome.setClickable(false);
            }
            int cf = item.convertValue(colorScheme); // compute color to match scheme

            int borderColor = ColorUtils.blendColour(cf, colorScheme) | 0xff000000;

            float[] outerBorder = {25, 25, 25, 25, 25, 25, 25, 25};
            final RoundRectShape rndRectShape = new RoundRectShape(outerBorder, /*inset*/ null, null);
            Drawable leftCellDrawable = new OutlinedShapeDrawable(rndRectShape, 0xff000000 | cf, borderColor, item.isDisabled(), true, colorScheme);
            holder.homeLayout.setBackgroundDrawable(leftCellDrawable);  // match Button drawable

            // The home label lies on its own cell, so both its colour and the markup theme come
            // from cf rather than colorScheme.
            int textColor = ColorUtils.blackOrWhiteFor(cf);
            holder.buttonHome.setTextColor(textColor | 0xff000000);
            if (item.plusFlag) {
                Animation cf_animation = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimRes.flash);
                holder.buttonHome.startAnimation(cf_animation);
            }

            SpannableStringBuilder homeString = MarkupSpanBuilder.applyThemeColor(styledText.getText(), cf);
            holder.buttonHome.setText(homeString);
        }
    }


}
