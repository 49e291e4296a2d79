package app.collection2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.a1;

import pb.HostViewModel;
import pb.SearchResultsHost;

import q6.b_2;
import q6.c_2;

/**
 * Hilt fragment base. It supplies a wrapped context, a lazily built component, and one-time
 * injection on attach.
 */
public abstract class BaseFragment<VM extends HostViewModel> extends SearchResultsHost<VM> implements b_2 {
    public ContextWrapper contextWrapper;
    public boolean contextFixed;
    /**
     * Volatile is needed so the unlocked first check in getComponentManager sees a fully built
     * manager.
     */
    public volatile o6.f_2 componentManager;
    public final Object componentLock;

    public boolean injected;

    public BaseFragment() {
        this.contextFixed = false;
        this.componentLock = new Object();
        this.injected = false;
    }

    // Creates the component manager lazily with double-checked locking.
    public final o6.f_2 getComponentManager() {
        // The check is repeated under the lock, so only one manager is ever created per fragment.
        if (this.componentManager == null) {
            Object lock = this.componentLock;
            synchronized (lock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public o6.f_2 createComponentManager() {
        return new o6.f_2(this);
    }

    public final void ensureContext() {
        if (this.contextWrapper == null) {
            this.contextWrapper = o6.f_2.b(super.getContext(), this);
            // getContext keeps returning the wrapper after super.getContext() becomes null only
            // when this flag is true.
            this.contextFixed = k6.a_2.a(super.getContext());
        }
    }

    /**
     * The flag is set before injecting. Both onAttach overloads call this, but injection runs once
     * per instance.
     */
    public void injectOnce() {
        if (!this.injected) {
            this.injected = true;
            ((FragmentInjector) q())
                    .injectFragment((PlaylistFragment) q6.d_2.a(this));
        }
    }

    @Override
    public Context getContext() {
        // Before attach, this returns null unless contextFixed was set by an earlier
        // ensureContext.
        if (super.getContext() == null && !this.contextFixed) {
            return null;
        } else {
            this.ensureContext();
            return this.contextWrapper;
        }
    }

    @Override
    public a1.c_2 getDefaultViewModelProviderFactory() {
        return n6.a_2.b(this, super.getDefaultViewModelProviderFactory());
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
        // The inflater is cloned onto the context from o6.f_2.c, so inflated views use it.
        return layoutInflater.cloneInContext(
                o6.f_2.c(layoutInflater, this));
    }

    @Override
    public final Object q() {
        return this.getComponentManager().q();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A reattach must come from the same activity the wrapper was built for, or this check
        // fails.
        c_2.c(contextWrapper == null || o6.f_2.d(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureContext();
        injectOnce();
    }


}
