// Stand-in for the Fabric SDK (not served by any registry): the base type of the kits that
// Fabric.with accepts. It carries no behaviour.
package io.fabric.sdk.android;

/**
 * A component that Fabric starts, such as Crashlytics.
 */
public abstract class Kit {
}
