/*
 * Level8's setup runs first, then paceY is set to 2 plus Constants.initial_speed_increment, so
 * this value wins.
 */
package com.lorrolix.antsmasher;

public class Level5 extends Level8 {

    @Override
    public void startPositions(){

        super.startPositions();

        //PACE  -  Overriding values from Level8
        paceY = 2 + Constants.initial_speed_increment;

    }
}
