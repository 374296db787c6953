// Stand-in for a renamed Play services helper that no served version holds, used only by
// com/google/firebase/internal/zzc.java: equality of two values and a toString builder.
package com.google.android.gms.common.internal;

public final class zzbg {
    private zzbg() {
    }

    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static Helper a(Object object) {
        return new Helper(object);
    }

    public static final class Helper {
        private final StringBuilder text;
        private boolean first = true;

        private Helper(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        public Helper a(String name, Object value) {
            text.append(first ? "" : ", ").append(name).append('=').append(value);
            first = false;
            return this;
        }

        @Override
        public String toString() {
            return text + "}";
        }
    }
}
