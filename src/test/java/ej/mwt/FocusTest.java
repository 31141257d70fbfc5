/*
 * Checks how a panel's focus moves through a root column holding a and an inner column of b and c.
 * The focus is set directly, refused, recorded before the panel is shown, stepped by commands, and
 * a command climbs from the focused widget. showPanel adds a style-0 renderer, shows panel and
 * desktop, and clears the log.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class FocusTest extends ToolkitTest {

	final Box a = new Box("a");
	final Box b = new Box("b");
	final Box c = new Box("c");
	final Column inner = new Column("inner", b, c);
	final Column root = new Column("root", a, inner);
	final Named panel = new Named("panel", root);

	void showPanel() {
		addRenderer(0, 0, 0);
		panel.show(desktop);
		showDesktop();
		log.clear();
	}

	@Test
	void thePanelsFocusMovesFromWidgetToWidget() {
		showPanel();
		onPump(() -> panel.setFocus(a));
		assertTrue(a.hasFocus());
		assertSame(a, panel.getFocus());
		assertSame(a, root.getFocus());
		assertTrue(root.hasFocus());

		onPump(() -> panel.setFocus(b));
		assertFalse(a.hasFocus());
		assertSame(inner, root.getFocus());
		// A composite's focus is its direct child on the path to the focused widget, here inner at
		// index 1.
		assertEquals(1, root.getFocusIndex());

		onPump(() -> panel.setFocus(null));
		assertNull(panel.getFocus());
		// Each change logs the old widget's loss before the new one's gain; null only removes the
		// focus.
		assertEquals(List.of("a+", "a-", "b+", "b-"), log);
	}

	@Test
	void aDisabledWidgetLeavesTheFocusWhereItWas() {
		showPanel();
		onPump(() -> panel.setFocus(a));
		onPump(() -> b.setEnabled(false));
		onPump(() -> panel.setFocus(b));
		assertSame(a, panel.getFocus());
		// Refused because a is not in that new panel.
		assertThrows(IllegalArgumentException.class, () -> new Panel().setFocus(a));
	}

	@Test
	void aWidgetInAPanelNotShownIsDisabledAndFocusedQuietly() {
		addRenderer(0, 0, 0);
		// Run off the pump with the panel not shown, these calls write no error and the focus is
		// still taken, so b is painted once shown.
		assertEquals("", errorsLoggedBy(() -> {
			a.setEnabled(false);
			a.setEnabled(true);
			b.requestFocus();
			idle();
		}));
		assertSame(b, panel.getFocus());

		panel.show(desktop);
		showDesktop();
		assertTrue(painted().contains(b));
	}

	@Test
	void navigationMovesTheFocusThroughNestedCompositesAndWraps() {
		showPanel();
		// Data 3 steps a, b, c in turn; then 5 from c gives a, 2 from a gives c, and 4 from c
		// gives b.
		command(3);
		assertSame(a, panel.getFocus());
		command(3);
		assertSame(b, panel.getFocus());
		command(3);
		assertSame(c, panel.getFocus());
		command(5);
		assertSame(a, panel.getFocus());
		command(2);
		assertSame(c, panel.getFocus());
		command(4);
		assertSame(b, panel.getFocus());
	}

	@Test
	void aCommandGoesToTheFocusedWidgetThenUpToTheDesktop() {
		showPanel();
		onPump(() -> panel.setFocus(b));
		log.clear();
		command(9);
		assertEquals(List.of("b:9", "inner:9", "root:9", "panel:9", "desktop:9"), log);

		log.clear();
		b.setEnable(false);
		command(9);
		// A widget turned off with setEnable is skipped while its ancestors still get the command.
		assertEquals(List.of("inner:9", "root:9", "panel:9", "desktop:9"), log);

		log.clear();
		b.setEnable(true);
		b.consumes = true;
		command(9);
		// A consuming widget stops the climb.
		assertEquals(List.of("b:9"), log);
	}
}
