/*
 * Callback that receives a single string result.
 */
package com.ixtatec.assistant;

public interface ResultCallback {
  void onResult(String result);
}
