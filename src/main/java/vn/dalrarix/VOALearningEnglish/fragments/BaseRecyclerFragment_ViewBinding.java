/*
 * Fills a BaseRecyclerFragment's progress layout, swipe-refresh layout and recycler view from the
 * inflated view by required IDs, throwing if one is absent or of another type. It also loads three
 * strings for the loading-error screen: title, message and retry button text. unbind() clears the
 * fragment's view references once; a second call throws.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.content.Context;
import android.content.res.Resources;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vlonjatg.progressactivity.ProgressFrameLayout;

import vn.dalrarix.VOALearningEnglish.R;

public class BaseRecyclerFragment_ViewBinding implements Unbinder {
  private BaseRecyclerFragment target;

  @UiThread
  public BaseRecyclerFragment_ViewBinding(BaseRecyclerFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRootView'", ProgressFrameLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The strings come from the source view's context, so they follow that context's locale and
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.errorTextTitle = res.getString(R.string.LoadingError);
    target.errorTextContent = res.getString(R.string.msgLoadingError);
    target.errorButtonText = res.getString(R.string.TryAgain);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRecyclerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the three view fields are nulled; errorTextTitle, errorTextContent and errorButtonText
    // keep their values after unbinding.
    target.mRootView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
