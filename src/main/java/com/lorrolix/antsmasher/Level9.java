/*
 * Sets up ten ants in distinct rows above the screen at random x, plus two bees in fixed columns.
 * Each updatePositions call then moves every unsmashed ant diagonally down, bouncing between the
 * canvas edges, and moves the bees on loops.
 */
package com.lorrolix.antsmasher;

public class Level9 extends GameSurface {

    @Override
    public void startPositions(){

        //PACE  -  Overriding values from GameSurface
        paceY = 3 + Constants.initial_speed_increment;
        paceX = 4;
        objectPadding = 170;

        numberOfAntsWithType= new int[]{3,3,4,0,0,0,0,0,0};

        antAngle = new int [5][10];
        antOrder = new int [5][10];
        antDirection = new int [5][10];

        beeAngle = new int [5];
        beeDirection = new int [5];

        beeOrder = new int [5];

        numberOfBees = 2;

        numberOfObjects = 10;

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

        // Ten ants take all ten slots, so the retry loop always finds a free one.
        for(int k = 0; k < 5; k++) for(int i = 0; i < numberOfAntsWithType[k]; i++){//places each ant in a free row slot
            do {
                index = rand.nextInt(numberOfObjects);//picks a random row slot

            } while(slot[index]);//if chosen slot is taken, chooses another

            slot[index] = true;//marks the slot as taken
            antOrder[k][i]=index;//populates antOrder array
            ants[k][i] =  new SurfaceBitmap();//instance it
            antCounter++;
            // x ranges from 85 to 235, and y runs from -50 for slot 0 to -1580 for slot 9.
            ants[k][i].setPosition(rand.nextInt(151)-75+160, -50-objectPadding*index);//and initially positions it

        }

        for(int l = 0; l < numberOfBees; l++){//populating array with default values

            bees[l] = new SurfaceBitmap();
            // Bees take no slots: bee 0 starts at y -60 and bee 1 at -485.
            if(beeDirection[l]==1) bees[l].setPosition(250, (int)(-60-objectPadding*l*2.5));
            else bees[l].setPosition(70, (int)(-60-objectPadding*l*2.5));

        }

    }

    @Override
    public void updatePositions() {


        if(passed || paused) return;

        int k;
        int j;

        for(k = 0; k < 5; k++) for(j = 0; j<numberOfAntsWithType[k]; j++){

            if(!smashed[k][j]) {

                // Direction flips only at the edges, so each ant zigzags across the canvas.
                if(ants[k][j].getLeft() > mCanvasWidth - ants[k][j].getWidth()) antDirection[k][j] = -1;
                if(ants[k][j].getLeft() < 0) antDirection[k][j] = 1;

                float levelAcceleration = (acceleration() / 50);

                // Vertical speed gets only a third of the acceleration that horizontal speed gets.
                ants[k][j].setPosition(Math.round(ants[k][j].getLeft() + (antDirection[k][j] * paceX * (1 + levelAcceleration))), ants[k][j].getTop() + (int) (paceY * scale * (1 + levelAcceleration/3)));
                // The heading comes from the same steps. With equal steps of 4, atan2 gives 45°,
                // so antAngle is 135 moving right or 225 moving left, and 180 stays straight down.
                double trueAngle = Math.atan2(antDirection[k][j] * paceX * (1 + levelAcceleration), paceY * scale * (1 + levelAcceleration/3));
                antAngle[k][j] = 180 - (int) Math.toDegrees(trueAngle);

            }

        }

        for(int l = 0; l < numberOfBees; l++){

            // The bee angle moves 3 per call without bounds, and unlike the ants, the bee steps
            // ignore acceleration.
            beeAngle[l] += (int) Math.round(beeDirection[l] * 2.6);
            bees[l].setPosition(bees[l].getLeft() - (int)((Math.sin(Math.toRadians(180+beeAngle[l]))) * paceX), (bees[l].getTop() + 2 - (int)((Math.cos(Math.toRadians(beeAngle[l]))) * paceY)));

        }

    }
}
