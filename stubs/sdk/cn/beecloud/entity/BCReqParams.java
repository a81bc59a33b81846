/* Stand-in for the payment SDK's request parameters (stubs/: the real SDK can't be had here). */
package cn.beecloud.entity;

public class BCReqParams {
	public enum BCChannelTypes {
		BC_APP
	}
}
