package com.akexorcist.roundcornerprogressbar.indeterminate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the round-corner-progress-bar library (not served here): an indeterminate
 * horizontal progress bar.
 */
public class IndeterminateCenteredRoundCornerProgressBar extends ProgressBar {
    public IndeterminateCenteredRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
