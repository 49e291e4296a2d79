/*
 * Static setters that each write one dependency of ContentsViewerActivity straight into the
 * matching activity field. Each value is stored as passed, null included, with no checks. The
 * parameter names do not always describe the value, so go by the field on the left of each
 * assignment.
 */
package vn.dalrarix.VOALearningEnglish.ui.viewer;

import app.collection.CollectionService;

import app.di.AppNavigator;
import app.di.AppSettings;

import ads.InterstitialAdController;

import vn.dalrarix.VOALearningEnglish.services.MediaServiceConnection;

// Field injection helpers for ContentsViewerActivity.
public abstract class ContentsViewerInjector {
  public static void injectAppNavigator(ContentsViewerActivity contentsViewerActivity,
      AppNavigator presenter) {
    // The argument named presenter is the AppNavigator and goes into appNavigator.
    contentsViewerActivity.appNavigator = presenter;
  }

  public static void injectAppSettings(ContentsViewerActivity contentsViewerActivity,
      AppSettings items) {
    contentsViewerActivity.appSettings = items;
  }

  public static void injectCollectionService(ContentsViewerActivity contentsViewerActivity,
      CollectionService eventBus) {
    // The argument named eventBus is the CollectionService and is stored in collectionService.
    contentsViewerActivity.collectionService = eventBus;
  }

  public static void injectInterstitialAdController(ContentsViewerActivity contentsViewerActivity,
      InterstitialAdController interstitialAdController) {
    // The target field is interstitialAd, not a field named after the method.
    contentsViewerActivity.interstitialAd = interstitialAdController;
  }

  public static void injectService(ContentsViewerActivity contentsViewerActivity,
      MediaServiceConnection service) {
    // Despite the method's name, this writes the mediaServiceConnection field.
    contentsViewerActivity.mediaServiceConnection = service;
  }

  public static void injectFactory(ContentsViewerActivity contentsViewerActivity,
      ContentsViewerViewModel.Factory viewModelFactory) {
    contentsViewerActivity.viewModelFactory = viewModelFactory;
  }
}
