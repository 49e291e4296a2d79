/*
 * Receives incoming binder calls for a service whose one method registers a callback. The
 * constructor attaches the instance under DESCRIPTOR. onTransact sends the first call code to
 * registerCallback after converting the sent binder through the callback's asInterface.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUnusedAppRestrictionsBackportService
		extends IInterface {

	String DESCRIPTOR = "androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService"
			.replace('$', '.');

	void registerCallback(IUnusedAppRestrictionsBackportCallback callback);

	abstract class Stub extends Binder
			implements IUnusedAppRestrictionsBackportService {

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return Stub.this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			final String descriptor = DESCRIPTOR;
			// Only codes in the user call range must carry the interface token; system codes such
			// as INTERFACE_TRANSACTION skip the check and reach the switch directly.
			if ((code >= IBinder.FIRST_CALL_TRANSACTION) && (code <= IBinder.LAST_CALL_TRANSACTION)) {
				data.enforceInterface(descriptor);
			}
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(descriptor);
					return true;
				case FIRST_CALL_TRANSACTION:
					registerCallback(
							IUnusedAppRestrictionsBackportCallback.Stub.asInterface(
									data.readStrongBinder()));
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
