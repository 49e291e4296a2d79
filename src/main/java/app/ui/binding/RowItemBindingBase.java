/*
 * Holds the five views of a row layout and the row's bound values, passing the first three
 * constructor arguments to g_2 unchanged. The values are set by the subclass and copied into the
 * views when it refreshes them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.iconics.view.IconicsTextView;

import h1.g_2;

public abstract class RowItemBindingBase extends g_2 {

   @NonNull
   public final ImageView imageView;

   @NonNull
   public final TextView titleView;

   @NonNull
   public final TextView bodyView;

   @NonNull
   public final IconicsTextView iconView;

   @NonNull
   public final TextView captionView;

   @Nullable
   public String title;

   @Nullable
   public String body;

   /**
    * Stored by its setter, but the subclass's refresh pass shows it in no view.
    */
   @Nullable
   public String note;

   @Nullable
   public String caption;

   @Nullable
   public String iconText;

   @Nullable
   public View.OnClickListener clickListener;

   public RowItemBindingBase(Object component, View root, int cfield,
                             ImageView imageView, TextView titleView, TextView bodyView,
                             IconicsTextView iconView, TextView captionView) {
      super(component, root, cfield);
      this.imageView = imageView;
      this.titleView = titleView;
      this.bodyView = bodyView;
      this.iconView = iconView;
      this.captionView = captionView;
   }
}
