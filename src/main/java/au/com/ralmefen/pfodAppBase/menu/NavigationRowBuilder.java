/*
 * Inflates and fills one menu row laid out as a cross of five controls: left, right, up and down
 * arrow buttons with captions, and a central home text button. getView inflates the layout and
 * wraps its views in a NavigationRowHolder2. It then calls bindArrows, which gives each control a
 * click listener and handles the entries of source.texts in left, right, up, down, home order: an
 * empty entry is hidden, any other gets its colour, arrow image, flashing and caption. The left
 * and right captions are placed by margins derived from the screen width through centerOffset, and
 * the holder is kept as the row view's tag.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.DrawableResources;
import au.com.ralmefen.pfodAppBase.AnimRes;
import au.com.ralmefen.pfodAppBase.LayoutIds;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ViewIds;

/**
 * Builds the view for a 'navigation' row of the menu.
 */
public class NavigationRowBuilder extends ViewDisabler implements
      MenuRowAdapter {

   /**
    * Pixel constants shared by every instance: buttonWidth is subtracted in centerOffset,
    * minMargin is the floor for every margin set by setLeftMargin and setRightMargin, and
    * rowPadding is added to the home button's measured height in getView.
    */
   private static int buttonWidth = 120;// in pxls for non-text space in middle
   private static int minMargin = 10;// in pxls
   private static int rowPadding = 8;// in pxls

   /**
    * Positions in source.texts for each control; bindArrows also gives each RowClickListener the
    * same number as its index, so the text order and the click index stay in step.
    */
   private int leftIndex = 0;
   private int rightIndex = 1;
   private int upIndex = 2;
   private int downIndex = 3;
   private int homeIndex = 4;

   private final MenuData source;
   private final LayoutInflater inflater;
   private final int rowIndex;
   private final DisplayMetrics displayMetrics;

   /**
    * rowIndex is what getView later stores in the holder, not the position argument that getView
    * receives.
    */
   public NavigationRowBuilder(LayoutInflater inflater, MenuData md,
         int rowIndex, SelectableListView tankMenu,
         DisplayMetrics displayMetrics, PfodBaseActivity activity) {
      super(tankMenu, activity);
      this.source = md;
      this.inflater = inflater;
      this.rowIndex = rowIndex;
      this.displayMetrics = displayMetrics;
   }

   /**
    * Sets v's left margin to px, raised to minMargin when smaller, so a px of -40 becomes 10; if
    * v's layout params do not carry margins nothing changes.
    */
   private void setLeftMargin(ViewGroup v, int px) {
      int newPx = px;
      if (px < minMargin) {
         newPx = minMargin;
      }
      ViewGroup.LayoutParams ll = v.getLayoutParams();
      if (ll instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams mll = (ViewGroup.MarginLayoutParams) ll;
         mll.leftMargin = newPx;
      }
   }

   /**
    * Mirror of setLeftMargin, with the same minMargin floor, but for the right margin.
    */
   private void setRightMargin(ViewGroup v, int px) {
      int newPx = px;
      if (px < minMargin) {
         newPx = minMargin;
      }
      ViewGroup.LayoutParams ll = v.getLayoutParams();
      if (ll instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams mll = (ViewGroup.MarginLayoutParams) ll;
         mll.rightMargin = newPx;
      }
   }

   /**
    * Does NOT adjust the padding
    */
   private void layoutLeftText(TextView t, ViewGroup v, SpannableStringBuilder iss, int imageWidth) {
      // The text is set before measure(0, 0) so the measured width reflects iss; the margin then
      // shrinks by half of any overhang past the icon: with centerOffset 283, icon 48 and text 100
      // px the margin is 283 - (100 - 48) / 2 = 257, and text narrower than the icon gives no
      // reduction.
      t.setText(iss);
      t.measure(0, 0);
      int widthPx = t.getMeasuredWidth();
      int pxSpaceToLeftOfCenter = centerOffset(imageWidth, 0);
      int leftPaddingPx = pxSpaceToLeftOfCenter
            - (Math.max(0, widthPx - imageWidth)) / 2;
      setLeftMargin(v, leftPaddingPx);
   }

   /**
    * Does NOT adjust the padding
    */
   private void layoutRightText(TextView t, ViewGroup v, SpannableStringBuilder iss, int imageWidth) {
      // Same formula as layoutLeftText, but the result is written as the right margin of v.
      t.setText(iss);
      t.measure(0, 0);
      int widthPx = t.getMeasuredWidth();
      int pxSpaceToLeftOfCenter = centerOffset(imageWidth, 0);
      int rightMarginPx = pxSpaceToLeftOfCenter
            - (Math.max(0, widthPx - imageWidth)) / 2;
      setRightMargin(v, rightMarginPx);
   }

   /**
    * Always inflates a fresh row and ignores convertView, so clickability, visibility and
    * animations from an earlier row never carry over.
    */
   @Override
   public View getView(int position,
         View convertView, ViewGroup parent) {
      ViewGroup rowView = (ViewGroup) inflater.inflate(
            LayoutIds.navigation_row, parent, false);
      NavigationRowHolder2 rh = new NavigationRowHolder2(
            (TextView) rowView.findViewById(ViewIds.textline),
            rowView, source, labelFactory);

      // bindArrows runs before the home button is sized and measured, so the measurement below
      // already includes its caption.
      bindArrows(rh, source.texts, labelFactory);
      sizeText(rh.homeButton, rh.iconWidth, 0);
      // adjust margins around the left and right buttons
      setLeftMargin(rh.leftLayout, centerOffset(rh.iconWidth, 0) - 10);
      // Both side layouts get centerOffset minus 10 px, floored at minMargin; for a 1080 px screen
      // and 48 px icon that is 283 - 10 = 273 px.
      setRightMargin(rh.rightLayout, centerOffset(rh.iconWidth, 0) - 10);
      // Grows the button row to fit the home button: a measured height of 60 plus rowPadding 8
      // gives 68, which replaces the layout height only when it exceeds the icon height, e.g. 48;
      // otherwise the layout keeps its own height.
      rh.homeButton.measure(0, 0);
      int h = rowPadding + rh.homeButton.getMeasuredHeight();
      if (h > rh.iconHeight) {
         ViewGroup.LayoutParams ll = rh.buttonRowLayout
               .getLayoutParams();
         if (ll instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mll = (ViewGroup.MarginLayoutParams) ll;
            mll.height = h;
         }
      }

      // The text line colour comes from ColorUtils.blackOrWhiteFor applied to source.count, the
      // same value the controls use as their default colour; OR-ing 0xFF000000 makes it fully
      // opaque.
      int rIndex = source.count;
      rh.textLine.setBackgroundColor(ColorUtils.blackOrWhiteFor(rIndex)
            | 0xFF000000);

      rowView.setTag(rh);
      labelFactory.attachView(rowView);
      rowView.measure(0, 0);
      rowView.getMeasuredWidth();
      rowView.getMeasuredHeight();
      // The holder records the constructor's rowIndex.
      rh.setPosition(rowIndex);
      return rowView;
   }

   /**
    * Returns a fixed 298 px whatever the arguments; both centerOffset and sizeText rest on this
    * value.
    */
   private int textWidth(int imageWidth, int centerDelta) {
      return 298; // fixed text width in pxls
   }

   /**
    * change maxWidth and minWidth
    */
   private void sizeText(TextView t, int imageWidth, int centerDelta) {
      // maxWidth gets the full text width and minWidth two thirds of it with integer division, so
      // 298 gives a minimum of 198.
      int excessPixels = textWidth(imageWidth, centerDelta);
      t.setMaxWidth(excessPixels);
      int minWidth = excessPixels * 2 / 3;
      t.setMinWidth(minWidth);
   }

   /**
    * Half of the screen width left after two icons, the text width and buttonWidth: 1080 - 2*48 -
    * 298 - 120 = 566, giving 283. On narrow screens the result can be negative, and the margin
    * setters then fall back to minMargin.
    */
   private int centerOffset(int imageWidth, int centerDelta) {
      int oddementPixels = TextFilter.getScreenWidth(displayMetrics) - 2
            * imageWidth - textWidth(imageWidth, centerDelta)
            - buttonWidth;
      int half = oddementPixels / 2;
      return half;
   }

   private void bindArrows(NavigationRowHolder2 rh, String[] texts,
         SelectableListView tankMenu) {
      // Every control gets a listener before the visibility checks, so hidden or non-clickable
      // controls still carry one.
      rh.upButton.setOnClickListener(new RowClickListener(this, tankMenu, upIndex));
      rh.leftButton.setOnClickListener(new RowClickListener(this, tankMenu, leftIndex));
      rh.homeButton.setOnClickListener(new RowClickListener(this, tankMenu, homeIndex));
      rh.rightButton.setOnClickListener(new RowClickListener(this, tankMenu, rightIndex));
      rh.downButton.setOnClickListener(new RowClickListener(this, tankMenu, downIndex));

      //handle left
      String tSource = (texts.length > leftIndex) ? texts[leftIndex] : "";
      // An entry missing because texts is shorter than the index is passed on as an empty string.
      RowState rowState = RenderCache.renderLine(tSource);
      if (rowState.isEmpty()) { // empty text
         // INVISIBLE keeps the space the view takes, so the other controls keep their places;
         // layoutLeftText still runs with an empty caption and sets the left text margin.
         rh.leftLayout.setVisibility(View.INVISIBLE);
         rh.leftButton.setVisibility(View.INVISIBLE);
         layoutLeftText(rh.leftText, rh.leftTextLayout, new SpannableStringBuilder(), rh.iconWidth);
      } else {
         rh.leftLayout.setVisibility(View.VISIBLE);
         rh.leftButton.setVisibility(View.VISIBLE);
         if (rowState.isIgnored()) {
            // An ignored entry stays visible but its button cannot be clicked.
            rh.leftButton.setClickable(false);
         }
         // Each control resolves its colour this way: the rendered colour, or source.count when
         // the row state asks for the default.
         int rVal = rowState.getColor();
         if (rowState.useDefaultColor()) {
            rVal = source.count;
         }
         // Picks the black arrow drawable when isLightColour reports rVal as light, otherwise the
         // white one.
         if (ColorUtils.isLightColour(rVal)) {
            rh.leftButton.setImageResource(DrawableResources.black_left_arrow);
         } else {
            rh.leftButton.setImageResource(DrawableResources.white_left_arrow);
         }
         rh.leftButton.setBackgroundColor(rVal | 0xFF000000);
         rh.leftText.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
         // Only the caption flashes, not the arrow button; a new animation is loaded for each
         // flashing control.
         if (rowState.isFlashing()) {
            Animation flashAnim = AnimationUtils.loadAnimation(
                  activityHost.getApplicationContext(), AnimRes.flash);
            rh.leftText.startAnimation(flashAnim);
         }
         // MarkupSpanner recolours the caption's markup against rVal before layoutLeftText sets
         // and places it.
         layoutLeftText(rh.leftText, rh.leftTextLayout, MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rVal), rh.iconWidth);
      } // finished leftText

      //handle right text
      tSource = (texts.length > rightIndex) ? texts[rightIndex] : "";
      // The right entry repeats the left steps with the right-side views and writes the right
      // margin.
      rowState = RenderCache.renderLine(tSource);
      if (rowState.isEmpty()) { // empty text
         rh.rightLayout.setVisibility(View.INVISIBLE);
         rh.rightButton.setVisibility(View.INVISIBLE);
         layoutRightText(rh.rightText, rh.rightTextLayout, new SpannableStringBuilder(), rh.iconWidth);
      } else {
         rh.rightLayout.setVisibility(View.VISIBLE);
         rh.rightButton.setVisibility(View.VISIBLE);
         if (rowState.isIgnored()) {
            rh.rightButton.setClickable(false);
         }
         int rVal = rowState.getColor();
         if (rowState.useDefaultColor()) {
            rVal = source.count;
         }
         if (ColorUtils.isLightColour(rVal)) {
            rh.rightButton.setImageResource(DrawableResources.black_right_arrow);
         } else {
            rh.rightButton.setImageResource(DrawableResources.white_right_arrow);
         }
         rh.rightButton.setBackgroundColor(rVal | 0xFF000000);
         rh.rightText.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
         if (rowState.isFlashing()) {
            Animation flashAnim = AnimationUtils.loadAnimation(
                  activityHost.getApplicationContext(), AnimRes.flash);
            rh.rightText.startAnimation(flashAnim);
         }
         layoutRightText(rh.rightText, rh.rightTextLayout, MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rVal), rh.iconWidth);
      } // finished rightText

      //handle up text
      tSource = (texts.length > upIndex) ? texts[upIndex] : "";
      // Up and down captions are set directly with no margin layout; an empty entry gets a single
      // space as its caption.
      rowState = RenderCache.renderLine(tSource);
      if (rowState.isEmpty()) { // empty text
         rh.upLayout.setVisibility(View.INVISIBLE);
         rh.upButton.setVisibility(View.INVISIBLE);
         rh.upText.setText(" ");
      } else {
         rh.upLayout.setVisibility(View.VISIBLE);
         rh.upButton.setVisibility(View.VISIBLE);
         if (rowState.isIgnored()) {
            rh.upButton.setClickable(false);
         }
         int rVal = rowState.getColor();
         if (rowState.useDefaultColor()) {
            rVal = source.count;
         }
         if (ColorUtils.isLightColour(rVal)) {
            rh.upButton.setImageResource(DrawableResources.black_up_arrow);
         } else {
            rh.upButton.setImageResource(DrawableResources.white_up_arrow);
         }
         rh.upButton.setBackgroundColor(rVal | 0xFF000000);
         rh.upText.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
         if (rowState.isFlashing()) {
            Animation flashAnim = AnimationUtils.loadAnimation(
                  activityHost.getApplicationContext(), AnimRes.flash);
            rh.upText.startAnimation(flashAnim);
         }
         rh.upText.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rVal));
      } // finished upText

      //handle down text
      tSource = (texts.length > downIndex) ? texts[downIndex] : "";
      // Same steps as the up entry, using the down views and down arrow drawables.
      rowState = RenderCache.renderLine(tSource);
      if (rowState.isEmpty()) { // empty text
         rh.downLayout.setVisibility(View.INVISIBLE);
         rh.downButton.setVisibility(View.INVISIBLE);
         rh.downText.setText(" ");
      } else {
         rh.downLayout.setVisibility(View.VISIBLE);
         rh.downButton.setVisibility(View.VISIBLE);
         if (rowState.isIgnored()) {
            rh.downButton.setClickable(false);
         }
         int rVal = rowState.getColor();
         if (rowState.useDefaultColor()) {
            rVal = source.count;
         }
         if (ColorUtils.isLightColour(rVal)) {
            rh.downButton.setImageResource(DrawableResources.black_down_arrow);
         } else {
            rh.downButton.setImageResource(DrawableResources.white_down_arrow);
         }
         rh.downButton.setBackgroundColor(rVal | 0xFF000000);
         rh.downText.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
         if (rowState.isFlashing()) {
            Animation flashAnim = AnimationUtils.loadAnimation(
                  activityHost.getApplicationContext(), AnimRes.flash);
            rh.downText.startAnimation(flashAnim);
         }
         rh.downText.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rVal));
      } // finished downText

      //handle home button
      tSource = (texts.length > homeIndex) ? texts[homeIndex] : "";
      // Home is a text button, so no arrow image is chosen, and its caption, colours and flashing
      // apply to the button itself.
      rowState = RenderCache.renderLine(tSource);
      if (rowState.isEmpty()) { // empty text
         rh.homeButton.setVisibility(View.INVISIBLE);
         rh.homeLayout.setVisibility(View.INVISIBLE);
         rh.homeButton.setText(" ");
      } else {
         rh.homeLayout.setVisibility(View.VISIBLE);
         rh.homeButton.setVisibility(View.VISIBLE);
         if (rowState.isIgnored()) {
            rh.homeButton.setClickable(false);
         }
         int rVal = rowState.getColor();
         if (rowState.useDefaultColor()) {
            rVal = source.count;
         }
         rh.homeButton.setBackgroundColor(rVal
               | 0xFF000000);
         rh.homeButton.setTextColor(StateConstants.primaryState.getColourNo() | 0xFF000000);
         if (rowState.isFlashing()) {
            Animation flashAnim = AnimationUtils.loadAnimation(
                  activityHost.getApplicationContext(), AnimRes.flash);
            rh.homeButton.startAnimation(flashAnim);
         }
         rh.homeButton.setText(MarkupSpanner.applyBlackWhiteColor(rowState.getText(), rVal));
      } // finished home text
   }

   /**
    * Reports the NAVIAGATION_ROW ordinal as this row's view type.
    */
   @Override
   public int getViewType() {
      return RowType.NAVIAGATION_ROW.ordinal();
   }
}
