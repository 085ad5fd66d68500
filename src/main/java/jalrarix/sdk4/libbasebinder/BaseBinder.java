/*
 * Keeps a process-wide connection to a binder pool service in another package and obtains from it
 * the SecurityService binder that subclasses such as Printer call through. The private constructor
 * binds and then blocks on a latch until onServiceConnected stores the pool, links a death watcher
 * and fills mService. A disconnection or binder death starts a new bind. The next connection
 * replaces the static pool and service that every instance shares.
 */
package jalrarix.sdk4.libbasebinder;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import gedi.BinderPool;
import gedi.SecurityService;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BaseBinder {

    private static final String TAG = "BaseBinder";

    public static final int BINDER_NONE = -1;
    /**
     * Becomes true in onServiceConnected, after the latch is released; nothing here sets it back
     * to false.
     */
    protected boolean mBinderConnected = false;

    /**
     * Static so that Printer objects, built through the public constructor, share the interface
     * that the connected instance filled in.
     */
    protected static SecurityService mService = null;
    private static BinderPool mBinderPool = null;
    private static BaseBinder mInstance = null;
    private Context mContext;
    private CountDownLatch mCountDownLatch;

    /**
     * Leaves mContext null, so only instances made by the private constructor can bind.
     */
    public BaseBinder() {
    }

    private BaseBinder(Context ctx) {
        mContext = ctx;
        mBinderPool = null;
        connectBinderPoolService();
    }

    private ServiceConnection mBinderPoolConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 1 --->>>");
            mBinderPool = BinderPool.BinderPoolStub.asInterface(service);
            Log.e(TAG, "mBinderPoolConnection onServiceConnected start 2 --->>>");
            try {
				Log.e(TAG, "mBinderPoolConnection onServiceConnected start 3 --->>>");
                mBinderPool.asBinder().linkToDeath(mBinderPoolDeathRecipient, 0);
				Log.e(TAG, "mBinderPoolConnection onServiceConnected start 4 --->>>");
                // Code BINDER_NONE asks the pool for the SecurityService binder; queryBinder
                // yields null if the remote query throws.
                mService =  SecurityService.Stub.asInterface(queryBinder(BINDER_NONE));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Released even after a RemoteException, so the thread waiting in
            // connectBinderPoolService is not left blocked; mService is assigned before this so
            // the waiter sees it.
            mCountDownLatch.countDown();
            mBinderConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // If the service is still listed as running, rebind at once; otherwise wait 2 s before
            // rebinding. This runs on the main thread, which must stay free to deliver
            // onServiceConnected, so the rebind and its wait go to a worker thread.
            new Thread(() -> {
                if (isServiceWork(mContext, "jalrarix.sdk4.base.service.BinderPoolService")) {
                    connectBinderPoolService();
                } else {
                    try {
                        Thread.sleep(2000);
                        connectBinderPoolService();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    };

    private IBinder.DeathRecipient mBinderPoolDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            // This calls connectBinderPoolService, which blocks this thread until the new
            // connection arrives.
            // The pool is null when another instance's constructor or death callback cleared it.
            if (mBinderPool != null) {
                mBinderPool.asBinder().unlinkToDeath(mBinderPoolDeathRecipient, 0);
            }
            mBinderPool = null;
            connectBinderPoolService();
        }
    };

    private synchronized void connectBinderPoolService() {
        // A fresh latch for each attempt: await returns once onServiceConnected fires, or early
        // with no connection if the thread is interrupted. A refused bind brings no callback, so
        // it returns at once with no connection.
        mCountDownLatch = new CountDownLatch(1);
        Intent service = new Intent("jalrarix.sdk4.base.service.BinderPoolService");

        service.setPackage("jalrarix.sdk4.base");
        if (!mContext.bindService(service, mBinderPoolConnection, Context.BIND_AUTO_CREATE)) {
            return;
        }
        Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 1 --->>>");
        try {
			Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 2 --->>>");
            mCountDownLatch.await();
			Log.e(TAG, "mBinderPoolConnection connectBinderPoolService start 3 --->>>");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    //单例模式实现连接 BinderPoolService 操作
    static BaseBinder getInstance(Context ctx) {
        VersionLogger.logPackageName(ctx);
        // The check is on the pool, not the instance. While no connection exists, each call builds
        // and binds a new instance; once connected, the last-built instance is returned.
        if (mBinderPool == null) {
            synchronized (BaseBinder.class) {
                if (mBinderPool == null) {
                    mInstance = new BaseBinder(ctx);
                }
            }
        }
        return mInstance;
    }


    /**
     * Asks ActivityManager for at most 40 running services and reports whether any has a class
     * name equal to serviceName; an empty list gives false.
     */
    public boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(40);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * Returns null when no pool is connected or the remote lookup throws; otherwise it returns
     * whatever binder the pool maps to binderCode.
     */
    IBinder queryBinder(int binderCode) {
        IBinder binder = null;
        if (mBinderPool != null) {
            try {
                binder = mBinderPool.queryService(binderCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return binder;
    }
}
