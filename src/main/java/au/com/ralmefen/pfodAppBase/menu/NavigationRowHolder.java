/*
 * Looks up each view of one inflated navigation row once, in the constructor, so NavigationAdapter
 * can style and wire them through plain field access. Each cast must match the view type in the
 * row layout, or construction throws ClassCastException. getView creates the holder before calling
 * bindRow and then stores it on the row as its tag.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.support.v7.widget.LinearLayoutCompat;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ViewIds;

/**
 * Holds the views of a navigation row so they are looked up only once.
 */
class NavigationRowHolder {

    final ViewGroup rowView;
    /**
     * The menu state the row was built from, as passed to the constructor.
     */
    MenuState state;
    boolean visible;
    final LinearLayoutCompat rowUpText;
    final LinearLayoutCompat rowUpButtonLayout;
    final LinearLayoutCompat upButtonLayout; // inner layout for up key style
    final ImageButton buttonUp;
    final TextView textUp;
    final LinearLayoutCompat rowLeftHomeRightLayout;  // left Home Right layout
    final LinearLayoutCompat leftButtonLayout; // inner layout for left key style
    final ImageButton buttonLeft;
    final TextView textLeft;
    final LinearLayoutCompat rowTextLeftLayout;  // left/right text layout
    /**
     * Intrinsic size of the left arrow drawable; NavigationAdapter uses the width as the button
     * width in all its margin arithmetic and compares the height with the measured label height.
     */
    final int arrowWidth;
    final int arrowHeight;
    final LinearLayoutCompat rightButtonLayout; // inner layout for right key style
    final ImageButton buttonRight;
    final TextView      textRight;
    final LinearLayoutCompat rowTextRightLayout;  // left/right text layout
    final LinearLayoutCompat rowDownLayout; // whole row down arrow
    final LinearLayoutCompat downButtonLayout; // inner layout for down key style
    final ImageButton buttonDown;
    final TextView textDown;
    final LinearLayoutCompat rowDownTextLayout; // whole row down text
    final LinearLayoutCompat homeLayout;
    final TextView buttonHome;
    /**
     * Receives the adapter's depth value from getView through setPosition, rather than the list
     * position argument.
     */
    int position;
    int cachedHeight;
    final NavigationAdapter owner;

    NavigationRowHolder(final NavigationAdapter owner, final ViewGroup rowView, final MenuState menuState, final SelectableListView settings) {
        this.owner = owner;
        this.visible = true;
        this.cachedHeight = Integer.MAX_VALUE;
        this.rowView = rowView;

        this.state = menuState;

        // findViewById returns null for an id missing from the row layout; such a field then stays
        // null and fails only where it is first used.
        this.rowUpText = (LinearLayoutCompat) rowView.findViewById(ViewIds.row_up_text);
        this.rowUpButtonLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.row_up_button);
        this.upButtonLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.UpButtonLayout);
        this.buttonUp = (ImageButton) rowView.findViewById(ViewIds.ButtonUp);
        this.textUp = (TextView) rowView.findViewById(ViewIds.text_up);
        this.rowLeftHomeRightLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.row_left_home_right_layout);
        this.leftButtonLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.LeftButtonLayout);
        this.buttonLeft = (ImageButton) rowView.findViewById(ViewIds.ButtonLeft);
        this.textLeft = (TextView) rowView.findViewById(ViewIds.text_left);
        this.rowTextLeftLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.row_text_left_layout);
        // Read here, before bindRow sets the arrow images, so the size comes from the drawable the
        // layout gives ButtonLeft; without one, getDrawable returns null and this line throws.
        this.arrowWidth =  this.buttonLeft.getDrawable().getIntrinsicWidth();
        this.arrowHeight =  this.buttonLeft.getDrawable().getIntrinsicHeight();
        this.rightButtonLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.RightButtonLayout);
        this.buttonRight = (ImageButton) rowView.findViewById(ViewIds.ButtonRight);
        this.textRight = (TextView) rowView.findViewById(ViewIds.text_right);
        this.rowTextRightLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.row_text_right_layout);
        this.rowDownLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.row_down_layout);
        this.downButtonLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.DownButtonLayout);
        this.buttonDown = (ImageButton) rowView.findViewById(ViewIds.ButtonDown);
        this.textDown = (TextView) rowView.findViewById(ViewIds.text_down);
        this.rowDownTextLayout = (LinearLayoutCompat)rowView.findViewById(ViewIds.row_down_text_layout);

        this.homeLayout = (LinearLayoutCompat) rowView.findViewById(ViewIds.HomeLayout);
        this.buttonHome = (TextView) rowView.findViewById(ViewIds.ButtonHome);
    }

    final void setPosition(final int position) {
        this.position = position;
    }
}
