/*
 * Resolves a binder into this callback interface. asInterface returns the same-process object when
 * the binder reports one under DESCRIPTOR, and otherwise wraps the binder in Proxy. Proxy declares
 * no methods of its own and only hands back the wrapped binder from asBinder.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IUnusedAppRestrictionsBackportCallback extends IInterface {

	String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback"
			.replace('$', '.');

	abstract class Stub
			extends Binder
			implements IUnusedAppRestrictionsBackportCallback {

		public static IUnusedAppRestrictionsBackportCallback asInterface
				(IBinder obj) {
			if (obj == null) {
				return null;
			}
			final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if ((iface != null) && (iface instanceof IUnusedAppRestrictionsBackportCallback)) {
				return (IUnusedAppRestrictionsBackportCallback) iface;
			}
			return new Stub.Proxy(obj);
		}

		public static class Proxy
				implements IUnusedAppRestrictionsBackportCallback {

			public IBinder remote;

			public Proxy(IBinder obj) {
				this.remote = obj;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}
		}
	}
}
