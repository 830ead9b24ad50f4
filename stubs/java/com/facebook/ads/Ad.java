// Stand-in for the Facebook Audience Network ad SDK (not served by any registry): it never has an ad.
package com.facebook.ads;

public interface Ad {
}
