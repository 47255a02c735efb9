/*
 * Declares the two level callbacks, which take no arguments.
 */
package com.lorrolix.antsmasher;

public interface LevelInterface {
    public void startPositions();

    public void updatePositions();
}
