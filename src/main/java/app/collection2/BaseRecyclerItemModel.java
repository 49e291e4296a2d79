/*
 * Epoxy data-binding model for one list row that pushes eleven values into numbered binding
 * variables. R writes all of them and throws when w rejects one. S diffs against the previously
 * bound model and rewrites only the changed slots, falling back to R for a model of another type.
 * The fluent setters use layout attribute names but store into base-class fields: coverPath into
 * subtitle, duration into imageUrl, likeCountColor into layoutRes, downloadButtonText into
 * iconText, downloadButtonAnimationId into animationRes, removeButtonVisible into expanded. equals
 * and hashCode weigh listeners only by whether they are null.
 */
package app.collection2;

import android.view.View;

import com.airbnb.epoxy.a0_2;
import com.airbnb.epoxy.j_2;
import com.airbnb.epoxy.l0_2;
import com.airbnb.epoxy.o_2;
import com.airbnb.epoxy.t_2;
import com.airbnb.epoxy.z_2;

import h1.g_2;

public class BaseRecyclerItemModel extends vn.dalrarix.VOALearningEnglish.ui.base.BaseContentModel implements a0_2 {

    /**
     * Optional callback that notifyBoundListener runs with the model, holder and position; equals
     * and hashCode count it only by whether it is set.
     */
    public l0_2 boundListener;

    @Override
    public void U(j_2.a_2 holder) {
        super.U(holder);
    }


