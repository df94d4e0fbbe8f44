/*
 * Builds the list row for a plain text menu item, once per item. It inflates a label or button
 * layout, makes rounded outlined backgrounds from the item's colour, and hands the views to a
 * TextRowHolder, which attaches the tap handling. The built row is cached in the inherited view
 * field and returned unchanged on every later call. Leading-flag and hidden rows get flat opaque
 * colour; other rows get the outlined drawable over the scheme colour.
 */
package au.com.ralmefen.pfodAppBase.menu;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanBuilder;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StyledText;
import au.com.ralmefen.pfodAppBase.DrawingSupport.ColorUtils;
import au.com.ralmefen.pfodAppBase.DrawingSupport.OutlinedShapeDrawable;
import au.com.ralmefen.pfodAppBase.PfodBaseActivity;
import au.com.ralmefen.pfodAppBase.R;

public class TextRowBuilder extends ItemView implements MenuRowSource {


    public TextRowBuilder(LayoutInflater inflater, MenuState state, int index,
            SelectableListView selectListView, PfodBaseActivity theActivity,int position) {
        super(state, selectListView, inflater, theActivity, index,position);
    }

    @Override
	public View getView(int pos, View convertView, ViewGroup parent) {

        View row;
        if (view != null) {
            // we only build the row once
            row = view;
        } else {
            ViewGroup rowView;
            // Any style other than V2_LABEL gets the button text layout.
            if (backgroundStyle == RowType.V2_LABEL) {
				rowView = (ViewGroup) inflater.inflate(R.layout.v2_label_row, parent, false);
			} else {
				rowView = (ViewGroup) inflater.inflate(R.layout.v2_text_row, parent, false);
			}

            row = rowView;
            // This local colour is converted from the item against the scheme, and it shadows the
            // inherited colour field.
            int colour = item.convertValue(menuState.colorScheme);

            // All four corners get a 25 px radius. The default outline uses the blended colour and
            // the pressed outline the row colour, and the OR with 0xFF000000 makes each one
            // opaque.
            float radius = 25;
            float[] r2 = new float[] { radius, radius, // top left radius in px
                    radius, radius, // top right radius in px
                    radius, radius, // bottom right radius in px
                    radius, radius // bottom left radius in px
            };
            RoundRectShape rrShape = new RoundRectShape(r2, null, null);
            int outlineColour = ColorUtils.blendColour(colour,menuState.colorScheme);
            outlineColour = outlineColour | 0xFF000000;
            // Only button rows are drawn disabled; label rows ignore the item's disabled flag
            // here.
            boolean disable = (backgroundStyle != RowType.V2_LABEL)&&(item.isDisabled());
            defaultBackground = new OutlinedShapeDrawable(rrShape, colour | 0xFF000000, outlineColour, disable,false,menuState.colorScheme);
            ShapeDrawable pressedBackground = new OutlinedShapeDrawable(rrShape, colour | 0xFF000000, colour, disable,false,menuState.colorScheme);

            LinearLayout rowLayout = (LinearLayout) rowView.findViewById(R.id.linear);

            TextRowHolder aHolder = new TextRowHolder(index, (TextView) rowView.findViewById(R.id.text), rowView, item,
                    rowLayout, settings, defaultBackground, pressedBackground);
            aHolder.setPosition(index);
            rowView.setTag(aHolder);
            settings.attachView(rowView);
            StyledText text = aHolder.getDisplayText();

            // Leading-flag and hidden rows paint the row, layout and text in the opaque row colour
            // and are greyed, so they show as a flat band instead of a button.
            if ((textStyle.isLeadingFlag()) || item.isHidden()) {
                // leading text or hidden row
                aHolder.rowView.setBackgroundColor(0xFF000000 | colour);
                aHolder.layout.setBackgroundColor(0xFF000000 | colour);
                aHolder.valueText.setBackgroundColor(0xFF000000 | colour);
                disableView(aHolder.rowView);
            } else {
                // if a regular row, make sure shows as a regular text row, not a row created for a leading row
                aHolder.layout.setBackgroundDrawable(defaultBackground);
                // Behind the rounded layout, the row takes the scheme colour, so the area outside
                // the corners shows the scheme colour.
                aHolder.rowView.setBackgroundColor(menuState.colorScheme);

            }
            item.setLayout(rowLayout);
            // Hidden rows collapse with GONE, and the text styling below is skipped.
            if (item.isHidden()) {
                aHolder.rowView.setVisibility(View.GONE);
                aHolder.layout.setVisibility(View.GONE);
                aHolder.valueText.setVisibility(View.GONE);
            } else {
                if (item.isDisabled()) {
                    disableView(aHolder.rowView);
                }
                if (item.isPlus()) {
                    Animation an = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.flash);
                    aHolder.valueText.startAnimation(an);
                }

                // Text is black or white, chosen against the row colour and forced opaque.
                int outlineColor = ColorUtils.blackOrWhiteFor(colour);
                outlineColor = outlineColor | 0xff000000; // solid
                aHolder.valueText.setTextColor(outlineColor);

				SpannableStringBuilder stringBuilder = MarkupSpanBuilder.applyThemeColor(text.getText(), colour);

                aHolder.valueText.setText(stringBuilder) ;
                applyBackground();
            }
            aHolder.setPosition(index);
            // Caching the row here makes the first branch return it on later calls.
            this.view = row;
        }
        return row;
    }

}
