/*
 * Sets up and moves one level: startPositions gives the first three ant types two ants each, in
 * shuffled rows above the screen, plus one bee, and updatePositions moves each unsmashed ant down
 * on a swaying heading and the bee on a loop. updatePositions uses the bitmaps that startPositions
 * creates, so startPositions has to run first.
 */
package com.lorrolix.antsmasher;

public class Level7 extends GameSurface {

    @Override
    public void startPositions(){

        //PACE  -  Overriding values from GameSurface
        paceY = 3 + Constants.initial_speed_increment;
        paceX = 3;
        objectPadding = 200;

        numberOfAntsWithType= new int[]{2,2,2,0,0,0,0,0,0};

        antAngle = new int [5][10];
        antOrder = new int [5][10];
        antDirection = new int [5][10];

        beeAngle = new int [5];
        beeDirection = new int [5];

        numberOfBees = 1;

        numberOfObjects = 6;

        boolean slot[] = new boolean[numberOfObjects];
        for(int k = 0; k < numberOfObjects; k++) slot[k]=false;

        int index;

        for(int k = 0; k < 5; k++) for(int j = 0; j < numberOfAntsWithType[k]; j++){//populating arrays with default values
            antAngle[k][j]=180;
            antDirection[k][j] = ((rand.nextInt(2) == 0)? -1 : 1);
        }

        for(int l = 0; l < numberOfBees; l++){//populating arrays with default values
            beeAngle[l]=180;
            beeDirection[l] = ((rand.nextInt(2) == 0)? -1 : 1);
        }

        // Six ants fill the six slots exactly; the retry loop finds a free slot only while the ant
        // total stays at or below numberOfObjects.
        for(int k = 0; k < 5; k++) for(int i = 0; i < numberOfAntsWithType[k]; i++){//places each ant in a free row slot
            do {
                index = rand.nextInt(numberOfObjects);//picks a random row slot

            } while(slot[index]);//if chosen slot is taken, chooses another

            slot[index] = true;//marks the slot as taken
            antOrder[k][i]=index;//populates antOrder array
            ants[k][i] =  new SurfaceBitmap();//instance it
            antCounter++;
            // Rows sit objectPadding apart, so slot 0 starts at y -50 and slot 5 at -50-200*5 =
            // -1050.
            ants[k][i].setPosition(140, -50-objectPadding*index);//and initially positions it

        }

        for(int l = 0; l < numberOfBees; l++){//populating array with default values

            bees[l] = new SurfaceBitmap();
            if(beeDirection[l]==1) bees[l].setPosition(250, -220-objectPadding);
            else bees[l].setPosition(70, -220-objectPadding);

        }

    }

    @Override
    public void updatePositions() {


        if(passed) return;


        float levelAcceleration = 1+(acceleration()/60);

        if(paused) return;

        int k;
        int j;


        for(k = 0; k < 5; k++) for(j = 0; j<numberOfAntsWithType[k]; j++){

            if(!smashed[k][j]) {

                // The int assignment truncates the result. From 180 the angle goes 183, 186 when
                // rising, but 176, 172 when falling.
                antAngle[k][j] += antDirection[k][j] * 3.7;
                if (antAngle[k][j] > 270 || antAngle[k][j] < 90) antDirection[k][j] *= -1;
                // These edge overrides steer the ant back: 250 has a negative sine, so it heads
                // left, and 110 has a positive sine, so it heads right.
                if (ants[k][j].getLeft() > mCanvasWidth - ants[k][j].getWidth())
                    antAngle[k][j] = 250;
                if (ants[k][j].getLeft() < 0) antAngle[k][j] = 110;

                // At 180 the sine is 0 and the cosine is -1, so the ant moves straight down by
                // paceY*levelAcceleration; x never goes below 0.
                ants[k][j].setPosition(
                        Math.max(0,(int) (Math.round(ants[k][j].getLeft() + paceX * levelAcceleration * (Math.sin(Math.toRadians(antAngle[k][j]))))))
                        , (int) (Math.round(ants[k][j].getTop() - paceY * levelAcceleration * (Math.cos(Math.toRadians(antAngle[k][j]))))));

            }


        }


        for(int l = 0; l < numberOfBees; l++){

            // 2.6 rounds to 3, so the unbounded angle loops once every 120 calls. Since sin(180+a)
            // is -sin a, the x step is about sin(a)*paceX, and the +2 adds a steady downward
            // drift.
            beeAngle[l] += (int) Math.round(beeDirection[l] * 2.6);
            bees[l].setPosition(bees[l].getLeft() - (int)((Math.sin(Math.toRadians(180+beeAngle[l]))) * paceX), (bees[l].getTop() + 2 - (int)((Math.cos(Math.toRadians(beeAngle[l]))) * paceY * levelAcceleration)));

        }

    }
}
