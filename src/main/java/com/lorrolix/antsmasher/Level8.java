package com.lorrolix.antsmasher;

public class Level8 extends GameSurface {

    @Override
    public void startPositions(){

        //PACE  -  Overriding values from GameSurface
        paceY = 3 + Constants.initial_speed_increment;
        paceX = 4;
        objectPadding = 170;

        // Ants (3+3+3 = 9) plus 3 bees fill all 12 slots exactly. If the total ever exceeds
        // numberOfObjects, the slot search never terminates.
        numberOfAntsWithType= new int[]{3,3,3,0,0,0,0,0,0};

        antAngle = new int [5][10];
        antOrder = new int [5][10];
        antDirection = new int [5][10];

        beeAngle = new int [5];
        beeDirection = new int [5];

        beeOrder = new int [5];

        numberOfBees = 3;

        numberOfObjects = 12; //WARNING, 3 of the objects are the bees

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

        for(int k = 0; k < 5; k++) for(int i = 0; i < numberOfAntsWithType[k]; i++){//places each ant in a free row slot
            do {
                index = rand.nextInt(numberOfObjects);//picks a random row slot

            } while(slot[index]);//if chosen slot is taken, chooses another

            slot[index] = true;//marks the slot as taken
            antOrder[k][i]=index;//populates antOrder array
            ants[k][i] =  new SurfaceBitmap();//instance it
            antCounter++;
            // Three lanes 95 px apart around 160 - antWidth/2. Height is -50 - 170*slot, for
            // example slot 11 gives -1920.
            ants[k][i].setPosition(160-(antWidth/2)+(95*(rand.nextInt(3)-1)), -50-objectPadding*index);//and initially positions it

        }

        for(int l = 0; l < numberOfBees; l++){//places each bee in a free row slot

            do {
                index = rand.nextInt(numberOfObjects);//picks a random row slot

            } while(slot[index]);//if chosen slot is taken, chooses another

            slot[index] = true;//marks the slot as taken
            // Bees draw from the same slot grid as ants, so an ant and a bee never share a start
            // row.
            beeOrder[l]=index;//populates beeOrder array

            bees[l] = new SurfaceBitmap();
            bees[l].setPosition(160-(antWidth/2)+(95*(rand.nextInt(3)-1)), -50-objectPadding*index);

        }

    }

    @Override
    public void updatePositions() {


        if(passed) return;


        // Used as 1 + a/48: acceleration 24 gives a speed factor of 1.5.
        float levelAcceleration = (acceleration()/48);

        if(paused) return;

        int k;
        int j;


        for(k = 0; k < 5; k++) for(j = 0; j<numberOfAntsWithType[k]; j++){

            // Ants here only move straight down; the angle and direction set at start are not
            // read. The int cast drops the fraction each frame.
            if(!smashed[k][j]) ants[k][j].setPosition(ants[k][j].getLeft(), ants[k][j].getTop()+((int) (paceY * scale * (1+levelAcceleration))));

        }

        // Bees have no smashed check and always move.
        for(int l = 0; l < numberOfBees; l++) bees[l].setPosition(bees[l].getLeft(), bees[l].getTop()+(int) (paceY * scale * (1+levelAcceleration)));

    }
}
