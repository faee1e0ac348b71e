/*
 * Stores and loads one Java-serialized object per app-private file, using a context that is held
 * weakly and set by initialize. writeObject serializes an object into the named file. readObject
 * reads it back and casts it to the requested type. Every failure is logged under the given name
 * and then ignored: reads return null and writes return normally. Callers therefore cannot tell a
 * missing file from an error.
 */
package org.tellevo.ads.core.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.ICacheService;

public class FileCacheService implements ICacheService {

    private WeakReference contextRef;

    public FileCacheService() {
        // Until initialize runs the reference is empty, so reads return null and writes do
        // nothing.
        this.contextRef = new WeakReference(null);
    }

    @Override
    public void initialize(@NonNull Context context) {
        // Held weakly: once the context is garbage-collected, the service again acts as if it were
        // never initialized.
        this.contextRef = new WeakReference(context);
    }

    @Override
    public <T> T readObject(@NonNull String fileName, @NonNull String name, @NonNull Class<T> type) {
        T t = null;
        InputStream inputStream = null;
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            try {
                inputStream = context.openFileInput(fileName);
                inputStream = new BufferedInputStream(inputStream);
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                // Keeping the outermost wrapper in inputStream lets finally close the whole chain.
                // If the ObjectInputStream constructor fails on a bad header, the buffered stream
                // is still closed.
                inputStream = objectInputStream;
                try {
                    // A stored object of another type, such as a String read with Integer.class,
                    // makes cast throw, so null is returned.
                    t = type.cast(objectInputStream.readObject());
                    AdsLog.iTag("CacheService", "read %s: %s", name, t);
                } catch (ClassNotFoundException e) {
                    AdsLog.eTag("CacheService", "failed to find %s class (%s)", name, e.getMessage());
                } catch (ClassCastException e) {
                    AdsLog.eTag("CacheService", "failed to cast %s object (%s)", name, e.getMessage());
                } catch (Exception e) {
                    AdsLog.eTag("CacheService", "failed to read %s object (%s)", name, e.getMessage());
                }
            } catch (FileNotFoundException e) {
                AdsLog.eTag("CacheService", "%s file not found", name);
            } catch (Exception e) {
                AdsLog.eTag("CacheService", "failed to open %s file for reading (%s)", name, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        AdsLog.eTag("CacheService", "failed to close %s file for reading (%s)", name, e);
                    }
                }
            }
        }
        return t;
    }

    @Override
    public <T> void writeObject(@NonNull String fileName, @NonNull String name, @NonNull T obj) {
        OutputStream outputStream = null;
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            try {
                // MODE_PRIVATE replaces any earlier content, so each file keeps only the latest
                // object written.
                outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                outputStream = new BufferedOutputStream(outputStream);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                // Closing this outermost stream in finally flushes the buffered serialized bytes
                // into the file.
                outputStream = objectOutputStream;
                try {
                    objectOutputStream.writeObject(obj);
                    AdsLog.iTag("CacheService", "write %s: %s", name, obj);
                } catch (NotSerializableException e) {
                    AdsLog.eTag("CacheService", "failed to serialize %s", name);
                }
            } catch (Exception e) {
                // Besides open failures, I/O errors while writing, other than
                // NotSerializableException, also end up here.
                AdsLog.eTag("CacheService", "failed to open %s for writing (%s)", name, e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        AdsLog.eTag("CacheService", "failed to close %s file for writing (%s)", name, e);
                    }
                }
            }
        }
    }
}
