/*
 * Maps zero-based level indices to the 32 level classes. getLevel(i) returns levels[i], so index 0
 * is Level1, and any index outside 0 to 31 throws ArrayIndexOutOfBoundsException.
 */
package com.lorrolix.antsmasher;

public class LevelsList {

    public static final Class<?>[]levels = {Level1.class, Level2.class, Level3.class, Level4.class, Level5.class, Level6.class, Level7.class, Level8.class, Level9.class, Level10.class, Level11.class, Level12.class, Level13.class, Level14.class, Level15.class, Level16.class, Level17.class, Level18.class, Level19.class, Level20.class, Level21.class, Level22.class, Level23.class, Level24.class, Level25.class, Level26.class, Level27.class, Level28.class, Level29.class, Level30.class, Level31.class, Level32.class};

    public static final int numberOfLevels = levels.length;

    public static Class<?> getLevel(int level){
        return levels[level];
    }
}
