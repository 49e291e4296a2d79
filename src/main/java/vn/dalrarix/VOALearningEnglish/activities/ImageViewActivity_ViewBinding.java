/*
 * Wires the zoomable image view into ImageViewActivity's mImageView field and clears it again on
 * unbind.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import vn.dalrarix.VOALearningEnglish.R;

public class ImageViewActivity_ViewBinding implements Unbinder {
  private ImageViewActivity target;

  @UiThread
  public ImageViewActivity_ViewBinding(ImageViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no R.id.imageView or that view is not an
    // ImageViewTouch, so binding never leaves the field null.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageViewTouch.class);
  }

  @Override
  @CallSuper public void unbind() {
    ImageViewActivity target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
