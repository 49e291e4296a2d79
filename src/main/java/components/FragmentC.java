/*
 * The fragment-level component. It declares one inject method per fragment type, together with
 * hilt-android's view-model entry point. Its static inject picks the right method at runtime, so
 * the fragment bases can call it with a plain Fragment.
 */
package components;

import androidx.fragment.app.Fragment;

import app.collection2.FragmentInjector;
import app.collection2.PlaylistFragment;
import app.playlists.AddToPlaylistFragment;
import app.playlists.PlaylistsFragment;
import app.settings.SettingsFragment;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import externallink.ExternalLinkFragment;
import ui.home.ProgramListFragment;
import vn.dalrarix.VOALearningEnglish.ui.home.MiniPlayerFragment;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ArticleFragment;
import vn.dalrarix.VOALearningEnglish.ui.viewer.PlayerFragment;
import vn.dalrarix.VOALearningEnglish.ui.viewer.ReaderSettingsDialogFragment;

public abstract class FragmentC implements FragmentComponent, GeneratedComponent,
    DefaultViewModelFactories.FragmentEntryPoint, FragmentInjector {
  /**
   * PlaylistFragment is not in the type chain of inject; it reaches this method through
   * injectFragment.
   */
  public abstract void injectContentListFragment(PlaylistFragment fragment);

  /** PlaylistFragment's own Hilt base (app.collection2.BaseFragment) injects through this. */
  @Override
  public void injectFragment(PlaylistFragment fragment) {
    injectContentListFragment(fragment);
  }

  public abstract void injectArticleFragment(ArticleFragment fragment);

  public abstract void injectAddToPlaylistFragment(AddToPlaylistFragment fragment);

  public abstract void injectMiniPlayerFragment(MiniPlayerFragment fragment);

  public abstract void injectSettingsFragment(SettingsFragment fragment);

  public abstract void injectPlayerFragment(PlayerFragment fragment);

  public abstract void injectPlaylistsFragment(PlaylistsFragment fragment);

  public abstract void injectProgramListFragment(ProgramListFragment fragment);

  public abstract void injectReaderSettingsDialogFragment(ReaderSettingsDialogFragment fragment);

  public abstract void injectExternalLinkFragment(ExternalLinkFragment fragment);

  /**
   * Called by the fragment bases from onAttach: builds the fragment's component through
   * hilt-android's manager (the host must be a graph-injected activity) and injects the fragment
   * by its type.
   */
  public static void inject(Fragment fragment) {
    // Each call builds a new component for the fragment. The bases guard against repeat calls with
    // their own flag, where they have one. The cast fails unless the generated component is a
    // FragmentC.
    FragmentC c = (FragmentC) new FragmentComponentManager(fragment).generatedComponent();
    // The first matching type wins, so a subclass of a listed fragment must be tested before its
    // parent. A fragment that matches no type is left as it is.
    if (fragment instanceof ArticleFragment) c.injectArticleFragment((ArticleFragment) fragment);
    else if (fragment instanceof AddToPlaylistFragment) c.injectAddToPlaylistFragment((AddToPlaylistFragment) fragment);
    else if (fragment instanceof MiniPlayerFragment) c.injectMiniPlayerFragment((MiniPlayerFragment) fragment);
    else if (fragment instanceof SettingsFragment) c.injectSettingsFragment((SettingsFragment) fragment);
    else if (fragment instanceof PlayerFragment) c.injectPlayerFragment((PlayerFragment) fragment);
    else if (fragment instanceof PlaylistsFragment) c.injectPlaylistsFragment((PlaylistsFragment) fragment);
    else if (fragment instanceof ProgramListFragment) c.injectProgramListFragment((ProgramListFragment) fragment);
    else if (fragment instanceof ReaderSettingsDialogFragment) c.injectReaderSettingsDialogFragment((ReaderSettingsDialogFragment) fragment);
    else if (fragment instanceof ExternalLinkFragment) c.injectExternalLinkFragment((ExternalLinkFragment) fragment);
  }
}
