package app.collection2;

/**
 * Implemented by the component from generatedComponent(); BaseFragment casts to it.
 */
public interface FragmentInjector {
    void injectFragment(PlaylistFragment fragment);
}
