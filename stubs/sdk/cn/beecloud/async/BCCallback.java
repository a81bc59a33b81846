/* Stand-in for the payment SDK's callback (stubs/: the real SDK can't be had here). */
package cn.beecloud.async;

public interface BCCallback {
	void done(BCResult result);
}
