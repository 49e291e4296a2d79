/*
 * Stand-in for the Branch SDK's content object (see io.branch.referral.Branch). A short link is
 * the canonical URL with the title, image, metadata and control parameters as its query, so the
 * session resolves it back to those parameters.
 */
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {
  private String title;
  private String canonicalUrl;
  private String imageUrl;
  private final ContentMetadata metadata = new ContentMetadata();

  public BranchUniversalObject setTitle(String title) {
    this.title = title;
    return this;
  }

  public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
    this.canonicalUrl = canonicalUrl;
    return this;
  }

  public BranchUniversalObject setContentImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public ContentMetadata getContentMetadata() {
    return metadata;
  }

  /**
   * The callback runs at once on the calling thread, before this returns, whereas the Branch SDK
   * answers only after a request to its link service.
   */
  public void generateShortUrl(Context context, LinkProperties properties,
      Branch.BranchLinkCreateListener callback) {
    if (canonicalUrl == null) {
      callback.onLinkCreate(null, new BranchError("No canonical URL", -1));
      return;
    }
    Uri.Builder link = Uri.parse(canonicalUrl).buildUpon();
    if (title != null) link.appendQueryParameter("$og_title", title);
    if (imageUrl != null) link.appendQueryParameter("$og_image_url", imageUrl);
    for (Map.Entry<String, String> e : metadata.getCustomMetadata().entrySet()) {
      link.appendQueryParameter(e.getKey(), e.getValue());
    }
    for (Map.Entry<String, String> e : properties.getControlParams().entrySet()) {
      link.appendQueryParameter(e.getKey(), e.getValue());
    }
    callback.onLinkCreate(link.build().toString(), null);
  }
}
