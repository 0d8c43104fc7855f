// Stand-in for the Tapjoy SDK's earned points notifier; the stand-in never calls it.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
}
