/*
 * Stand-in for the Cast framework (play-services-cast-framework), whose CastContext needs the Cast
 * module of Google Play services, which is not on this machine; no cast device is reachable here.
 * It keeps the calls the app makes: the options come from the app's OPTIONS_PROVIDER_CLASS_NAME
 * provider, device discovery finds nothing, so no session ever starts.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

/**
 * The full-screen controller of the cast media: a toolbar (for the subclass's cast button) over
 * the state of the session, which here is always that none is running.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    Toolbar toolbar = new Toolbar(this);
    root.addView(toolbar);
    TextView status = new TextView(this);
    int padding = (int) (16 * getResources().getDisplayMetrics().density);
    status.setPadding(padding, padding, padding, padding);
    CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
    status.setText(session == null ? "No cast session" : "Casting");
    root.addView(status);
    setContentView(root);
    setSupportActionBar(toolbar);
  }
}
