// Stand-in for AppLovin's AppLovinSdkConfiguration: handed to the initialisation listener, nothing read from it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
