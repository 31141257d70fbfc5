/*
 * Checks that layout waits for the desktop to be shown and that preferred sizes add padding and
 * obey the size given. Changes to shown widgets lay the panel out again, and coordinates add up
 * through the parents.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LayoutTest extends ToolkitTest {

	@Test
	void showingTheDesktopLaysItsPanelsOutOnThePump() {
		addRenderer(0, 1, 0);
		Box a = new Box("a");
		Box b = new Box("b");
		Column root = new Column("root", a, b);
		Panel panel = new Panel();
		panel.setWidget(root);
		panel.show(desktop);
		assertFalse(panel.isValid());
		// Showing only the panel lays nothing out yet.
		assertEquals(0, root.validations);

		showDesktop();
		assertTrue(panel.isValid());
		assertEquals(1, root.validations);
		assertEquals(0, a.getY());
		assertEquals(12, b.getY());
		assertEquals(22, b.getWidth());
		// With padding 1 each box is 20+2 by 10+2, so b starts at 12; the panel adds its own
		// padding 1 on each side.
		assertEquals(12 + 12 + 2, panel.getHeight());
	}

	@Test
	void aWidgetsPreferredSizeIsItsContentPlusPaddingBoundedByTheSizeGiven() {
		addRenderer(0, 3, 0);
		Box box = new Box("box");
		box.validate(0, 0);
		assertEquals(26, box.getPreferredWidth());
		assertEquals(16, box.getPreferredHeight());
		box.validate(100, 10);
		assertEquals(26, box.getPreferredWidth());
		// Padding 3 adds 6 to each axis; the height given, 10, caps 16, while a width of 100
		// leaves 26 as is.
		assertEquals(10, box.getPreferredHeight());
	}

	@Test
	void changingAShownWidgetLaysThePanelOutAgain() {
		addRenderer(0, 0, 0);
		Box a = new Box("a");
		Box b = new Box("b");
		Column root = new Column("root", a, b);
		Panel panel = show(new Panel(), root);

		onPump(() -> a.setVisible(false));
		assertEquals(2, root.validations);
		assertEquals(0, b.getY());
		// The hidden a counts 0 high, so b moves to 0 and the panel is 10 high.
		assertEquals(10, panel.getHeight());

		onPump(() -> a.setVisible(true));
		onPump(() -> b.setBounds(0, 0, 5, 5));
		assertEquals(4, root.validations);
		assertEquals(10, b.getY());
		// Each change validates again, and the layout overrides the bounds set on b.
		assertEquals(20, b.getWidth());
	}

	@Test
	void absoluteAndRelativeCoordinatesFollowTheParents() {
		addRenderer(0, 2, 0);
		Box a = new Box("a");
		Box b = new Box("b");
		Column inner = new Column("inner", a, b);
		Column root = new Column("root", new Box("top"), inner);
		Panel panel = show(new Panel(30, 40, 100, 100), root);

		// panel (30, 40) + padding 2, then root's first child (14 high), then a (14 high)
		assertEquals(32, b.getAbsoluteX());
		assertEquals(40 + 2 + 14 + 14, b.getAbsoluteY());
		assertEquals(5, b.getRelativeX(37));
		// b sits at (32, 70): 37 is 5 to its right and 69 is one above it.
		assertEquals(-1, b.getRelativeY(69));
		assertEquals(37, b.getAbsoluteX(5));
		assertEquals(75, b.getAbsoluteY(5));
	}
}
