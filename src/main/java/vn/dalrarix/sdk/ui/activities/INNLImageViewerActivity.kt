/*
 * Full-screen pager of images with captions, passed in the intent as string lists, where every
 * page's zoomable image shares one touch handler in the activity. onTouch records the touched
 * page, stops the pager from intercepting, and feeds a swipe direction detector; when an unzoomed
 * image is swiped vertically it also feeds a dismiss listener that closes the screen, and other
 * events go to a gesture detector. onScroll hands control back to the pager once a zoomed image
 * reaches its edge, and a confirmed single tap slides the caption in or out.
 */
package vn.dalrarix.sdk.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import dagger.hilt.android.AndroidEntryPoint
import gestures.DismissTouchListener
import gestures.SwipeDirectionDetector
import gestures.SwipeDirectionDetector.SwipeDirection
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType
import javax.inject.Inject
import app.images.WebResourceController
import app.util.AndroidUtils
import vn.dalrarix.sdk.R

@AndroidEntryPoint(AppCompatActivity::class)
class INNLImageViewerActivity : vn.dalrarix.sdk.ui.activities.Hilt_INNLImageViewerActivity(), View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, DismissTouchListener.DismissListener, DismissTouchListener.DismissScrollListener {
  @Inject
  lateinit var webResourceController: WebResourceController

  private lateinit var pager: ViewPager
  /**
   * Indexed by the same page position as captions; captions needs at least as many entries as
   * images, or instantiateItem fails on a missing index.
   */
  private lateinit var images: List<String>
  private lateinit var captions: List<String>
  private lateinit var gestureDetector: GestureDetector
  private lateinit var swipeDirectionDetector: SwipeDirectionDetector
  /**
   * Direction the detector reported for the current gesture; null when none was detected.
   */
  private var swipeDirection: SwipeDirection? = null

