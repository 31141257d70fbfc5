/*
 * Checks that a hidden widget counts as not enabled, and that hit testing descends to the deepest,
 * topmost visible widget, converting points into each parent's space.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WidgetStateTest extends ToolkitTest {

	@Test
	void aWidgetIsEnabledOnlyWhileVisible() {
		Box box = new Box("box");
		assertTrue(box.isVisible());
		assertTrue(box.isEnabled());
		box.setEnable(false);
		// isEnable reads the flag as set, while isEnabled also needs visibility, as the check
		// after hiding shows.
		assertFalse(box.isEnable());
		assertTrue(box.isVisible());
		box.setEnable(true);
		box.setVisible(false);
		assertFalse(box.isEnabled());
	}

	@Test
	void getWidgetAtFindsTheDeepestTopmostVisibleWidget() {
		Box deep = new Box("deep");
		deep.setBounds(5, 5, 10, 10);
		Box under = new Box("under");
		under.setBounds(20, 20, 40, 40);
		Box over = new Box("over");
		over.setBounds(30, 30, 20, 20);
		Column inner = new Column("inner", deep);
		inner.setBounds(10, 10, 50, 50);
		Column root = new Column("root", inner, under, over);
		root.setBounds(0, 0, 100, 100);
		Panel panel = new Panel(30, 40, 100, 100);
		panel.setWidget(root);

		// The point 46,56 minus the panel's 30,40 gives 16,16 in root, which is 6,6 in inner and
		// falls inside deep's 5 to 15.
		assertSame(deep, panel.getWidgetAt(30 + 16, 40 + 16));
		// Both under and over contain 35,35, and over, added later, is on top.
		assertSame(over, root.getWidgetAt(35, 35));
		over.setVisible(false);
		assertEquals(0, over.getWidth());
		assertSame(under, root.getWidgetAt(35, 35));
		over.setVisible(true);
		assertEquals(20, over.getWidth());
		// No child of root covers 90,90.
		assertSame(root, root.getWidgetAt(90, 90));
		// Bounds are half-open, so x 100 falls outside root's 0 to 100.
		assertNull(root.getWidgetAt(100, 10));
	}
}
