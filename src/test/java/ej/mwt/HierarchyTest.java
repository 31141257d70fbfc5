/*
 * Checks the parent and panel links as widgets are added to and removed from composites, and that
 * a widget or root belongs to one hierarchy at a time.
 */
package ej.mwt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fenreren.mwt.err.MWTErrorMessages;

class HierarchyTest extends ToolkitTest {

	@Test
	void compositesHoldWidgetsAndHandThemTheirPanel() {
		Box a = new Box("a");
		Box b = new Box("b");
		Column inner = new Column("inner", a);
		Column root = new Column("root", inner);
		Panel panel = new Panel();
		panel.setWidget(root);
		// Added after the root was set, b still gets the panel through inner.
		inner.add(b);

		assertSame(inner, a.getParent());
		assertSame(panel, a.getPanel());
		assertSame(panel, b.getPanel());
		assertArrayEquals(new Widget[] { a, b }, inner.getWidgets());
		// The array's runtime type is exactly Widget[].
		assertEquals(Widget[].class, inner.getWidgets().getClass());

		inner.remove(a);
		assertNull(a.getParent());
		assertNull(a.getPanel());
		assertEquals(1, inner.getWidgetsCount());

		root.removeAllWidgets();
		assertEquals(0, root.getWidgetsCount());
		// Clearing root detaches inner and drops the panel of b below it.
		assertNull(inner.getParent());
		assertNull(b.getPanel());
	}

	@Test
	void aWidgetIsInOneHierarchyOnly() {
		Box a = new Box("a");
		Column first = new Column("first", a);
		Column second = new Column("second");

		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> second.add(a));
		MWTErrorMessages messages = new MWTErrorMessages();
		assertTrue(e.getMessage().contains(messages.category()));
		assertTrue(e.getMessage().contains(messages.messageAt(MWTErrorMessages.WidgetHierarchy)));
		assertSame(first, a.getParent());
		// The refused add leaves both composites unchanged; its message carries the category and
		// the WidgetHierarchy text.
		assertEquals(0, second.getWidgetsCount());

		Panel panel = new Panel();
		panel.setWidget(second);
		// A composite that is already the root of one panel is refused by another.
		assertThrows(IllegalArgumentException.class, () -> new Panel().setWidget(second));
		// A code with no message reads as Unknown error with the code in parentheses.
		assertEquals("Unknown error (7)", messages.messageAt(7));
	}

	@Test
	void removingAWidgetOfAnotherCompositeDoesNothing() {
		Box a = new Box("a");
		Column owner = new Column("owner", a);
		new Column("other").remove(a);
		// Removing through a composite that does not own a changes nothing.
		assertSame(owner, a.getParent());
	}
}
