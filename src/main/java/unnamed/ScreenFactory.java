/*
 * Gets the application's AppScreen from ScreenProvider.create.
 */
package unnamed;

public final class ScreenFactory {
	public static AppScreen createScreen() {
		return ScreenProvider.create();
	}
}
