/*
 * Stand-in for iconics-views' IconicsTextView: the registry serves iconics-views only at 4.x,
 * which cannot run with the iconics-core 5 that the app's calls are written for. A TextView whose
 * {font-icon} tokens show as icons, through iconics-core.
 */
package com.mikepenz.iconics.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mikepenz.iconics.Iconics;

public class IconicsTextView extends AppCompatTextView {
  public IconicsTextView(Context context) {
    super(context);
  }

  public IconicsTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public IconicsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text == null ? null : new Iconics.Builder().on(text).build(), type);
  }
}
