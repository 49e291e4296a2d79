package ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import components.FragmentC;

/**
 * Home's Programs tab: the program grid of fragments/ProgramListFragment, injected through the
 * graph and padded above the mini player.
 */
public class ProgramListFragment extends vn.dalrarix.VOALearningEnglish.fragments.ProgramListFragment {
    private int bottomInset;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentC.inject(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyBottomPadding(bottomInset);
    }

    /** Keeps the last covers clear of a view of this height at the bottom (the mini player). */
    public void applyBottomPadding(int inset) {
        bottomInset = inset;
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingTop() + inset);
        }
    }
}
