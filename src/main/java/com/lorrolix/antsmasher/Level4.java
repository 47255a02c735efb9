/*
 * Level7's setup runs first, then paceY is set to 2 plus Constants.initial_speed_increment, so
 * this value wins.
 */
package com.lorrolix.antsmasher;

public class Level4 extends Level7 {

    @Override
    public void startPositions(){

        super.startPositions();

        //PACE  -  Overriding values from Level7
        paceY = 2 + Constants.initial_speed_increment;

    }
}
