package at.ixrelix.murl;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges fixes from all location providers into one best position and reports it, plus one overall
 * status, through the JNI bridge. Listener registration changes are posted to the view so they run
 * on its thread.
 */
public class MurlLocationDevice implements LocationListener
{
    // An instance of this class holds the most recent state and data from 
    // a given location provider, as well as user request flags.
    private class Provider
    {
        public String mName;
        public int mStatus;
        public double mLatitude;
        public double mLongitude;
        public double mAltitude;
        public float mSpeed;
        public float mAccuracy;
        public long mTime;
        public boolean mIsEnabled;  // Provider enabled via settings
        public boolean mIsRegistered;   // Listener registered
        public boolean mIsRequested;    // listener is wanted
        
        public Provider(LocationManager mgr, String name)
        {
            mStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
            mLatitude = 0.0;
            mLongitude = 0.0;
            mAltitude = 0.0;
            mSpeed = 0.0f;
            // An accuracy of -1 marks "no fix yet"; the device-wide mAccuracy uses the same
            // marker.
            mAccuracy = -1.0f;
            mTime = 0;
            
            mName = name;
            mIsEnabled = false; // Init with false to be safe
            try
            {
                // isProviderEnabled can throw SecurityException without location permission; the
                // provider then stays disabled.
                mIsEnabled = mgr.isProviderEnabled(name);
            }
            catch (SecurityException e)
            {
                Log.d("Murl", e.getMessage());
            }
            mIsRequested = false;
            mIsRegistered = false;
            Log.d("Murl", "MurlLocationDevice::Provider::Provider(): name:" + name + " enabled:" + mIsEnabled);
        }
    };

    // The most recent 'best' state and data, filtered from
    // all active providers
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;
    private float mSpeed;
    private float mAccuracy;
    private long mTime;
    private GeomagneticField mGeomagneticField;
    
    // Distance filter we currently use
    private float mRequestedDistanceFilter;
    
    private final MurlGLView mView; // View
    private final LocationManager mLocationManager; // Android service
    private final ArrayList<Provider> mProviders;   // List of all providers
    private int mNumProviders;      // == mProviders.size() but simpler
    private int mRecentStatus;  // Last status posted to platform

    //------------------------------------------------------------------------------
    
