// Stand-in for fabtransitionactivity's SheetLayout (not served): a sheet that grows out of a
// floating action button. Here the sheet shows at once (no reveal animation), hiding the button,
// and reports the end of the expansion to its listener; contracting hides it and shows the button.
package com.github.fabtransitionactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SheetLayout extends FrameLayout {

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private FloatingActionButton fab;
    private OnFabAnimationEndListener listener;

    public SheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.INVISIBLE);
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        this.listener = listener;
    }

    public void expandFab() {
        if (fab != null) fab.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        if (listener != null) listener.onFabAnimationEnd();
    }

    public void contractFab() {
        setVisibility(View.INVISIBLE);
        if (fab != null) fab.setVisibility(View.VISIBLE);
    }
}
