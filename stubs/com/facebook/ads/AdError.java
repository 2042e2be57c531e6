// Stand-in for the Facebook Audience Network SDK (ad service, not served): the error an ad listener gets.
package com.facebook.ads;

public class AdError {
}
