/*
 * Stand-in for iconics-views' IconicsImageView (iconics-views is served only at 4.x, which cannot
 * run with the app's iconics-core 5; see IconicsTextView): a plain image view.
 */
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class IconicsImageView extends AppCompatImageView {
  public IconicsImageView(Context context) {
    super(context);
  }

  public IconicsImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IconicsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
