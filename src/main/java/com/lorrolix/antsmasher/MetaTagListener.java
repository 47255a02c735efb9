/*
 * Callback interface whose one method receives an int value.
 */
package com.lorrolix.antsmasher;

public interface MetaTagListener {
    public void receivedYesOnMeta(int value);
}
