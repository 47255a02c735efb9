/*
 * Level9's setup runs first, then paceY is set to 4 plus Constants.initial_speed_increment, so
 * this value wins.
 */
package com.lorrolix.antsmasher;

public class Level15 extends Level9 {

    @Override
    public void startPositions(){

        super.startPositions();

        //PACE  -  Overriding values from Level9
        paceY = 4 + Constants.initial_speed_increment;

    }
}
