// Stand-in for the Tapjoy SDK's offer view notifier; the stand-in never calls it.
package com.tapjoy;

public interface TapjoyViewNotifier {
}
