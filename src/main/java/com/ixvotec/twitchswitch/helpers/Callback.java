/*
 * Single-method listener through which a result of type T is delivered.
 */
package com.ixvotec.twitchswitch.helpers;

public interface Callback<T>
{
	public void onResult(T data);
}
