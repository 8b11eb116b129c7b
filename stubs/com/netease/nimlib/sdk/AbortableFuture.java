// Stand-in for the NetEase IM SDK (not rebuilt): the pending result of a login.
package com.netease.nimlib.sdk;

/**
 * Lacks the SDK's abort(), so nothing here can be cancelled.
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {
}
