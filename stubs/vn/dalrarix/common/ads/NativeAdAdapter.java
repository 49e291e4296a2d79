// Stand-in for the maker's native-ad adapter (vn.dalrarix.common.ads, not available; ads services
// are not rebuilt here): it wraps a list's adapter to place native ads between its rows, and as no
// ad network answers here, no ad row is ever placed, so positions are the wrapped adapter's.
package vn.dalrarix.common.ads;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter;

public class NativeAdAdapter extends SimpleWrapperAdapter<RecyclerView.ViewHolder> {
    private final String adUnitId;
    private final int maxAds;
    private AdSize adSize;
    private int firstPosition;
    private int interval;

    @SuppressWarnings("unchecked")
    public NativeAdAdapter(Context context, RecyclerView.Adapter adapter, String adUnitId, int maxAds) {
        super(adapter);
        this.adUnitId = adUnitId;
        this.maxAds = maxAds;
    }

    /** Ids are the wrapped adapter's (it already has them stable): only a change is passed on. */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        if (hasStableIds != hasStableIds()) super.setHasStableIds(hasStableIds);
    }

    /** Ads of this size, the first at position first, then one every next rows. */
    public void setAdConfig(AdSize adSize, int first, int next) {
        this.adSize = adSize;
        this.firstPosition = first;
        this.interval = next;
    }

    /** The wrapped adapter's position of a row (no ad rows are placed). */
    public int getOriginalPosition(int position) {
        return position;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
