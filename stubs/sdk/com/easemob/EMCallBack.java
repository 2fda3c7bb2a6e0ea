// Stand-in for the Easemob chat SDK: in-process working replacement, see README.
package com.easemob;

/**
 * Result of an asynchronous chat call. The stand-in delivers onSuccess and onError on the main
 * thread.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
