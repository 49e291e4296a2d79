/*
 * Fills row views from row values through dirty bits. Setters store a value, set its bit under the
 * lock and call a and s. h takes and clears the bits together and rewrites only views whose bit or
 * the full-rebind bit 0x40 is set. w maps numeric variable ids to setters, and m reports pending
 * bits.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mikepenz.iconics.view.IconicsTextView;

import h1.e_2;
import i1.a_2;

public class RowItemBindingImpl extends RowItemBindingBase {

	@Nullable
	public static final SparseIntArray sViewsWithIds;

	static {
		sViewsWithIds = new SparseIntArray();
		// imageViewPhoto is paired with 5, the slot the constructor casts to the row's ImageView.
		sViewsWithIds.put(
				R.id.imageViewPhoto, 5);
	}

	public ClickListenerImpl mClickListenerImpl;

	// One bit per bound variable; bit 0x40 requests a full rebind.
	public long mDirtyFlags = -1L;

	@NonNull
	public final ConstraintLayout mboundView0;

	public RowItemBindingImpl(
			@NonNull e_2 component, @NonNull View root) {
		this(component, root, p(component, root, 6,
				null, sViewsWithIds));
	}

	/**
	 * Only stores the value: no dirty bit is set, so changing the note alone starts no refresh.
	 */
	public void setNote(@Nullable String s) {
		note = s;
	}

	public void setTitle(@Nullable String s) {
		title = s;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		a(5);
		super.s();
	}

	public void setBody(@Nullable String s) {
		body = s;
		synchronized (this) {
			mDirtyFlags |= 0x8L;
		}
		a(8);
		super.s();
	}

	public void setIconText(@Nullable String s) {
		iconText = s;
		synchronized (this) {
			mDirtyFlags |= 0x20L;
		}
		a(10);
		super.s();
	}

	public void setCaption(@Nullable String s) {
		caption = s;
		synchronized (this) {
			mDirtyFlags |= 0x4L;
		}
		a(11);
		super.s();
	}

	@Override
	public void h() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		String title = this.title;
		View.OnClickListener clickListener = this.clickListener;
		String caption = this.caption;
		String body = this.body;
		String iconText = this.iconText;
		ClickListenerImpl clickListenerImpl = null;
		// 0x42 is the full-rebind bit with the listener bit 0x2. The wrapper is made once and
		// retargeted, and a null listener leaves clickListenerImpl null so the root's handler is
		// removed.
		if ((dirtyFlags & 0x42L) != 0) {
			if (clickListener != null) {
				if (mClickListenerImpl == null) {
					mClickListenerImpl =
							new ClickListenerImpl();
				}
				clickListenerImpl = mClickListenerImpl.setValue(clickListener);
			}
		}
		// Each mask pairs a value's bit with 0x40: caption 0x4 gives 0x44, body 0x8 gives 0x48,
		// icon text 0x20 gives 0x60; title uses 0x41 directly below.
		long captionDirty = dirtyFlags & 0x44L;
		long bodyDirty = dirtyFlags & 0x48L;
		long iconTextDirty = dirtyFlags & 0x60L;
		if ((dirtyFlags & 0x41L) != 0) {
			a_2.b(titleView, title);
		}
		if ((dirtyFlags & 0x42L) != 0) {
			mboundView0.setOnClickListener(clickListenerImpl);
		}
		if (bodyDirty != 0) {
			a_2.b(bodyView, body);
		}
		if (iconTextDirty != 0) {
			a_2.b(iconView, iconText);
		}
		if (captionDirty != 0) {
			a_2.b(captionView, caption);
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
		if (5 == variableId) setTitle(
				(String) value);
		else if (1 == variableId) {
			setClickListener((View.OnClickListener) value);
		} else if (11 == variableId) setCaption(
				(String) value);
		else if (8 == variableId) setBody(
				(String) value);
		else if (2 == variableId) setNote(
				(String) value);
		else if (10 == variableId) setIconText(
				(String) value);
		else variableSet = false;
		return variableSet;
	}

	public void markAllDirty() {
		synchronized (this) {
			// Replacing the initial -1 with 0x40 keeps exactly the bit that every mask in h
			// includes.
			mDirtyFlags = 64L;
		}
s();
	}

	public void setClickListener(@Nullable View.OnClickListener listener) {
		clickListener = listener;
		synchronized (this) {
			mDirtyFlags |= 0x2L;
		}
		a(1);
		super.s();
	}

	public RowItemBindingImpl(e_2 component, View root, Object[] objects) {
		// Slots: 0 root layout, 1 icon, 2 title, 3 caption, 4 body, 5 image.
		super(component, root,	0,
				(ImageView) objects[5],
				(TextView) objects[2],
				(TextView) objects[4],
				(IconicsTextView) objects[1],
				(TextView) objects[3]
		);
		this.titleView.setTag(null);
		this.mboundView0 = (ConstraintLayout) objects[0];
		this.mboundView0.setTag(null);
		this.bodyView.setTag(null);
		this.iconView.setTag(null);
		this.captionView.setTag(null);
		v(root);
		// Forces the first refresh to write every bound view.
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
