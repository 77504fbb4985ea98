/*
 * Callback that receives a raw, untyped ArrayList when a background task finishes.
 */
package com.welronor.drrajuvyas;

import java.util.ArrayList;

public interface AsyntaskCompleteInterface {
    void asyncTaskCompleted(ArrayList chatArrayList);
}