    /**
     * Each attribute is tied to a fixed variable number, and S must use the same numbers. A false
     * result from w is treated as a missing layout variable and stops the bind with an exception
     * that names the attribute.
     */
    @Override
    public void R(g_2 binding) {
        if (!binding.w(11, title)) {
            throw new IllegalStateException("The attribute title was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(2, getSubtitle())) {
            throw new IllegalStateException("The attribute coverPath was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(5, imageUrl)) {
            throw new IllegalStateException("The attribute duration was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(8, publishedDate)) {
            throw new IllegalStateException("The attribute publishedDate was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(12, viewCount)) {
            throw new IllegalStateException("The attribute viewCount was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(6, likeCount)) {
            throw new IllegalStateException("The attribute likeCount was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(7, getLayoutRes())) {
            throw new IllegalStateException("The attribute likeCountColor was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(4, iconText)) {
            throw new IllegalStateException("The attribute downloadButtonText was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(3, getAnimationRes())) {
            throw new IllegalStateException("The attribute downloadButtonAnimationId was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(9, isExpanded())) {
            throw new IllegalStateException("The attribute removeButtonVisible was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
        if (!binding.w(1, getClickListener())) {
            throw new IllegalStateException("The attribute clickListener was defined in your data binding model (vn.dalrarix.VOALearningEnglish.ui.base.BaseRecyclerItem) but a data variable of that name was not found in the layout.");
        }
    }

    @Override
    public void S(g_2 binding,
                                                         t_2 previousModel) {
        // A previous model of another type gives nothing to diff against, so every value is
        // written.
        if (!(previousModel instanceof BaseRecyclerItemModel)) {
            R(binding);
            return;
        }
        BaseRecyclerItemModel that = (BaseRecyclerItemModel) previousModel;
        // Null-safe comparison: a previous title of "News" and a new title of "News" skips slot
        // 11, while going from "News" to null writes null.
        if (title != null ? !title.equals(that.title) : that.title != null) {
            binding.w(11, title);
        }
        if (getSubtitle() != null ? !getSubtitle().equals(that.getSubtitle()) : that.getSubtitle() != null) {
            binding.w(2, getSubtitle());
        }
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
            binding.w(5, imageUrl);
        }
        if (publishedDate != null ? !publishedDate.equals(that.publishedDate) : that.publishedDate != null) {
            binding.w(8, publishedDate);
        }
        if (viewCount != null ? !viewCount.equals(that.viewCount) : that.viewCount != null) {
            binding.w(12, viewCount);
        }
        if (likeCount != null ? !likeCount.equals(that.likeCount) : that.likeCount != null) {
            binding.w(6, likeCount);
        }
        // Ints and booleans compare by value, so a likeCountColor that goes from 5 to 5 writes
        // nothing.
        if (getLayoutRes() != that.getLayoutRes()) {
            binding.w(7, getLayoutRes());
        }
        if (iconText != null ? !iconText.equals(that.iconText) : that.iconText != null) {
            binding.w(4, iconText);
        }
        if (getAnimationRes() != that.getAnimationRes()) {
            binding.w(3, getAnimationRes());
        }
        if (isExpanded() != that.isExpanded()) {
            binding.w(9, isExpanded());
        }
        // Only a change between null and non-null rewrites slot 1, so swapping one non-null
        // listener for another writes nothing here.
        if ((getClickListener() == null) != (that.getClickListener() == null)) {
            binding.w(1, getClickListener());
        }
    }

    @Override
    public void g(o_2 holder) {
        super.g(holder);
        h(holder);
    }

    @Override
    public void E(Object o) {
        // The untyped callbacks cast their argument to j_2.a_2, so a holder of any other type
        // fails with ClassCastException.
        U((j_2.a_2) o);
    }

    @Override
    public void c(Object db, int position) {
        notifyBoundListener((j_2.a_2) db, position);
    }

    @Override
    public void d(z_2 previouslyBoundModel,
                                                  Object holder, int position) {
        checkChangeBeforeBind(previouslyBoundModel, (j_2.a_2) holder, position);
    }

    @Override
    public int m() {
        return 2131558430;
    }

    /**
     * Like most setters here, calls y() first and returns this so that calls can be chained.
     */
    public BaseRecyclerItemModel clickListener(View.OnClickListener clickListener) {
        y();
        super.setClickListener(clickListener);
        return this;
    }

    /**
     * coverPath is stored as the base subtitle, which slot 2 and toString report.
     */
    public BaseRecyclerItemModel setCoverPath(String coverPath) {
        y();
        super.setSubtitle(coverPath);
        return this;
    }

    public BaseRecyclerItemModel setDownloadButtonAnimationId(
            int downloadButtonAnimationId) {
        y();
        super.setAnimationRes(downloadButtonAnimationId);
        return this;
    }

    public BaseRecyclerItemModel setDownloadButtonText(
            String downloadButtonText) {
        y();
        this.iconText = downloadButtonText;
        return this;
    }

    public BaseRecyclerItemModel setDuration(String duration) {
        y();
        this.imageUrl = duration;
        return this;
    }

    public BaseRecyclerItemModel setLikeCount(String likeCount) {
        y();
        this.likeCount = likeCount;
        return this;
    }

    /**
     * Stored in the base layoutRes field, so getLayoutRes returns whatever value was passed here.
     */
    public BaseRecyclerItemModel setLikeCountColor(int likeCountColor) {
        y();
        super.setLayoutRes(likeCountColor);
        return this;
    }

    public BaseRecyclerItemModel setPublishedDate(String publishedDate) {
        y();
        this.publishedDate = publishedDate;
        return this;
    }

    /**
     * Kept as the base expanded flag and bound through slot 9.
     */
    public BaseRecyclerItemModel setRemoveButtonVisible(
            boolean removeButtonVisible) {
        y();
        super.setExpanded(removeButtonVisible);
        return this;
    }

    public BaseRecyclerItemModel setTitle(String title) {
        y();
        this.title = title;
        return this;
    }

    public BaseRecyclerItemModel setViewCount(String viewCount) {
        y();
        this.viewCount = viewCount;
        return this;
    }

    @Override
    public BaseRecyclerItemModel t(long id) {
        // Returns this, typed as BaseRecyclerItemModel, so chained setters keep working.
        super.t(id);
        return this;
    }

    /**
     * Unlike the other setters, does not call y() before passing the text to u.
     */
    public BaseRecyclerItemModel setKeyText(CharSequence keyText) {
        super.u(keyText);
        return this;
    }

    /**
     * Ignores the previous model and the holder; only the message and the position are passed to
     * F.
     */
    public void checkChangeBeforeBind(z_2 previouslyBoundModel, j_2.a_2 holder, int position) {
        F("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The listener runs first if one is set; F receives the message and position in either case.
     */
    public void notifyBoundListener(j_2.a_2 holder, int position) {
        l0_2 listener = boundListener;
        if (listener != null) {
            listener.a(this, holder, position);

        }
        F("The model was changed during the bind call.", position);
    }

    public BaseRecyclerItemModel setBoundListener(l0_2 boundListener) {
        y();
        this.boundListener = boundListener;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first, then type and base-class equality, then this class's values. Two
        // rows that differ only in which non-null click listener they hold are equal.
        if (o == this) return true;
        if (!(o instanceof BaseRecyclerItemModel)) return false;
        if (!super.equals(o)) return false;
        BaseRecyclerItemModel that = (BaseRecyclerItemModel) o;
        if (getLayoutRes() != that.getLayoutRes()) return false;
        if ((boundListener == null) != (that.boundListener == null))
            return false;
        if (getAnimationRes() != that.getAnimationRes()) return false;
        if (isExpanded() != that.isExpanded()) return false;
        if ((getClickListener() == null) != (that.getClickListener() == null))
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (getSubtitle() != null ? !getSubtitle().equals(that.getSubtitle()) : that.getSubtitle() != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if (publishedDate != null ? !publishedDate.equals(that.publishedDate) : that.publishedDate != null)
            return false;
        if (viewCount != null ? !viewCount.equals(that.viewCount) : that.viewCount != null)
            return false;
        if (likeCount != null ? !likeCount.equals(that.likeCount) : that.likeCount != null)
            return false;
        return iconText != null ? iconText.equals(that.iconText) : that.iconText == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mirrors equals: the bound listener adds 1 or 0 and never its own hash, so equal models
        // hash alike.
        result = 31 * result + (boundListener != null ? 1 : 0);
        // Three further hash slots that are always zero.
        result = 31 * 31 * 31 * result;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (getSubtitle() != null ? getSubtitle().hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (publishedDate != null ? publishedDate.hashCode() : 0);
        result = 31 * result + (viewCount != null ? viewCount.hashCode() : 0);
        result = 31 * result + (likeCount != null ? likeCount.hashCode() : 0);
        // Ints are added as they are: a layoutRes of 7 on a running result r gives 31 * r + 7.
        result = 31 * result + (getLayoutRes());
        result = 31 * result + (iconText != null ? iconText.hashCode() : 0);
        result = 31 * result + (getAnimationRes());
        result = 31 * result + (isExpanded() ? 1 : 0);
        result = 31 * result + (getClickListener() != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints layout attribute names, so coverPath shows the subtitle and duration shows
        // imageUrl; the base-class text follows the closing brace.
        return "BaseRecyclerItem_{" +
                "title=" + title +
                ", coverPath=" + getSubtitle() +
                ", duration=" + imageUrl +
                ", publishedDate=" + publishedDate +
                ", viewCount=" + viewCount +
                ", likeCount=" + likeCount +
                ", likeCountColor=" + getLayoutRes() +
                ", downloadButtonText=" + iconText +
                ", downloadButtonAnimationId=" + getAnimationRes() +
                ", removeButtonVisible=" + isExpanded() +
                ", clickListener=" + getClickListener() +
                "}" + super.toString();
    }

}
