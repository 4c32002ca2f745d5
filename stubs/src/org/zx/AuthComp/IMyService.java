package org.zx.AuthComp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the outside account app's AIDL interface (action "org.zx.AuthComp.IMyService" in
 * package org.zx.AuthComp). getUser() answers the signed-in user as JSON {mobile, email, uid}, or
 * null when nobody is signed in. Stub is the service side; asInterface gives callers the local
 * object or a proxy that calls across the binder.
 */
public interface IMyService extends IInterface {

	String getUser() throws RemoteException;

	abstract class Stub extends Binder implements IMyService {
		private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";
		static final int TRANSACTION_getUser = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMyService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMyService) {
				return (IMyService) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == TRANSACTION_getUser) {
				data.enforceInterface(DESCRIPTOR);
				String user = getUser();
				reply.writeNoException();
				reply.writeString(user);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMyService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getUser() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getUser, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
