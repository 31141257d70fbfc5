/*
 * Checks panel sizing when packed or maximized, and the stacking and activation of panels on a
 * desktop. It also covers refusing or moving panels between desktops and replacing a panel's root.
 * The Named panels log activations so their order can be compared.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PanelTest extends ToolkitTest {

	@Test
	void aPackedPanelTakesItsRootsSizeWithPaddingAndMargin() {
		addRenderer(0, 3, 0);
		Box root = new Box("root");
		root.style = 1;
		// The root's style 1 picks this renderer, with padding 2 and margin 4, while the panel
		// keeps padding 3.
		addRenderer(1, 2, 4);
		Panel panel = show(new Panel(), root);

		assertTrue(panel.isPacked());
		// content 20x10 plus twice the root's padding (2), placed at panel padding 3 + root margin 4
		assertEquals(24, root.getWidth());
		assertEquals(14, root.getHeight());
		assertEquals(7, root.getX());
		assertEquals(7, root.getY());
		assertEquals(24 + 14, panel.getWidth());
		// The panel adds 3 + 4 on each side: 24 + 14 = 38 wide and 14 + 14 = 28 high.
		assertEquals(14 + 14, panel.getHeight());
	}

	@Test
	void aMaximizedPanelFillsTheDesktopLessItsMargin() {
		addRenderer(0, 0, 5);
		Panel panel = new Panel();
		panel.setWidget(new Box("root"));
		// true shows the panel maximized rather than packed.
		panel.show(desktop, true);
		showDesktop();

		assertFalse(panel.isPacked());
		assertEquals(5, panel.getX());
		assertEquals(5, panel.getY());
		assertEquals(desktop.getWidth() - 10, panel.getWidth());
		assertEquals(desktop.getHeight() - 10, panel.getHeight());
	}

	@Test
	void panelsStackOnTheDesktopAndTheTopOneIsActive() {
		Named first = new Named("first", new Box("a"));
		Named second = new Named("second", new Box("b"));
		showDesktop();
		first.show(desktop);
		second.show(desktop);

		assertArrayEquals(new Panel[] { first, second }, desktop.getPanels());
		assertSame(second, desktop.getActivePanel());
		assertTrue(second.isActive());
		assertTrue(first.isShown());

		desktop.setActivePanel(first);
		// Activating a panel moves it to the end of the order, the top.
		assertArrayEquals(new Panel[] { second, first }, desktop.getPanels());

		second.hide();
		assertFalse(second.isShown());
		assertNull(second.getDesktop());
		first.hide();
		assertNull(desktop.getActivePanel());
		// Each switch logs the old panel's deactivation before the new one's activation; hiding
		// the last panel only deactivates it.
		assertEquals(List.of("first active", "first inactive", "second active", "second inactive", "first active",
				"first inactive"), log);
	}

	@Test
	void hidingTheActivePanelActivatesTheOneBelow() {
		Named first = new Named("first", new Box("a"));
		Named second = new Named("second", new Box("b"));
		first.show(desktop);
		second.show(desktop);
		log.clear();

		second.hide();
		assertSame(first, desktop.getActivePanel());
		// The hidden panel's deactivation is logged before the activation of the one below.
		assertEquals(List.of("second inactive", "first active"), log);
	}

	@Test
	void aPanelOfAnotherDesktopIsRefused() {
		Panel other = new Panel();
		other.show(new Desktop());
		// other was shown on a second desktop, so this one refuses to activate it.
		assertThrows(IllegalArgumentException.class, () -> desktop.setActivePanel(other));
	}

	@Test
	void showingAPanelOnAnotherDesktopMovesIt() {
		Panel panel = new Panel();
		Desktop other = new Desktop();
		panel.show(other);
		panel.show(desktop);
		// Showing on a new desktop removes the panel from its old one.
		assertEquals(0, other.getPanels().length);
		assertSame(desktop, panel.getDesktop());
	}

	@Test
	void setWidgetReplacesTheRoot() {
		Box old = new Box("old");
		Box root = new Box("root");
		Panel panel = show(new Panel(), old);
		onPump(() -> panel.setFocus(old));

		onPump(() -> panel.setWidget(root));
		assertSame(root, panel.getWidget());
		assertNull(old.getPanel());
		assertSame(panel, root.getPanel());
		assertNull(panel.getFocus());
		// Replacing the root drops the old root's panel and focus and logs its loss.
		assertTrue(log.contains("old-"));
	}
}
