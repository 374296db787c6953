// Stand-in for Firebase's FirebaseApp, named only by com/google/firebase/internal/zzb.java;
// no served version goes with the renamed Play services class that zzc.java uses.
package com.google.firebase;

public class FirebaseApp {
}
