// Stand-in for the Facebook Audience Network Ad interface: what every ad object is to its listeners.
package com.facebook.ads;

public interface Ad {
}
