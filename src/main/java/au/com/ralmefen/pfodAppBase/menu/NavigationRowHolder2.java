/*
 * Looks up and keeps the views of an inflated navigation row so NavigationRowBuilder can fill them
 * without repeated findViewById calls. The constructor runs all lookups against the row view once
 * and reads the left button's drawable size, which the builder uses as the icon size when setting
 * margins and the row height.
 */
package au.com.ralmefen.pfodAppBase.menu;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.SelectableListView;
import au.com.ralmefen.pfodAppBase.ViewIds;

/**
 * Holds the views of a navigation row.
 */
class NavigationRowHolder2 {
   MenuData source;
   boolean clickable = true;
   int bestHeight = Integer.MAX_VALUE;

   /**
    * Set through setPosition with the builder's rowIndex.
    */
   int position;

   final TextView textLine;
   
   final ViewGroup rowView;

   final LinearLayout upLayout;
   final ImageButton upButton;
   final TextView upText;

   
   final LinearLayout buttonRowLayout;
   
   final LinearLayout leftLayout;
   final ImageButton leftButton;
   final TextView leftText;
   final LinearLayout leftTextLayout;
   final int iconWidth ;
   final int iconHeight ;

   final LinearLayout rightLayout;
   final ImageButton rightButton;
   final TextView rightText;
   final LinearLayout rightTextLayout;

   final LinearLayout downLayout;
   final ImageButton downButton;
   final TextView downText;

   final LinearLayout homeLayout;
   final TextView homeButton;


   NavigationRowHolder2(TextView tl, ViewGroup v, MenuData md,
         SelectableListView tankMenu) {
      textLine = tl;
      rowView = v;
      this.source = md;
      
      upLayout = (LinearLayout) v.findViewById(ViewIds.UpButtonLayout);
      upButton = (ImageButton) v.findViewById(ViewIds.ButtonUp);
      upText = (TextView) v.findViewById(ViewIds.text_up);
      
      buttonRowLayout = (LinearLayout) v.findViewById(ViewIds.ButtonRowLayout);
      
      leftLayout = (LinearLayout) v.findViewById(ViewIds.LeftButtonLayout);
      leftButton = (ImageButton) v.findViewById(ViewIds.ButtonLeft);
      leftText = (TextView) v.findViewById(ViewIds.text_left);
      leftTextLayout = (LinearLayout) v.findViewById(ViewIds.text_left_layout);

      
      // The left arrow's intrinsic drawable size stands for every icon; ButtonLeft must already
      // have a drawable when the row is inflated, since getDrawable() is dereferenced directly.
      iconWidth = leftButton.getDrawable().getIntrinsicWidth();
      iconHeight = leftButton.getDrawable().getIntrinsicHeight();

      
      rightLayout = (LinearLayout) v.findViewById(ViewIds.RightButtonLayout);
      rightButton = (ImageButton) v.findViewById(ViewIds.ButtonRight);
      rightText = (TextView) v.findViewById(ViewIds.text_right);
      rightTextLayout = (LinearLayout) v.findViewById(ViewIds.text_right_layout);
      
      downLayout = (LinearLayout) v.findViewById(ViewIds.DownButtonLayout);
      downButton = (ImageButton) v.findViewById(ViewIds.ButtonDown);
      downText = (TextView) v.findViewById(ViewIds.text_down);
      
      homeLayout = (LinearLayout) v.findViewById(ViewIds.HomeLayout);
      // The home control is a TextView, unlike the ImageButton arrows, so it shows styled text
      // rather than an image.
      homeButton = (TextView) v.findViewById(ViewIds.ButtonHome);
      
   }

   final void setPosition(int pos) {
      this.position = pos;
   }
}
