/* Stand-in for the location SDK's client (stubs/: the app only declares a field of this type). */
package com.baidu.location;

public class LocationClient {
}
