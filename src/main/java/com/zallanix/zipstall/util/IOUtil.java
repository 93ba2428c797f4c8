/*
 * Writes, reads and deletes single Java-serialized objects in app-private files named by the
 * caller, opened through the application context. Failures are logged instead of thrown: saving
 * returns false and reading returns null.
 */
package com.zallanix.zipstall.util;

import android.content.Context;
import android.util.Log;

import com.zallanix.zipstall.MainApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class IOUtil {
    private static final String TAG = IOUtil.class.getSimpleName();

    public static <T extends Serializable> boolean saveSerializable(T object, String filename) {
        // MODE_PRIVATE overwrites any existing file of that name. try-with-resources closes both
        // streams, even when writeObject fails.
        try (FileOutputStream fos = MainApplication.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveSerializable threw exception: " + e.getMessage());
        }
        return false;
    }

    public static <T extends Serializable> T readSerializable(String filename) {
        T toReturn = null;
        try (FileInputStream fis = MainApplication.getAppContext().openFileInput(filename);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The cast to T is unchecked because of type erasure, so a wrong type shows up as a
            // ClassCastException where the caller assigns the result, not here.
            toReturn = (T) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "readSerializable threw exception: " + e.getMessage());
        }
        return toReturn;
    }

    public static void removeSerializable(String filename) {
        // deleteFile's boolean result is ignored, so deleting a file that does not exist passes
        // without notice.
        MainApplication.getAppContext().deleteFile(filename);
    }
}
