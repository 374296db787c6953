/*
 * Keeps at most one zzb in a static AtomicReference: a(Context) creates it on the first call and
 * a() returns it, or null before then. a(FirebaseApp) does nothing, and b() returns an empty set.
 */
package com.google.firebase.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class zzb {
    private static final AtomicReference<zzb> a = new AtomicReference<>();

    private zzb(Context context) {
    }

    @Nullable
    public static zzb a() {
        return a.get();
    }

    public static zzb a(Context context) {
        // compareAndSet keeps only the first instance, so later calls build an instance that is
        // thrown away and get the stored one back.
        a.compareAndSet(null, new zzb(context));
        return a.get();
    }

    public static void a(@NonNull FirebaseApp firebaseApp) {
    }

    public static Set<String> b() {
        return Collections.emptySet();
    }
}
