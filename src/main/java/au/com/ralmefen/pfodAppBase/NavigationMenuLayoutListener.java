/*
 * Measures the menu layout once, after the first layout pass, and sizes the prompt to fit. It
 * stores the quit button height with margins in pendingFlagK and the prompt height with margins in
 * pendingFlagM. screenHeight is the menuLayout height minus its margins. The prompt gets the space
 * left after maxItemHeight and the button, capped at its own height. For example, screenHeight
 * 1000, maxItemHeight 700 and pendingFlagK 120 leave 180, and a prompt of 150 gets 150. The
 * listener then removes itself through reflection.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

class NavigationMenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final NavigationMenuViewActivity activity;

    NavigationMenuLayoutListener(NavigationMenuViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // A nonzero pendingFlagK marks the measurement as done, so later layout passes skip it; a
        // measured size of zero repeats the measurement.
        if (activity.pendingFlagK == 0) {
            // ViewGroup.MarginLayoutParams are needed to get topMargin and bottomMargin
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) activity.quitButton.getLayoutParams();
            activity.pendingFlagK = activity.quitButton.getMeasuredHeight() + p.topMargin + p.bottomMargin;
            ViewGroup.MarginLayoutParams pTitle = (ViewGroup.MarginLayoutParams) activity.menuPrompt.getLayoutParams();
            activity.pendingFlagM = activity.menuPrompt.getHeight() + pTitle.topMargin + pTitle.bottomMargin;
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) activity.menuLayout.getLayoutParams();
            activity.screenHeight = (activity.menuLayout.getMeasuredHeight() - margins.topMargin - margins.bottomMargin);
            int leftOver = activity.screenHeight - activity.maxItemHeight - activity.pendingFlagK;
            if (NavigationMenuViewActivity.debugLogging)
                Log.d(activity.getSimpleClassName(), "Setting sizes exitButtonSize:" + activity.pendingFlagK
                        + " screenHeight:" + activity.screenHeight
                        + " usedSpace:" + activity.maxItemHeight
                        + " promptViewHeight:" + activity.pendingFlagM);
            // The result can be negative when the items and button overflow, and it is applied
            // anyway.
            leftOver = Math.min(leftOver, activity.pendingFlagM);
            // always adjust even if leftOver < 0
            activity.setMenuPromptHeight(leftOver);

            ViewTreeObserver obs = activity.menuLayout.getViewTreeObserver();
            // removeOnGlobalLayoutListener was added in API 16, JELLY_BEAN
            // so use reflection to get the method
            if (Build.VERSION.SDK_INT < 16) {

                // removeGlobalOnLayoutListener(OnGlobalLayoutListener) call deprecated in JELLY_BEAN.
                Method m = TextFilter.findDeclaredMethod(obs, "removeGlobalOnLayoutListener", new Class<?>[]{ViewTreeObserver.OnGlobalLayoutListener.class});
                if (m != null) {
                    Object[] args = {this};
                    TextFilter.invokeAccessible(obs, m, args);
                }

            } else {

                // removeOnGlobalLayoutListener(OnGlobalLayoutListener) call added in JELLY_BEAN
                Method m = TextFilter.findDeclaredMethod(obs, "removeOnGlobalLayoutListener", new Class<?>[]{ViewTreeObserver.OnGlobalLayoutListener.class});
                if (m != null) {
                    Object[] args = {this};
                    TextFilter.invokeAccessible(obs, m, args);
                }
            }
        }

    }
}
