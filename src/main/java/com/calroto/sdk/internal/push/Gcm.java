/*
 * Obtains a push registration ID from GoogleCloudMessaging, passes it to the client, and caches it
 * in per-app shared preferences together with the app's version code. register reads that cache
 * and discards an empty entry or one saved under a different version code, so a fresh ID is
 * requested; registerWithId bypasses the cache and uses the ID it is given. Both hand off to
 * executeRegistration, which runs the work on the supplied executor as a Task with a 60-second
 * timeout. Before that task is scheduled, the one scheduled previously is cancelled. unregister
 * schedules its own task, which clears the stored ID.
 */
package com.calroto.sdk.internal.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calroto.core.policy.TaskPolicy;
import com.calroto.core.tasks.Task;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.utils.Logging;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class Gcm
{
    //==============================================================================================
    // Static methods
    //==============================================================================================

    private static final AtomicReference<Task> currentTask = new AtomicReference<>(null);

    public static void register(final Executor executor, Context context, LayerClientImpl layerClient,
            UUID appId, String senderId)
    {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        SharedPreferences prefs = getPreferences(context, appId);
        // An empty string is the "no ID" marker, and unregister writes exactly that, so a cleared
        // entry is treated like a missing one.
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Logging.log(Log.VERBOSE, "GCM registration not found.");
            registrationId = null;
        } else {
            // With no stored version the default will not match a real version code, so a fresh ID
            // is requested after an app update or on first run.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                Logging.log(Log.VERBOSE, "App version changed.");
                registrationId = null;
            }
        }

        executeRegistration(executor, context, senderId, layerClient, gcm, appId, registrationId);
    }

    /**
     * Skips the cached-ID and version checks; a non-null registrationId is stored as-is with no
     * call to GoogleCloudMessaging.register.
     */
    public static void registerWithId(Executor executor, Context context, LayerClientImpl layerClient,
            UUID appId, String senderId, String registrationId)
    {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        executeRegistration(executor, context, senderId, layerClient, gcm, appId, registrationId);
    }

    public static void unregister(Executor executor, final Context context, final UUID uuid) {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        // The 60000 ms timeout is the same as the registration tasks use.
        TaskPolicy config = new TaskPolicy.Builder().timeout(60000).build();
        executor.execute(new Task(config, null, null) {

            @Override
            protected Object doWork(Object input) throws Exception {
                return unregisterGcm();
            }

            private Boolean unregisterGcm() throws Exception {
                String oldName = Thread.currentThread().getName();
                try {
                    Logging.log(Log.VERBOSE, "Unregistering GCM...");
                    gcm.unregister();

                    SharedPreferences prefs = getPreferences(context, uuid);
                    int appVersion = getAppVersion(context);
                    Logging.log(Log.VERBOSE, "Saving GCM registration ID for app version " + appVersion);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stores an empty string rather than removing the key, which register later
                    // reads as "not registered".
                    editor.putString("registration_id", "");
                    editor.putInt("appVersion", appVersion);
                    editor.commit();
                    Logging.log(Log.VERBOSE, "GCM unregistered");
                    return true;
                } catch (IOException ex) {
                    Logging.log(ex);
                } finally {
                    Thread.currentThread().setName(oldName);
                }
                return false;
            }
        });
    }

    static SharedPreferences getPreferences(Context context, UUID appId)
    {
        // Each app ID gets its own preferences file, named "gcm." followed by the UUID's string
        // form, so registrations for different app IDs do not overwrite each other.
        return context.getSharedPreferences("gcm." + appId, Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed package's versionCode. A lookup failure on the app's own package name
     * is rethrown as an unchecked exception.
     */
    static int getAppVersion(Context context)
    {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static void executeRegistration(final Executor executor, final Context context, final String gcmSenderId,
            final LayerClientImpl client, final GoogleCloudMessaging gcm, final UUID uuid,
            final String registrationId)
    {
        TaskPolicy config = new TaskPolicy.Builder().timeout(60000).build();
        Task task = new Task(config, null, null) {

            @Override
            protected Object doWork(Object input) throws Exception {
                return registerGcm();
            }

            private Void registerGcm() throws Exception {
                String oldName = Thread.currentThread().getName();
                try {
                    Logging.log("Registering GCM...");
                    String regId;
                    // A null ID means no usable cached value. gcm.register is then called on the
                    // executor's thread rather than the caller's.
                    if (registrationId == null) {
                        regId = gcm.register(gcmSenderId);
                    } else {
                        regId = registrationId;
                    }
                    // The client is given the ID before it is persisted. If this call throws,
                    // nothing is saved and the next register call starts over.
                    client.setGcmRegistrationId(regId);

                    SharedPreferences prefs = getPreferences(context, uuid);
                    int appVersion = getAppVersion(context);
                    Logging.log(Log.VERBOSE, "Saving GCM registration ID for app version " + appVersion);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("registration_id", regId);
                    editor.putInt("appVersion", appVersion);
                    editor.commit();
                    Logging.log("GCM registered");
                } catch (IOException ex) {
                    // An IOException is logged and swallowed, so the task completes with null and
                    // leaves the stored preferences as they were.
                    Logging.log("IO Exception; does this devices or simulator need Google Play Services?", ex);
                } finally {
                    Thread.currentThread().setName(oldName);
                }

                return null;
            }

        };

        // Cancelling the previous task before recording and scheduling the new one leaves this
        // task as the one the next call will cancel.
        Task staleTask = currentTask.get();
        if (null != staleTask) staleTask.cancel(true);
        currentTask.set(task);

        executor.execute(task);
    }
}
