/*
 * Entry point the graph implements to fill in a HomeActivity's injected fields.
 */
package home;

import vn.dalrarix.VOALearningEnglish.ui.home.HomeActivity;

public interface HomeActivityComponent {
  void injectHomeActivity(HomeActivity homeActivity);
}
