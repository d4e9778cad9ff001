/*
 * Service side of the ICall binder interface: a concrete subclass implements the ICall methods,
 * and onTransact unpacks each Parcel sent by CallProxy, calls the matching method and writes its
 * result or echoed argument into the reply. asInterface gives a client an ICall for any IBinder:
 * it returns null for null, the object itself when the binder is a local CallStub, and a CallProxy
 * otherwise. Transaction codes and argument order must stay in step with CallProxy.
 */
package com.pritario.smartwifi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;

public abstract class CallStub extends Binder implements ICall
{
    public CallStub() {
        // Registers this object under the descriptor, so queryLocalInterface in asInterface finds
        // it when client and service share a process.
        this.attachInterface(this, "com.pritario.smartwifi.service.ICall");
    }

    /** 로컬 구현이 있으면 그것을, 없으면 원격 프록시를 리턴한다*/
    public static ICall asInterface(final IBinder iBinder) {
		if (iBinder == null)
			return null;
		
        final IInterface localInterface = iBinder.queryLocalInterface("com.pritario.smartwifi.service.ICall");
        
        // A local hit means calls go straight to the implementation without parceling.
        if (localInterface != null && localInterface instanceof ICall) {
            return (ICall)localInterface;
        }
        
		return new CallProxy(iBinder);
    }

    /** remote calling에서는 IBinder를 리턴한다*/
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
			case 1:
				// enforceInterface checks the token that CallProxy wrote first and throws if it
				// differs, before any argument is read.
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
				final String greeting = this.getGreeting(data.readInt());
				// writeNoException must come before the return value, because CallProxy calls
				// readException before readString.
				reply.writeNoException();
				reply.writeString(greeting);
				return true;
			case 2:
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.registerCallback(CallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.unregisterCallback(CallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.broadcastOperation(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
	            FilteringItemListParcelableContainer itemsFromParcel = null;
				// Flag 0 means the caller sent null, and applyFilteringItems then receives null.
				if(data.readInt() != 0 )
					itemsFromParcel = FilteringItemListParcelableContainer.CREATOR.createFromParcel(data);
				this.applyFilteringItems(itemsFromParcel);
				reply.writeNoException();
				// The container is written back after the call, so changes made by
				// applyFilteringItems reach the caller.
				if( itemsFromParcel != null ){
					reply.writeInt(1);
					itemsFromParcel.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case 6:
	            data.enforceInterface("com.pritario.smartwifi.service.ICall");
				AutoOnItemListParcelableContainer autoOnItemsFromParcel = null;
				if(data.readInt() != 0 )
					autoOnItemsFromParcel = AutoOnItemListParcelableContainer.CREATOR.createFromParcel(data);
				this.applyAutoOnItems(autoOnItemsFromParcel);
				reply.writeNoException();
				if( autoOnItemsFromParcel != null ){
					reply.writeInt(1);
					autoOnItemsFromParcel.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case 7:
	            data.enforceInterface("com.pritario.smartwifi.service.ICall");
				// Java evaluates arguments left to right, so the first int read is mcc and the
				// second is cid, matching CallProxy's write order.
				final int result = this.setCellLocation(data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
	            return true;
			case 8:
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
				final String key = data.readString();
				// The key is read first, so it has to stay ahead of the boolean int in the parcel.
				this.setBooleanSetting(key, data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 9:
				data.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.setIntSetting(data.readString(), data.readInt());
				reply.writeNoException();
				return true;
			// Answers the framework's descriptor query with the same string used by
			// attachInterface and by the token checks.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.pritario.smartwifi.service.ICall");
				return true;
        }
		// Codes outside 1 to 9 get Binder's default handling.
		return super.onTransact(code, data, reply, flags);
    }
}
