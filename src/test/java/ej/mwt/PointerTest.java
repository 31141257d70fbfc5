/*
 * Checks where pointer events go: left holds a column of a and b, and right is a separate panel at
 * (100, 0). The log lists each handler's event data in order.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.io.Pointer;

class PointerTest extends ToolkitTest {

	final Pointer pointer = new Pointer(display);
	final Box a = new Box("a");
	final Box b = new Box("b");
	// a lies at (0, 0) to (20, 10) and b just below it
	final Named left = new Named("left", new Column("column", a, b));
	final Named right = new Named("right", 100, 0, 50, 50, new Box("r"));

	void showPanels() {
		addRenderer(0, 0, 0);
		left.show(desktop);
		right.show(desktop);
		showDesktop();
		log.clear();
	}

	@Test
	void aPressFocusesTheWidgetThatTakesItAndActivatesItsPanel() {
		showPanels();
		pointer.press(5, 15);
		pointer.release(5, 15);
		idle();
		// b does not consume, so the press climbs to the desktop, and right, shown last, stays
		// active.
		assertSame(right, desktop.getActivePanel());

		a.consumes = true;
		pointer.press(5, 5);
		pointer.release(5, 5);
		idle();
		assertSame(left, desktop.getActivePanel());
		assertSame(a, left.getFocus());
		// The consumed press activates left and focuses a before a gets the release.
		assertEquals(List.of("b:8", "b:0", "column:0", "left:0", "desktop:0", "desktop:1", "b:9", "a:8", "a:0",
				"right inactive", "left active", "a+", "a:1"), log);
	}

	@Test
	void dragAndReleaseGoToThePressedWidget() {
		showPanels();
		a.consumes = true;
		b.consumes = true;
		pointer.press(5, 5);
		pointer.drag(5, 15);
		pointer.release(5, 15);
		idle();
		// Once a has consumed the press, the drag over b and the release still go to a; b only
		// logs 8.
		assertEquals(List.of("a:8", "a:0", "right inactive", "left active", "a+", "a:9", "b:8", "a:7", "a:1"), log);

		log.clear();
		pointer.press(5, 15);
		idle();
		assertEquals(List.of("b:0", "a-", "b+"), log);
		pointer.release(5, 15);
	}

	@Test
	void movesTellWidgetsThePointerEnteredAndExited() {
		showPanels();
		b.consumes = true;
		pointer.move(5, 5);
		pointer.move(5, 15);
		pointer.move(200, 200);
		idle();
		// At (200, 200), outside both panels, only the desktop logs.
		assertEquals(List.of("a:8", "a:6", "column:6", "left:6", "desktop:6", "a:9", "b:8", "b:6", "b:9",
				"desktop:8", "desktop:6"), log);
	}
}
