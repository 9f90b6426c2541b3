/* Stand-in for Fabric's kit type, which cannot be had here. */
package io.fabric.sdk.android;

public abstract class Kit {
}
