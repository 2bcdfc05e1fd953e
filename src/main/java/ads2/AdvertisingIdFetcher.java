/*
 * Reads the advertising ID and the limit-ad-tracking flag by binding to the advertising-ID service
 * in the com.google.android.gms package and calling it over raw Binder transactions.
 * fetchAdvertisingId binds with an AdIdServiceConnection and waits until that connection hands
 * over the binder through its one-slot queue. It then queries the binder through AdIdServiceProxy
 * and unbinds. The result is stored as a formatted string in the shared singleton, and every
 * failure path returns the last stored value instead.
 */
package ads2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import app.log.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdFetcher {

  public static AdvertisingIdFetcher instance;
  
  public String cachedAdvertisingId;
  
  public static AdvertisingIdFetcher getInstance() {
  
		if (instance == null) {
			instance = new AdvertisingIdFetcher();
		}
		return instance;
	}
  
  
  public final String fetchAdvertisingId(Context context) {
	  // the advertising id service needs the Play Store
	  try {
		  // Throws when the store package is absent, which sends control to the catch and returns
		  // the earlier cached value, possibly null.
		  context.getPackageManager().getPackageInfo("com.android.vending", 0);
	  } catch (Exception e) {
		  e.printStackTrace();
		  return cachedAdvertisingId;
	  }
	  
	  AdIdServiceConnection connection = new AdIdServiceConnection();
	  Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
	  intent.setPackage("com.google.android.gms");
	  
	  AdIdInfo info = null;
	  // If binding fails, info stays null and the method falls through to return the cached value
	  // unchanged.
	  if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
		  try {
			  if (connection.consumed) {
				  throw new IllegalStateException();
			  }
			  connection.consumed = true;
			  // take() waits until onServiceConnected puts the binder. Service callbacks normally
			  // arrive on the main thread, so this must run on another thread or it waits forever.
			  IBinder binder = connection.binderQueue.take();
			  AdIdServiceProxy proxy = new AdIdServiceProxy(binder);
			  info = new AdIdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled());
		  } catch (Exception e) {
			  e.printStackTrace();
			  return cachedAdvertisingId;
		  } finally {
			  // Unbinding runs on success and failure alike, and its own errors are ignored so
			  // they cannot replace the result.
			  try {
				  context.unbindService(connection);
			  } catch (Exception e) {}
		  }
	  }
	  
	  if (info != null) {
		  // For example, an ID "abc" with tracking limited gives "GAID:abc@y", and "GAID:abc@n"
		  // when it is not limited.
		  cachedAdvertisingId = "GAID:" + info.advertisingId + "@" + (info.limitAdTracking?"y":"n");
		  Logger.getInstance().logDebug(null, cachedAdvertisingId);
	  }
	  return cachedAdvertisingId;
  }
    
  
  public static final class AdIdInfo {
	    public final String advertisingId;
	    public final boolean limitAdTracking;

	    public AdIdInfo(String advertisingId, boolean isLatEnabled) {
	    	this.advertisingId = advertisingId;
	    	limitAdTracking = isLatEnabled;
	    }
	  }

  public static final class AdIdServiceConnection implements ServiceConnection {

	    public boolean consumed;
	    public final LinkedBlockingQueue<IBinder> binderQueue;

	    public AdIdServiceConnection() {
	    	this.consumed = false;
	        // Capacity one holds the single binder from onServiceConnected; a second put would
	        // block until take removes the first.
	        this.binderQueue = new LinkedBlockingQueue<IBinder>(1);
	    }

	    @Override public final void onServiceConnected(ComponentName name, IBinder service) {
	      try {
	        binderQueue.put(service);
	      } catch (InterruptedException localInterruptedException) {}
	    }

	    @Override public final void onServiceDisconnected(ComponentName name) {
	    }
	  }

  public static final class AdIdServiceProxy implements IInterface {
	    public IBinder remote;

	    public AdIdServiceProxy(IBinder binder) {
	    	remote = binder;
	    }

	    @Override public final IBinder asBinder() {
	      return remote;
	    }

	public final String getId() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        remote.transact(1, data, reply, 0);
        reply.readException();
        return reply.readString();
      } finally {
        reply.recycle();
        data.recycle();
      }
    }

    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      try {
        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        data.writeInt(1);
        remote.transact(2, data, reply, 0);
        reply.readException();
        return (reply.readInt() != 0);
      } finally {
        reply.recycle();
        data.recycle();
      }
      
    }
  }
}
