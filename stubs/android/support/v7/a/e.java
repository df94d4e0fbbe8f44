// Stand-in for the support library's AppCompatActivity (appcompat-v7, obfuscated as
// android.support.v7.a.e): a plain Activity whose a(Toolbar) makes the toolbar its action bar.
package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class e extends Activity {

  public void a(Toolbar toolbar) {
    setActionBar(toolbar);
  }
}
