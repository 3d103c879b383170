/*
 * Subclasses LinearLayoutManager without adding behaviour, passing the Context straight to the
 * superclass constructor.
 */
package launcher.samp.newthings.gui.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {
    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }
}
