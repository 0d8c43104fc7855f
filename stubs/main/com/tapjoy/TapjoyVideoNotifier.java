// Stand-in for the Tapjoy SDK's video notifier; the stand-in never calls it.
package com.tapjoy;

public interface TapjoyVideoNotifier {
}
