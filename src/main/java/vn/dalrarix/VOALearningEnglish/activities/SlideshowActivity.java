/*
 * Shows a full-screen pager of images, with one page per entry in the "images" intent extra and
 * the caption at the same index from "captions". A single GestureDetector receives touches from
 * both the pager and each page's zoomable image. onTouch records the touched view first, and the
 * gesture callbacks use it to decide whether the pager may steal a horizontal drag, so a zoomed
 * image can pan until its edge is reached. A single tap on an image toggles its caption.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

import vn.dalrarix.VOALearningEnglish.R;
import app.analytics.Analytics;

public class SlideshowActivity extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {

	@BindView(R.id.pager)
	ViewPager mViewPager;
	
	private ArrayList<String> images;
	private ArrayList<String> captions;
	/**
	 * The view from the latest onTouch; the gesture callbacks rely on it being set before they run
	 * for the same event.
	 */
	private View touchedView;
	private GestureDetector gestureDetector;
	
	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count follows images only, so captions may be shorter.
			return images.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		public View createPage(ViewGroup container, int position) {
			// The page is inflated without a parent and then added to the container, which
			// destroyItem later removes it from.
			View page = getLayoutInflater().inflate(R.layout.slideshow_item, null);
			page.setTag("page:" + position);
			container.addView(page);
			
			ImageViewTouch imageView = page.findViewById(R.id.imageView);
			TextView caption = page.findViewById(R.id.imageCaption);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			imageView.setOnTouchListener(SlideshowActivity.this);
			// A page past the end of captions gets no caption text.
			caption.setText(position < captions.size() ? captions.get(position) : null);
			ImageLoader.getInstance().displayImage(images.get(position), imageView);
			
			return page;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_activity);
		ButterKnife.bind(this);
		
		images = getIntent().getStringArrayListExtra("images");
		captions = getIntent().getStringArrayListExtra("captions");
		// Missing extras become empty lists, so the pager shows zero pages instead of failing.
		if (images == null) {
			images = new ArrayList<String>();
		}
		if (captions == null) {
			captions = new ArrayList<String>();
		}
		
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnTouchListener(this);
		gestureDetector = new GestureDetector(this, this);
		
		Analytics.logScreen("SlideshowViewer");
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		touchedView = view;
		// The callbacks here all return false, so the event is not marked as consumed and the
		// image or pager still handles it.
		return gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public boolean onDown(MotionEvent ev) {
		if (touchedView != null && touchedView instanceof ImageViewTouch) {
			// Pressing on an image stops the pager from intercepting, so the image receives the
			// drag; onScroll may hand control back.
			mViewPager.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent ev) {
	
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		if (touchedView instanceof ImageViewTouch) {
			// The caption is found through the image's parent, which is the page layout.
			View parent = (View) touchedView.getParent();
			TextView caption = parent.findViewById(R.id.imageCaption);
			if (caption.getVisibility() == View.VISIBLE) {
				caption.setVisibility(View.INVISIBLE);
				caption.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom));
			} else {
				caption.setVisibility(View.VISIBLE);
				caption.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom));
			}
		}
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
		if (touchedView instanceof ImageViewTouch) {
			ImageViewTouch imageView = (ImageViewTouch) touchedView;
			// distanceX is the previous x minus the current x, so negating it gives the direction
			// the finger moves; if the image can't scroll that way, the pager may take the drag
			// and change page.
			if (!imageView.canScroll(-((int) distanceX))) {
				mViewPager.requestDisallowInterceptTouchEvent(false);
			} else {
				// At either edge of the image, let the pager take over
				RectF bitmapRect = imageView.getBitmapRect();
				// Even when it can scroll, the pager takes over once an edge of the bitmap is
				// inside the view: for example, a right edge at 700 in a 720-wide view while
				// dragging left (distanceX > 0).
				if (distanceX > 0 && bitmapRect.right < imageView.getWidth()) {
					mViewPager.requestDisallowInterceptTouchEvent(false);
				} else if (distanceX < 0 && bitmapRect.left > 0) {
					mViewPager.requestDisallowInterceptTouchEvent(false);
				}
			}
		}
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent ev) {
	
	}
	
	@Override
	public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
		return false;
	}
}
