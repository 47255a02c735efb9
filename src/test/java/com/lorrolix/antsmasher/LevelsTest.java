/*
 * Creates each level that LevelsList returns by reflection on a 320 by 470 surface, lays out its
 * ants and runs one update, checking its base class, its vertical pace and that the first ant
 * moves; a second test pins where level indices start and end.
 */
package com.lorrolix.antsmasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every level of LevelsList, made as the game makes it. */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

	@Test
	public void everyLevelLaysOutItsAntsAndMovesThemAtItsPace() throws Exception {
		Constants.initial_speed_increment = 1;
		Class<?>[] bases = {Level9.class, Level7.class, Level8.class};
		for (int i = 0; i < LevelsList.numberOfLevels; i++) {
			int n = i + 1;
			GameSurface level = (GameSurface) LevelsList.getLevel(i).newInstance();
			level.thread.setSurfaceSize(320, 470);
			level.startPositions();
			// Base classes cycle with the level number: Level1 gives 1 % 3 = 1, so Level7; Level3
			// gives 0, so Level9; Level5 gives 2, so Level8.
			assertTrue("Level" + n, bases[n % 3].isInstance(level));
			// The step rises with the level number and one is added while the increment above is
			// 1: Level10 expects 4 + 1 = 5, and Level30 expects 7 + 1 = 8.
			assertEquals("Level" + n, (n <= 6 ? 2 : n <= 9 ? 3 : n <= 15 ? 4 : n <= 21 ? 5 : n <= 27 ? 6 : 7) + 1, level.paceY);
			assertTrue(level.antCounter > 0);
			int top = level.ants[0][0].getTop();
			level.updatePositions();
			// A larger top after one update means the ant has moved down the screen.
			assertTrue("Level" + n, level.ants[0][0].getTop() > top);
		}
		Constants.initial_speed_increment = 0;
	}

	@Test
	public void levelsCountFromZero() {
		assertEquals(Level1.class, LevelsList.getLevel(0));
		// numberOfLevels is one past the last index, so asking for it must throw.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> LevelsList.getLevel(LevelsList.numberOfLevels));
	}
}
