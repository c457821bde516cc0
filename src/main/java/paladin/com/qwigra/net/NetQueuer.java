/*
 * getInstance builds the queue lazily on its first call and returns the same instance after that;
 * callers hand requests to addToRequestQueue and Volley runs them.
 */
package paladin.com.qwigra.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue per process, kept on the application context.
 */
public class NetQueuer {
    private static NetQueuer mInstance;
    private final RequestQueue mRequestQueue;

    private NetQueuer(Context context) {
        // Volley gets the application context, not the caller, so the activity that made the first
        // call is not held by the singleton.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized, so two threads racing on the first call cannot build two queues; the context
     * passed to any later call is ignored.
     */
    public static synchronized NetQueuer getInstance(Context context) {
        if (mInstance == null)
            mInstance = new NetQueuer(context);
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
