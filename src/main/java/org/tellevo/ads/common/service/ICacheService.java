/*
 * Contract for a cache service that is given a Context in initialize and then reads and writes
 * typed objects, each addressed by a file name and an entry name.
 */
package org.tellevo.ads.common.service;

import android.content.Context;

import androidx.annotation.NonNull;

import org.tellevo.ads.common.module.spi.IService;

public interface ICacheService extends IService {

    void initialize(@NonNull Context context);

    <T> T readObject(@NonNull String fileName, @NonNull String name, @NonNull Class<T> type);

    <T> void writeObject(@NonNull String fileName, @NonNull String name, @NonNull T obj);
}
