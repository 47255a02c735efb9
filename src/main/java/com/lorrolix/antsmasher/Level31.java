/*
 * Level7's setup runs first, then paceY is set to 7 plus Constants.initial_speed_increment, so
 * this value wins.
 */
package com.lorrolix.antsmasher;

public class Level31 extends Level7 {

    @Override
    public void startPositions(){

        super.startPositions();

        //PACE  -  Overriding values from Level7
        paceY = 7 + Constants.initial_speed_increment;

    }
}
