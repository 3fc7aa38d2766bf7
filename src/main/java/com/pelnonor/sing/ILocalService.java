/*
 * Defines a Binder IPC contract and its marshalling: Stub is the service side, Proxy the caller
 * side. A caller gets an ILocalService from Stub.asInterface. Each Proxy call writes the interface
 * token and arguments into a Parcel, transacts synchronously and rethrows any remote exception.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes the reply. Both sides must agree on transaction codes and argument
 * order, so changing either means changing both.
 */
package com.pelnonor.sing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocalService extends IInterface {

    void registerListener(IServiceListener listener) throws RemoteException;

    boolean updateCipherInfo(String keyInfo) throws RemoteException;

    void stop() throws RemoteException;

    void startWebServer(String webServerRoot, String cacheKeyPath) throws RemoteException;

    abstract class Stub extends Binder implements ILocalService {

        private static final String DESCRIPTOR = "com.pelnonor.sing.ILocalService";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION and must match between Proxy
         * and Stub; renumbering breaks callers built against the old numbering.
         */
        static final int TRANSACTION_startWebServer = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateCipherInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object itself when the binder lives in this process, so no parceling
         * happens; otherwise it wraps the binder in a Proxy. A null binder yields null.
         */
        public static ILocalService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILocalService) {
                return (ILocalService) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without enforcing the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startWebServer:
                    // Throws when the parcel's interface token differs from DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy writes them: webServerRoot, then
                    // cacheKeyPath.
                    startWebServer(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateCipherInfo:
                    data.enforceInterface(DESCRIPTOR);
                    boolean keyAccepted = updateCipherInfo(data.readString());
                    reply.writeNoException();
                    // Booleans travel as an int: true becomes 1 and false 0, and Proxy maps any
                    // nonzero value back to true.
                    reply.writeInt(keyAccepted ? 1 : 0);
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller becomes a null listener through asInterface.
                    registerListener(IServiceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILocalService {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void startWebServer(String webServerRoot, String cacheKeyPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels are recycled in finally, so the pool gets them back even when
                // transact or readException throws.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(webServerRoot);
                    data.writeString(cacheKeyPath);
                    remote.transact(Stub.TRANSACTION_startWebServer, data, reply, 0);
                    // Rethrows an exception that the service recorded in the reply; without this
                    // call a remote failure would pass silently.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean updateCipherInfo(String keyInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(keyInfo);
                    remote.transact(Stub.TRANSACTION_updateCipherInfo, data, reply, 0);
                    reply.readException();
                    // Reads the int written after writeNoException; readException must consume
                    // that header first, so this order is required.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
