/*
 * Static helpers that inject dependencies into the fragment by writing its fields directly,
 * storing whatever they are given, null included.
 */
package app.collection2;

import app.di.AppNavigator;

import app.images.WebResourceController;

/**
 * Each method writes one PlaylistFragment field.
 */
public abstract class FragmentInjectors {
    public static void injectAppNavigator(
            PlaylistFragment injectedObject,
            AppNavigator appNavigator) {
        // Plain assignment, so a second call replaces the earlier navigator.
        injectedObject.appNavigator = appNavigator;
    }

    public static void injectViewModelFactory(
            PlaylistFragment injectedObject,
            CollectionViewModel.Factory viewModelFactory) {
        injectedObject.viewModelFactory = viewModelFactory;
    }

    public static void injectWebResourceController(
            PlaylistFragment injectedObject,
            WebResourceController webResourceController) {
        injectedObject.webResourceController = webResourceController;
    }
}
