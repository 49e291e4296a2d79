/*
 * Gives the fragment a Hilt component and a wrapped context so it can be injected. On attach,
 * ensureContext builds the context wrapper once, and injectOnce takes the component from the
 * lazily created manager, casts it to FragmentInjector and injects this fragment as a
 * PlaylistFragment. getContext and onGetLayoutInflater return wrapped contexts, and the default
 * view-model factory goes through Hilt's fragment factory. The wrapper and the injected flag are
 * never reset.
 */
package app.collection2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import viewmodel.BaseViewModel;

public abstract class BaseFragment<VM extends BaseViewModel> extends BaseContentFragment<VM> implements GeneratedComponentManager<Object> {
    /**
     * Built once by ensureContext. getContext returns it, and the Activity overload of onAttach
     * checks later attaches against its activity.
     */
    public ContextWrapper contextWrapper;
    public boolean contextFixed;
    /**
     * Volatile so that a thread seeing a non-null manager outside the lock also sees it fully
     * built.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock;

    public boolean injected;

    public BaseFragment() {
        this.contextFixed = false;
        this.componentLock = new Object();
        this.injected = false;
    }

    // Creates the component manager lazily with double-checked locking.
    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            Object lock = this.componentLock;
            synchronized (lock) {
                // Checked again inside the lock because another thread may have built the manager
                // while this one waited.
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public final void ensureContext() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // Read once, together with the wrapper; getContext uses it to decide what to return
            // when the fragment has no host context.
            this.contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public void injectOnce() {
        if (!this.injected) {
            // The flag is set before injecting, so the two onAttach overloads, which both call
            // this method, inject only once per instance.
            this.injected = true;
            ((FragmentInjector) generatedComponent())
                    .injectFragment(UnsafeCasts.<PlaylistFragment>unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // With no host context and the flag false, the fragment reports no context instead of
        // building a wrapper over nothing.
        if (super.getContext() == null && !this.contextFixed) {
            return null;
        } else {
            this.ensureContext();
            return this.contextWrapper;
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ensureContext();
        this.injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
        // The inflater is cloned onto the context from createContextWrapper, so inflated views use it.
        return layoutInflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().generatedComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast if the fragment is attached again to a different activity, because the
        // existing wrapper would still lead to the old one.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        injectOnce();
    }


}
