// Stand-in for the support library's Toolbar (appcompat-v7) under the member names the project
// calls: a(Drawable) sets the logo, b(CharSequence) the title, c(CharSequence) the subtitle.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Rests on the platform Toolbar, which needs API 21, unlike the library's own toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

  public Toolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void a(Drawable logo) {
    setLogo(logo);
  }

  public void b(CharSequence title) {
    setTitle(title);
  }

  public void c(CharSequence subtitle) {
    setSubtitle(subtitle);
  }
}
