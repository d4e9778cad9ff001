package com.pritario.smartwifi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer;
import com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer;

/**
 * Server side of ICall. Codes 1 to 9 must match the codes CallProxy passes to transact, and each
 * case must read arguments in the order the proxy writes them.
 */
public abstract class CallStub extends Binder implements ICall
{
    public CallStub() {
        // Registers this object under the descriptor, so asInterface in the same process gets it
        // back directly.
        this.attachInterface(this, "com.pritario.smartwifi.service.ICall");
    }

    /** 로컬 구현이 있으면 그것을, 없으면 원격 프록시를 리턴한다*/
    public static ICall asInterface(final IBinder iBinder) {
		if (iBinder == null)
			return null;
		
        // The descriptor must match the one given to attachInterface, or same-process callers
        // always get a proxy.
        final IInterface localInterface = iBinder.queryLocalInterface("com.pritario.smartwifi.service.ICall");
        
        if (localInterface != null && localInterface instanceof ICall) {
            return (ICall)localInterface;
        }
        
		// The binder lives in another process, so calls are marshalled through CallProxy.
		return new CallProxy(iBinder);
    }

    /** remote calling에서는 IBinder를 리턴한다*/
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        boolean b = true;
        switch (n) {
			case 1:
				// Reads the token the proxy wrote with writeInterfaceToken. It must come before
				// any argument is read.
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				final String nameById = this.getGreeting(parcel.readInt());
				parcel2.writeNoException();
				parcel2.writeString(nameById);
				return b;
			case 2:
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.registerCallback(CallbackStub.asInterface(parcel.readStrongBinder()));
				parcel2.writeNoException();
				return b;
			case 3:
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.unregisterCallback(com.pritario.smartwifi.service.CallbackStub.asInterface(parcel.readStrongBinder()));
				parcel2.writeNoException();
				return b;
			case 4:
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				// Booleans travel as int, and any non-zero value is true.
				this.broadcastOperation(parcel.readInt() != 0);
				parcel2.writeNoException();
				return b;
			case 5:
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
	            FilteringItemListParcelableContainer itemsFromParcel = null;
				// A leading 0 means the caller passed null. 1 means the container follows.
				if(parcel.readInt() != 0 )
					itemsFromParcel = com.pritario.smartwifi.menuview.FilteringItemListParcelableContainer.CREATOR.createFromParcel(parcel);
				this.applyFilteringItems(itemsFromParcel);
				parcel2.writeNoException();
				// The container is written back after the call, so changes made by
				// applyFilteringItems reach the caller.
				if( itemsFromParcel != null ){
					parcel2.writeInt(1);
					itemsFromParcel.writeToParcel(parcel2, 1);
				} else {
					parcel2.writeInt(0);
				}
				return b;
			case 6:
	            parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				AutoOnItemListParcelableContainer autoOnItemsFromParcel = null;
				if(parcel.readInt() != 0 )
					autoOnItemsFromParcel = com.pritario.smartwifi.menuview.AutoOnItemListParcelableContainer.CREATOR.createFromParcel(parcel);
				this.applyAutoOnItems(autoOnItemsFromParcel);
				parcel2.writeNoException();
				if( autoOnItemsFromParcel != null ){
					parcel2.writeInt(1);
					autoOnItemsFromParcel.writeToParcel(parcel2, 1);
				} else {
					parcel2.writeInt(0);
				}
				return b;
			case 7:
	            parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				// Java evaluates arguments left to right, so the first int read becomes the first
				// argument, matching the proxy's write order.
				final int queryValue = this.setCellLocation(parcel.readInt(), parcel.readInt());
				parcel2.writeNoException();
				parcel2.writeInt(queryValue);
	            return b;
			case 8:
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				// The string is read before the flag int because the proxy writes it first.
				final String string = parcel.readString();
				this.setBooleanSetting(string, parcel.readInt() != 0);
				parcel2.writeNoException();
				return b;
			case 9:
				parcel.enforceInterface("com.pritario.smartwifi.service.ICall");
				this.setIntSetting(parcel.readString(), parcel.readInt());
				parcel2.writeNoException();
				return b;
			// Binder's INTERFACE_TRANSACTION code. It is answered with the descriptor and without
			// enforceInterface.
			case 1598968902:
				parcel2.writeString("com.pritario.smartwifi.service.ICall");
				return true;
        }
		// Unknown codes go to Binder's default handling.
		return super.onTransact(n, parcel, parcel2, n2);
    }
}