  /**
   * Page view touched by the current gesture; set on ACTION_DOWN and cleared once onScroll hands
   * the gesture back to the pager.
   */
  private var currentView: View? = null
  private var dismissTouchListener: DismissTouchListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    enableEdgeToEdge()
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dalrarix_image_viewer_activity)

    pager = findViewById<ViewPager>(R.id.pager)!!

    // If either extra is missing, onCreate returns early with no adapter or detectors, leaving the
    // pager empty.
    images = intent.getStringArrayListExtra("images") ?: return
    captions = intent.getStringArrayListExtra("captions") ?: return

    pager.adapter = ImagePagerAdapter()
    pager.setOnTouchListener(this);

    gestureDetector = GestureDetector(this, this);
    gestureDetector.setOnDoubleTapListener(this);
    swipeDirectionDetector = object : SwipeDirectionDetector(this) {
      override fun onDirectionDetected(direction: SwipeDirection) {
        // An undetected direction also drops the dismiss listener, so that gesture stops feeding
        // dismiss handling.
        if (direction == SwipeDirection.NOT_DETECTED) {
          swipeDirection = null
          dismissTouchListener = null
        } else {
          swipeDirection = direction
        }
      }
    }
  }

  override fun onBackPressed() {
    // Finishes with a fade transition in place of the default one.
    finish()
    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
  }

  override fun onDown(e: MotionEvent): Boolean {
    return false;
  }

  override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
    return false;
  }

  override fun onLongPress(e: MotionEvent) {
  }

  override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
    val currentView = currentView as? ImageViewTouch ?: return false

    // With a single image there is no other page to swipe to, so the pager keeps its disallow
    // request.
    if (images.size > 1) {
      // Hand the gesture back to the pager once the image cannot scroll further
      if (!currentView.canScroll(-distanceX.toInt())) {
        pager.requestDisallowInterceptTouchEvent(false)
        this.currentView = null
      } else {
        val bitmapRect = currentView.getBitmapRect()

        // Even when the image can scroll, a bitmap edge already inside the view on the side of
        // travel leaves nothing to pan: dragging left (distanceX > 0) with the right edge at 900
        // in a 1080-wide view releases the pager.
        if (distanceX > 0 && bitmapRect.right < currentView.getWidth()) {
          pager.requestDisallowInterceptTouchEvent(false)
          this.currentView = null
        } else if (distanceX < 0 && bitmapRect.left > 0) {
          pager.requestDisallowInterceptTouchEvent(false)
          this.currentView = null
        }
      }

      return false
    }

    return false
  }

  override fun onShowPress(e: MotionEvent) {
  }

  override fun onSingleTapUp(e: MotionEvent): Boolean {
    return false;
  }

  override fun onDoubleTap(event: MotionEvent): Boolean {
    return false;
  }

  override fun onDoubleTapEvent(event: MotionEvent): Boolean {
    return false;
  }

  override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
    // With no current image the tap is consumed and nothing changes.
    val currentView = currentView as? ImageViewTouch ?: return true

    // The caption sits beside the image in the page layout, so it is found through the image's
    // parent.
    val parent = currentView.parent as ViewGroup
    val caption = parent.findViewById<TextView>(R.id.caption_text)!!

    if (caption.visibility == View.VISIBLE) {
      // INVISIBLE keeps the caption's layout space, so the page does not reflow while it slides.
      caption.visibility = View.INVISIBLE;
      caption.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom));
    } else {
      caption.visibility = View.VISIBLE;
      caption.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom));
    }

    return true;
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouch(view: View, event: MotionEvent): Boolean {
    // Each press starts a new gesture with a fresh dismiss listener for the touched view, and the
    // pager stops stealing events until onScroll releases it.
    if (event.action == MotionEvent.ACTION_DOWN) {
      currentView = view;
      dismissTouchListener = DismissTouchListener(view, this, this);
      pager.requestDisallowInterceptTouchEvent(true);
    }

    // The detector sees every event, multi-touch ones included, before the checks below.
    swipeDirectionDetector.handleTouchEvent(event)

    val currentView = currentView as? ImageViewTouch ?: return false

    // Returning false leaves multi-touch events, such as a pinch zoom, to the image view itself.
    if (event.pointerCount > 1) {
      return false;
    }

    // Down and up always reach the dismiss listener, so it sees the start and end of each gesture
    // even when no vertical swipe follows.
    if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
      dismissTouchListener?.onTouch(view.parent as View, event)
    }

    // Vertical swipes on an unzoomed image drive the swipe-to-dismiss gesture
    if (currentView.getScale() <= 1) {
      if (swipeDirection == SwipeDirection.UP ||
          swipeDirection == SwipeDirection.DOWN) {
        dismissTouchListener?.onTouch(view.parent as View, event)
        // Consuming the event keeps the image from panning while it is dragged to dismiss.
        return true;
      }
    }

    return gestureDetector.onTouchEvent(event);
  }

  override fun onDismiss() {
    // Going through the back dispatcher gives registered back callbacks a chance to handle the
    // close first.
    onBackPressedDispatcher.onBackPressed()
  }

  override fun onDismissScroll(distance: Float, direction: Int) {
  }

  private inner class ImagePagerAdapter : PagerAdapter() {
    override fun getCount() = images.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      // The page is inflated without a parent and then added to the container by hand.
      val view = layoutInflater.inflate(R.layout.dalrarix_image_viewer_item, null)

      view.tag = "page:$position"
      container.addView(view)

      val imageView = view.findViewById<ImageViewTouch>(R.id.image_view)!!
      val caption = view.findViewById<TextView>(R.id.caption_text)!!
      AndroidUtils.applyHorizontalBottomInsets(caption)

      imageView.setDisplayType(DisplayType.FIT_TO_SCREEN)
      // Each page's image sends its touches to the activity's onTouch, which is how currentView
      // learns which page is active.
      imageView.setOnTouchListener(this@INNLImageViewerActivity)
      caption.text = captions[position];
      webResourceController.loadImage(images[position], images[position], 0, imageView)

      return view;
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
      container.removeView(view as View)
    }

    /**
     * instantiateItem returns the page view itself as the key, so an identity check matches it.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view === `object`
  }
}
