/*
 * Binder interface with no methods of its own, used to pass an IBinder between processes under a
 * fixed descriptor. Stub is the local Binder side: its constructor registers itself under
 * DESCRIPTOR so queryLocalInterface finds it within the same process. asInterface returns that
 * local object, or wraps a remote binder in Proxy. onTransact answers only the standard
 * interface-descriptor query and passes every other code to Binder.
 */
package com.bradavan.mstirling.retrofit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessConnection extends IInterface {
    public static abstract class Stub extends Binder implements ProcessConnection {
        private static final String DESCRIPTOR = "com.bradavan.mstirling.retrofit.ProcessConnection";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ProcessConnection asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // In the same process the Stub itself is returned; when the binder is remote,
                // queryLocalInterface yields null and a Proxy around it is used instead.
                return ((iin != null) && (iin instanceof ProcessConnection)) ? (ProcessConnection) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is the framework's descriptor query; replying with
                    // DESCRIPTOR lets the other side confirm which interface it holds.
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ProcessConnection {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

}
