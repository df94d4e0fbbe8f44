// Stand-in for the support library's AppCompatActivity (appcompat-v7, obfuscated as
// android.support.v7.a.e): a plain Activity whose a(Toolbar) makes the toolbar its action bar,
// and whose getPlotMenu() registers menu-visibility listeners on that action bar.
package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class e extends Activity {

  /**
   * Goes through the platform's setActionBar, where the library sets a support action bar read by
   * getSupportActionBar.
   */
  public void a(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  /** The action bar's menu visibility. */
  public final class MenuVisibility {
    public void setListener(final c listener) {
      ActionBar bar = getActionBar();
      if (bar != null) {
        bar.addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
          @Override
          public void onMenuVisibilityChanged(boolean isVisible) {
            listener.a(isVisible);
          }
        });
      }
    }
  }

  public MenuVisibility getPlotMenu() {
    return new MenuVisibility();
  }
}
