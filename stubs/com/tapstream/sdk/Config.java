// Stand-in for Tapstream's com.tapstream.sdk.Config.
package com.tapstream.sdk;

public class Config {
}
