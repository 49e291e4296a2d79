/*
 * Holds the views of a card layout and the values bound to them, passing the first three
 * constructor arguments to g_2 unchanged. The views are fixed at construction; the m-prefixed
 * values are written by the subclass's setters and read when it refreshes the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.mikepenz.iconics.view.IconicsTextView;

import h1.g_2;

public abstract class CardItemBindingBase extends g_2 {

   @NonNull
   public final CardView cardView;

   @NonNull
   public final ImageView imageView;

   @NonNull
   public final IconicsTextView iconView;

   @NonNull
   public final TextView dateView;

   @NonNull
   public final IconicsTextView labelView;

   @NonNull
   public final TextView captionView;

   @NonNull
   public final IconicsTextView detailsView;

   @NonNull
   public final TextView subtitleView;

   @NonNull
   public final IconicsTextView descriptionView;

   /**
    * Each bound value may be null; the subclass hands strings straight to the view helper and
    * passes mShowDetails and mColorValue through u and t first.
    */
   @Nullable
   public String mSubtitle;

   @Nullable
   public String mDescription;

   @Nullable
   public Boolean mShowDetails;

   @Nullable
   public String mDate;

   @Nullable
   public String mCaption;

   @Nullable
   public Integer mBadgeCount;

   @Nullable
   public String mLabel;

   @Nullable
   public String mIcon;

   @Nullable
   public Integer mColorValue;

   @Nullable
   public String mTitle;

   @Nullable
   public View.OnClickListener mClickListener;

   /**
    * The nine views are stored in the order given; the subclass pulls each from a fixed index of
    * its view array, so adding a view means changing both places together.
    */
   public CardItemBindingBase(Object component, View root, int cfield,
                              CardView cardView,
                              ImageView imageView, IconicsTextView iconView, TextView dateView,
                              IconicsTextView labelView, TextView captionView,
                              IconicsTextView detailsView, TextView subtitleView, IconicsTextView descriptionView) {
      super(component, root, cfield);
      this.cardView = cardView;
      this.imageView = imageView;
      this.iconView = iconView;
      this.dateView = dateView;
      this.labelView = labelView;
      this.captionView = captionView;
      this.detailsView = detailsView;
      this.subtitleView = subtitleView;
      this.descriptionView = descriptionView;
   }
}
