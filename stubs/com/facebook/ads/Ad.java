// Stand-in for the Facebook Audience Network 4.x SDK, which no registry here serves: an ad that the app loads.
package com.facebook.ads;

public interface Ad {
}
