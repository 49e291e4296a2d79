/*
 * Connects card values to card views through dirty bits. Each setter stores its value, sets that
 * value's bit under the instance lock, then calls a with the same id w uses, and then s. h takes
 * and clears all bits at once and updates only the views whose bit, or the full-rebind bit 2048,
 * is set; m reports pending bits.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.mikepenz.iconics.view.IconicsTextView;

import d0.b_2;
import h1.e_2;
import i1.a_2;

public class CardItemBindingImpl extends CardItemBindingBase {

	@Nullable
	public static final SparseIntArray sViewsWithIds;

	static {
		// imageViewPhoto is paired with 8, the slot the constructor casts to the card's ImageView.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(
				R.id.imageViewPhoto, 8);
	}

	/**
	 * Created on first need and then reused, so the four clickable views share one wrapper whose
	 * target is swapped on each rebind.
	 */
	public ClickListenerImpl mClickListenerImpl;

	// One bit per bound variable; bit 0x800 requests a full rebind.
	public long mDirtyFlags = -1L;

	public CardItemBindingImpl(
			@NonNull e_2 component, @NonNull View root) {
		// The array from p, called with a count of 9, is read by fixed index 0 to 8 in the
		// three-argument constructor.
		this(component, root, p(component, root, 9,
				null, sViewsWithIds));
	}

	/**
	 * setTitle and setBadgeCount only store the value; they set no dirty bit and call neither a
	 * nor s, so by themselves they trigger no view update.
	 */
	public void setTitle(@Nullable String s) {
		mTitle = s;
	}

	public void setBadgeCount(@Nullable Integer s) {
		mBadgeCount = s;
	}

	public void setIcon(@Nullable String s) {
		mIcon = s;
		synchronized (this) {
			mDirtyFlags |= 2;
		}
		a(4);
		super.s();
	}

	public void setDate(@Nullable String s) {
		mDate = s;
		synchronized (this) {
			mDirtyFlags |= 64;
		}
		a(5);
		super.s();
	}

	public void setLabel(@Nullable String s) {
		mLabel = s;
		synchronized (this) {
			mDirtyFlags |= 1024;
		}
		a(6);
		super.s();
	}

	public void setColorValue(@Nullable Integer s) {
		mColorValue = s;
		synchronized (this) {
			mDirtyFlags |= 128;
		}
		a(7);
		super.s();
	}

	public void setCaption(@Nullable String s) {
		mCaption = s;
		synchronized (this) {
			mDirtyFlags |= 4;
		}
		a(8);
		super.s();
	}

	public void setShowDetails(@Nullable Boolean s) {
		mShowDetails = s;
		synchronized (this) {
			mDirtyFlags |= 32;
		}
		a(9);
		super.s();
	}

	public void setSubtitle(@Nullable String s) {
		mSubtitle = s;
		synchronized (this) {
			mDirtyFlags |= 512;
		}
		a(11);
		super.s();
	}

	public void setDescription(@Nullable String s) {
		mDescription = s;
		synchronized (this) {
			mDirtyFlags |= 16;
		}
		a(12);
		super.s();
	}

	@Override
	public void h() {
		long dirtyFlags;
		// Copying and zeroing the flags in one locked step means a setter running during this pass
		// sets a fresh bit for the next pass instead of being lost.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		String icon = mIcon;
		String caption = mCaption;
		String description = mDescription;
		Boolean showDetails = mShowDetails;
		String date = mDate;
		Integer colorValue = mColorValue;
		View.OnClickListener clickListener = mClickListener;
		String subtitle = mSubtitle;
		String label = mLabel;
		int labelColor = 0;
		int valueDetails = 0;
		ClickListenerImpl clickListenerImpl = null;
		// 2080 is 2048 plus the showDetails bit 32, so visibility is recomputed on a full rebind
		// or after setShowDetails; when u returns false the view becomes GONE, giving up its
		// space.
		if ((dirtyFlags & 2080L) != 0) {
			boolean ifValueShowDetails = u(showDetails);
			if ((dirtyFlags & 2080L) != 0) {
				dirtyFlags |= ifValueShowDetails ? 8192L : 4096L;
			}
			valueDetails = ifValueShowDetails ? View.VISIBLE : View.GONE;
		}
		// 2176 combines 2048 with the colour bit 128; the number from t is resolved against the
		// root view's context by b_2.d and applied to the label text below.
		if ((dirtyFlags & 2176L) != 0) {
			int value = t(colorValue);
			labelColor = b_2.d(l().getContext(), value);
		}
		if ((dirtyFlags & 2304L) != 0) {
			// With a null listener clickListenerImpl stays null, so the four views below get null
			// and lose their click handlers.
			if (clickListener != null) {
				if (mClickListenerImpl == null) {
					mClickListenerImpl =
							new ClickListenerImpl();
				}
				clickListenerImpl = mClickListenerImpl.setValue(clickListener);
			}
		}
		long subtitleDirty = dirtyFlags & 2560L;
		long labelDirty = dirtyFlags & 3072L;
		if ((dirtyFlags & 2304L) != 0) {
			cardView.setOnClickListener(clickListenerImpl);
			iconView.setOnClickListener(clickListenerImpl);
			labelView.setOnClickListener(clickListenerImpl);
			detailsView.setOnClickListener(clickListenerImpl);
		}
		// Each text view follows one pattern: setDate sets 64, and 2048 | 64 = 2112, so only the
		// date view is rewritten when nothing else changed.
		if ((dirtyFlags & 2050L) != 0) {
			a_2.b(iconView, icon);
		}
		if ((dirtyFlags & 2112L) != 0) {
			a_2.b(dateView, date);
		}
		if (labelDirty != 0) {
			a_2.b(labelView, label);
		}
		if ((dirtyFlags & 2176L) != 0) {
			labelView.setTextColor(labelColor);
		}
		if ((dirtyFlags & 2052L) != 0) {
			a_2.b(captionView, caption);
		}
		if ((dirtyFlags & 2080L) != 0) {
			detailsView.setVisibility(valueDetails);
		}
		if (subtitleDirty != 0) {
			a_2.b(subtitleView, subtitle);
		}
		if ((dirtyFlags & 2064L) != 0) {
			a_2.b(descriptionView, description);
		}
	}

	@Override
	public boolean m() {
		synchronized (this) {
			if (mDirtyFlags != 0) return true;
		}
		return false;
	}

	@Override
	public boolean w(int variableId, @Nullable Object value) {
		boolean variableSet = true;
		if (3 == variableId) setBadgeCount(
				(Integer) value);
		else if (4 == variableId) setIcon(
				(String) value);
		else if (8 == variableId) setCaption(
				(String) value);
		else if (2 == variableId) setTitle(
				(String) value);
		else if (12 == variableId) setDescription(
				(String) value);
		else if (9 == variableId) setShowDetails(
				(Boolean) value);
		else if (5 == variableId) setDate(
				(String) value);
		else if (7 == variableId) setColorValue(
				(Integer) value);
		else if (1 == variableId) {
			setClickListener((View.OnClickListener) value);
		} else if (11 == variableId) setSubtitle(
				(String) value);
		else if (6 == variableId) setLabel(
				(String) value);
		else variableSet = false;
		return variableSet;
	}

	public void markAllDirty() {
		synchronized (this) {
			// Assigning rather than OR-ing replaces the initial -1 with just the full-rebind bit,
			// which every mask in h includes.
			mDirtyFlags = 2048;
		}
s();
	}

	public void setClickListener(@Nullable View.OnClickListener listener) {
		mClickListener = listener;
		synchronized (this) {
			mDirtyFlags |= 256;
		}
		a(1);
		super.s();
	}

	public CardItemBindingImpl(e_2 component, View root, Object[] objects) {
		// Array slots: 0 card, 1 date, 2 subtitle, 3 caption, 4 description, 5 label, 6 icon, 7
		// details, 8 image.
		super(component, root, 0,
				(CardView) objects[0],
				(ImageView) objects[8],
				(IconicsTextView) objects[6],
				(TextView) objects[1],
				(IconicsTextView) objects[5],
				(TextView) objects[3],
				(IconicsTextView) objects[7],
				(TextView) objects[2],
				(IconicsTextView) objects[4]
		);
		this.cardView.setTag(null);
		this.iconView.setTag(null);
		this.dateView.setTag(null);
		this.labelView.setTag(null);
		this.captionView.setTag(null);
		this.detailsView.setTag(null);
		this.subtitleView.setTag(null);
		this.descriptionView.setTag(null);
		v(root);
		// The full-rebind bit makes the first h pass fill every bound view.
		markAllDirty();
	}

	public static class ClickListenerImpl
			implements View.OnClickListener {

		public View.OnClickListener value;

		public ClickListenerImpl
		setValue(View.OnClickListener value) {
			this.value = value;
			return (value == null) ? null : this;
		}

		@Override
		public void onClick(View view) {
			this.value.onClick(view);
		}
	}
}
