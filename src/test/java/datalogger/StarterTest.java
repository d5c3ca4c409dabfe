/*
 * Checks that debug mode only opens the start window, of 300 by 130, and that its button then
 * starts the service.
 */
package datalogger;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class StarterTest extends Fixture
{
	@Test
	public void debugWindowStartsTheService() throws Exception
	{
		setUpBase(21098);
		// IsDebugMode is private, so reflection sets it.
		Field debugMode = Main.class.getDeclaredField("IsDebugMode");
		debugMode.setAccessible(true);
		debugMode.set(null, true);
		Main.startListener();
		ServiceStarter window = (ServiceStarter) Arrays.stream(Frame.getFrames())
				.filter(frame -> frame instanceof ServiceStarter).findFirst().get();
		assertEquals(new Dimension(300, 130), window.getSize());
		// Nothing is started until the button is clicked.
		assertFalse(log.contains("STARTED DATA LOGGER SERVICE"));
		window.startButton.doClick();
		assertTrue(log.contains("STARTED DATA LOGGER SERVICE"));
		window.dispose();
	}
}
