// Stand-in for the support library's LinearLayoutCompat (appcompat-v7): a plain LinearLayout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutCompat extends LinearLayout {

  public LinearLayoutCompat(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
