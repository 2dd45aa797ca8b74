// Stands in for the Facebook Audience Network SDK's Ad (com.facebook.ads), which is not rebuilt here.
package com.facebook.ads;

public interface Ad {
}
