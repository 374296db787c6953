/*
 * Wraps one nullable string, shown as "token", and compares and hashes instances by that string
 * alone, so two wrappers of equal strings are equal.
 */
package com.google.firebase.internal;

import android.support.annotation.Nullable;

import com.google.android.gms.common.internal.zzbg;

import java.util.Arrays;

public final class zzc {
    private String a;

    public zzc(@Nullable String str) {
        this.a = str;
    }

    @Nullable
    public final String a() {
        return this.a;
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument or any other type fails instanceof and is never equal.
        if (!(obj instanceof zzc)) {
            return false;
        }
        return zzbg.a(this.a, ((zzc) obj).a);
    }

    @Override
    public final int hashCode() {
        // A one-element array hashes to 31 plus the string's hash code, so a null string gives 31.
        return Arrays.hashCode(new Object[]{this.a});
    }

    @Override
    public final String toString() {
        return zzbg.a(this).a("token", this.a).toString();
    }
}
