/* Stand-in for the payment SDK's result type (stubs/: the real SDK can't be had here). */
package cn.beecloud.async;

public interface BCResult {
}
