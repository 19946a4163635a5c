// Stand-in for the Samsung IAP service (not served by any registry): answers unpaid. init succeeds,
// the inbox is empty and nothing is on sale. Only tests may fill sInbox / sItemsOnSale with the
// JSON item strings the helper reads.
package com.sec.android.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class StandInIAPService extends Service {
    private static final int STATUS_NONE = 0;
    private static final int STATUS_INITIALIZATION = -1000;

    public static final ArrayList<String> sInbox = new ArrayList<String>();
    public static final ArrayList<String> sItemsOnSale = new ArrayList<String>();

    private volatile boolean mInitialized;

    private final IAPConnector.Stub mBinder = new IAPConnector.Stub() {
        @Override
        public Bundle init(int mode) {
            mInitialized = true;
            return result(STATUS_NONE, null);
        }

        @Override
        public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
            if (!mInitialized)
                return result(STATUS_INITIALIZATION, null);
            return result(STATUS_NONE, sInbox);
        }

        @Override
        public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
            if (!mInitialized)
                return result(STATUS_INITIALIZATION, null);
            return result(STATUS_NONE, sItemsOnSale);
        }
    };

    private static Bundle result(int status, ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS_CODE", status);
        if (status != STATUS_NONE)
            bundle.putString("ERROR_STRING", "IAP service is not initialized");
        if (list != null) {
            synchronized (list) {
                bundle.putStringArrayList("RESULT_LIST", new ArrayList<String>(list));
            }
        }
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