    public MurlLocationDevice(Context context, MurlGLView view)
    {
        mRequestedDistanceFilter = 0.0f;
        mProviders = new ArrayList<Provider>();
        mNumProviders = 0;
        mLatitude = 0.0;
        mLongitude = 0.0;
        mAltitude = 0.0;
        mSpeed = 0.0f;
        mAccuracy = -1.0f;
        mTime = 0;
        mRecentStatus = -1;
        
        mView = view;
        mNumProviders = 0;
        
        // Obtain service
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null)
        {
            // Collect all providers
            Log.d("Murl", "MurlLocationDevice::MurlLocationDevice(): Location manager available");

            List<String> providers = mLocationManager.getAllProviders();
            if (providers != null)
            {
                for (String name : providers)
                {
                    // Note: No listeners are registered here, only collecting providers
                    Provider p = new Provider(mLocationManager, name);
                    mProviders.add(p); // Add to list
                    ++mNumProviders;
                    
                    Location loc = new Location(name);
                    Log.d("Murl", "MurlLocationDevice::MurlLocationDevice(): Provider:" + name + " loc:" + loc.toString());
                }
            }
            else
            {
                // No providers available. Should not occur.
                Log.d("Murl", "MurlLocationDevice::MurlLocationDevice(): No location providers");
            }
        }
        else
        {
            // Cannot obtain service
            Log.d("Murl", "MurlLocationDevice::MurlLocationDevice(): Location manager not available");
        }
    }
    
    public boolean IsAvailable()
    {
        // True when any provider exists, whether or not it is enabled or permitted.
        return mNumProviders > 0;
    }
    
    public float GetDeclination()
    {
        return mGeomagneticField == null ? 0.0f : mGeomagneticField.getDeclination();
    }
    
    // Check if any provider is registered, available AND enabled
    private synchronized boolean CheckRegisteredAndEnabled()
    {
        // Synchronized like CheckListeners, because the provider flags change in both.
        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (p.mIsEnabled && p.mIsRegistered &&  (p.mStatus == LocationProvider.AVAILABLE))
                return true;
        }
        return false;
    }
    
    // Check if a status change needs to be posted to platform
    private void CheckStatusPost()
    {
        if (!mView.IsJniBridgeActive())
        {
            Log.d("Murl", "MurlLocationDevice::CheckStatusPost() JNI Bridge not active");
            return;
        }
        
        // The status is AVAILABLE only when some provider is enabled, registered and has reported
        // AVAILABLE. Providers start as TEMPORARILY_UNAVAILABLE, so the status stays
        // OUT_OF_SERVICE until a fix or a status callback arrives.
        int newStatus = LocationProvider.OUT_OF_SERVICE;
        if (CheckRegisteredAndEnabled())
            newStatus = LocationProvider.AVAILABLE;
        
        // Posts only on a change. mRecentStatus starts at -1, so the first check with an active
        // bridge always posts.
        if (mRecentStatus != newStatus)
        {
            Log.d("Murl", "MurlLocationDevice::CheckStatusPost(): post new status " + newStatus);
            MurlJniBridge.LocationStatusChanged(mView.GetNativePlatform(), newStatus);
            mRecentStatus = newStatus;
        }
    }
    
    // Compare the registration states against the request flags and 
    // take action as needed. If unrequestAll is set, all provider's
    // mIsRequested flags are set to false before.
    // Unregistering and registering are posted to the view.
    private synchronized void CheckListeners(boolean unrequestAll)
    {
        if (unrequestAll)
        {
            Log.d("Murl", "MurlLocationDevice::CheckListeners(): reset all flags");
            for (int i=0; i<mNumProviders; i++)
            {
                Provider p = mProviders.get(i);
                p.mIsRequested = false;
            }
        }

        // Any registered listener that is no longer requested?
        boolean needUnregister = false;
        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (!p.mIsRequested && p.mIsRegistered)
                needUnregister = true;
        }

        // Execute delta unregistering
        if (needUnregister)
        {
            Log.d("Murl", "MurlLocationDevice::CheckListeners(): need to unregister");
            // removeUpdates drops every registration of this listener at once. So all flags are
            // cleared here, and the loop below registers again each provider that is still
            // requested.
            for (int i=0; i<mNumProviders; i++)
            {
                Provider p = mProviders.get(i);
                p.mIsRegistered = false;
            }
            // This removal is posted before the registrations below, so it runs first in the
            // view's queue and does not cancel them.
            mView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d("Murl", "MurlLocationDevice::CheckListeners(): unregistering listeners");
                    DoUnregister();
                }
            });
        }
        
        // Find delta registrations and execute
        for (int i=0; i<mNumProviders; i++)
        {
            final Provider p = mProviders.get(i);
            if (!p.mIsRegistered && p.mIsRequested)
            {
                Log.d("Murl", "MurlLocationDevice::CheckListeners(): post registering listener for provider " + p.mName);
                p.mIsRegistered = true;
                try
                {
                    p.mIsEnabled = mLocationManager.isProviderEnabled(p.mName);
                }
                catch (SecurityException e)
                {
                    Log.d("Murl", e.getMessage());
                }
                
                final String name = p.mName;
                mView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.d("Murl", "MurlLocationDevice::CheckListeners(): registering listener for provider " + name);
                        // Minimum interval is 1000 ms. mRequestedDistanceFilter is read when the
                        // runnable runs, not when it is posted.
                        DoRegister(name, 1000L, mRequestedDistanceFilter);
                    }
                });
            }
        }
    }

    private void DoRegister(String provider, long minTicks, float minDistance)
    {
        // Without location permission no updates come; the app goes on without them.
        try
        {
            mLocationManager.requestLocationUpdates(provider, minTicks, minDistance, this);
        }
        catch (SecurityException e)
        {
            Log.d("Murl", e.getMessage());
        }
    }

    private void DoUnregister()
    {
        mLocationManager.removeUpdates(this);
    }
    
    public void RegisterLocationUpdates(float distanceFilter, float desiredAccuracy)
    {
        Log.d("Murl", "MurlLocationDevice::RegisterLocationUpdates()");
        
        // Defaults
        if (distanceFilter == 0.0f)
            distanceFilter = 10.0f;
        // A zero distanceFilter above becomes 10 m, and a zero desiredAccuracy becomes 1.
        if (desiredAccuracy == 0.0f)
            desiredAccuracy = 1.0f;
        
        // Pick providers according to the desired accuracy
        boolean desiredGps = desiredAccuracy < 10.0;
        // GPS is requested only for a desired accuracy below 10; network and passive are always
        // requested. Providers with any other name keep their previous request flag.
        boolean desiredNetwork = true;
        boolean desiredPassive = true;
        
        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (p.mName.compareTo(LocationManager.GPS_PROVIDER) == 0)
                p.mIsRequested = desiredGps;
            if (p.mName.compareTo(LocationManager.NETWORK_PROVIDER) == 0)
                p.mIsRequested = desiredNetwork;
            if (p.mName.compareTo(LocationManager.PASSIVE_PROVIDER) == 0)
                p.mIsRequested = desiredPassive;
        }
        // Providers that are already registered keep the filter they were registered with; only
        // new registrations pick up this value.
        mRequestedDistanceFilter = distanceFilter;
        
        // Register and unregister
        CheckListeners(false);
        CheckStatusPost();
    }
    
    public void UnregisterLocationUpdates()
    {
        Log.d("Murl", "MurlLocationDevice::UnregisterLocationUpdates()");
        
        CheckListeners(true);
        CheckStatusPost();
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
        // Drop if no loc
        if (location == null)
        {
            Log.d("Murl", "MurlLocationDevice::onLocationChanged(): no loc");
            return;
        }
        Log.d("Murl", "MurlLocationDevice::onLocationChanged(): loc=" + location.toString());
         
        // If we got a loc, this should fit to reality.
        // However, we could have a stale listener lying around.
        CheckListeners(false);
        
        // Find provider of loc
        Provider prov = null;
        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (p.mName.compareTo(location.getProvider()) == 0)
            {
                prov = p;
                break;
            }
        }
        // Fixes from providers that were not collected in the constructor are dropped.
        if (prov == null) // should not occur normally
            return;
        
        // Update provider state from loc
        prov.mLatitude = location.getLatitude();
        prov.mLongitude = location.getLongitude();
        prov.mAltitude = location.getAltitude();
        prov.mAccuracy = location.getAccuracy();
        prov.mSpeed = location.getSpeed();
        prov.mTime = location.getTime();
        prov.mStatus = LocationProvider.AVAILABLE;
        
        // New status post
        CheckStatusPost();
        
        // Decide if provider is accurate enough.
        // Note that each new provider with inferior loc will cause a "boost"
        // of mAccuracy, causing further multi updates.
        boolean acceptNew = false;
        if (mAccuracy < 0)  // no loc yet
            acceptNew = true;
        else
        {
            // Accept the fix when its accuracy radius is smaller than its distance from the
            // current fix. Example: a fix 50 m away with accuracy 30 m is taken; with accuracy 80
            // m it is dropped.
            float[] dist = new float[1];
            Location.distanceBetween(mLatitude, mLongitude, prov.mLatitude, prov.mLongitude, dist);
            if (prov.mAccuracy < dist[0])
                acceptNew = true;
        }
        
        // If accurate enough, update current loc state
        if (acceptNew)
        {
            mLatitude = prov.mLatitude;
            mLongitude = prov.mLongitude;
            mAltitude = prov.mAltitude;
            mAccuracy = prov.mAccuracy;
            mSpeed = prov.mSpeed;
            mTime = prov.mTime;
            
            // GetDeclination reads this field, so it returns 0 until the first accepted fix. The
            // time is the fix time in milliseconds, as returned by Location.getTime.
            mGeomagneticField = new GeomagneticField((float)mLatitude, (float)mLongitude, (float)mAltitude, mTime);
            
            // Notify JNI
            if (mView.IsJniBridgeActive() && location != null)
            {
                MurlJniBridge.LocationChanged(mView.GetNativePlatform(), mLatitude, mLongitude, mAltitude, mSpeed, mAccuracy, mAccuracy);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.d("Murl", "MurlLocationDevice::onProviderDisabled(): provider:" + provider);

        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (p.mName.compareTo(provider) == 0)
            {
                p.mIsEnabled = false;
                break;
            }
        }
        CheckListeners(false);
        CheckStatusPost();
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.d("Murl", "MurlLocationDevice::onProviderEnabled(): provider:" + provider);
        
        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (p.mName.compareTo(provider) == 0)
            {
                p.mIsEnabled = true;
                break;
            }
        }
        CheckListeners(false);
        CheckStatusPost();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        Log.d("Murl", "MurlLocationDevice::onStatusChanged(): provider:" + provider + " status:" + status);
        
        for (int i=0; i<mNumProviders; i++)
        {
            Provider p = mProviders.get(i);
            if (p.mName.compareTo(provider) == 0)
            {
                p.mStatus = status;
                break;
            }
        }
        CheckListeners(false);
        CheckStatusPost();
    }
    
};
