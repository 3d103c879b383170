/*
 * Shows or hides a view either at once or with a 300 ms alpha fade, setting visibility and alpha
 * itself in every branch.
 */
package launcher.samp.newthings.gui.util;

import android.view.View;

public class Utils {
    private static final long FADE_MS = 300;

    public static void ShowLayout(View view, boolean animate) {
        view.setVisibility(View.VISIBLE);
        if (animate) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(FADE_MS);
        } else {
            // Alpha goes back to 1 because an animated hide leaves the view at alpha 0.
            view.setAlpha(1f);
        }
    }

    public static void HideLayout(View view, boolean animate) {
        if (animate) {
            // GONE is applied only when the fade ends, so the view keeps its space while fading
            // out.
            view.animate().alpha(0f).setDuration(FADE_MS).withEndAction(() -> view.setVisibility(View.GONE));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
