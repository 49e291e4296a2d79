/*
 * Shows one image full screen in a zoomable view. onCreate loads the image from the "url" extra,
 * start and stop are logged to Crashlytics, and Back closes the screen with a fade.
 */
package vn.dalrarix.VOALearningEnglish.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import vn.dalrarix.VOALearningEnglish.R;
import app.analytics.Analytics;

@SuppressWarnings("ConstantConditions")
public class ImageViewActivity extends Activity {
    @BindView(R.id.imageView) ImageViewTouch mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview_activity);
        
        ButterKnife.bind(this);

        // FIT_TO_SCREEN scales the image to fit the view before the user zooms.
        mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras or no "url" key, the view stays empty, but the screen still opens and is
        // tracked.
        if (extras != null) {
            if (extras.containsKey("url")) {
                String url = extras.getString("url");
                ImageLoader.getInstance().displayImage(url, mImageView);
            }
        }

        Analytics.trackScreen("ImageViewer");
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.getInstance();
        Crashlytics.log("Starting ImageViewActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.getInstance();
        Crashlytics.log("Stopping ImageViewActivity");
    }
    
    @Override
    public void onBackPressed() {
        // The fade pair replaces the default exit animation; it comes right after finish() so it
        // applies to this close.
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
