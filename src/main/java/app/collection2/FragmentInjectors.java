package app.collection2;

import app.di.AppNavigator;

import app.images.WebResourceController;

/**
 * Each setter writes one PlaylistFragment field. Parameter names do not match what they hold;
 * factory is the AppNavigator.
 */
public abstract class FragmentInjectors {
    public static void setFactory(
            PlaylistFragment injectedObject,
            AppNavigator factory) {
        injectedObject.appNavigator = factory;
    }

    public static void setCallback(
            PlaylistFragment injectedObject,
            CollectionViewModel.Factory callback) {
        injectedObject.viewModelFactory = callback;
    }

    public static void setSession(
            PlaylistFragment injectedObject,
            WebResourceController session) {
        injectedObject.webResourceController = session;
    }
}
