package ej.mwt;

import com.fenreren.mwt.RenderableHelper;
import com.fenreren.tools.ArrayTools;

import ej.microui.Event;
import ej.microui.io.Buttons;
import ej.microui.io.ComponentView;
import ej.microui.io.CompositeView;
import ej.microui.io.Display;
import ej.microui.io.DisplayPump;
import ej.microui.io.GraphicsContext;
import ej.microui.io.Pointer;
import ej.microui.io.Viewable;
import ej.mwt.rendering.Renderer;
import ej.mwt.rendering.RenderingContext;

/**
 * A Desktop represents the root component of a MicroUI graphical user interface.
 * It is associated with a display and contains panels.
 */
public class Desktop extends Viewable implements Renderable {

	/**
	 * Whether this desktop is being validating. This information is set to true
	 * during the validation process, and to false when it does not take place.
	 */
	protected static final int VALIDATING_SHIFT = 4;
	/**
	 * Bit 4 of the helper's properties char, below the cached state bits.
	 */
	protected static final int VALIDATING_MASK = 1 << VALIDATING_SHIFT;

	/**
	 * Stack of dialogs, if any. The dialogs stack contains the dialogs in the
	 * order one was display, the possible last element being the top of the
	 * stack, meaning it is the only accessible dialog.
	 */
	private Dialog[] dialogsStack;
	private RenderableHelper renderableHelper;

	// View that triggers repaint (used for reducing the view hierarchy iteration)
	private ComponentView viewFrom;

	/**
	 * Construct a new desktop on the default display.
	 */
	public Desktop() {
		this(Display.getDefaultDisplay());
	}

	/**
	 * Constructs a new desktop.
	 *
	 * @param display
	 *            The display attached to this desktop. Cannot be null.
	 */
	public Desktop(Display display) {
		super(display);
		// Construct a new panels container
		int w = display.getWidth();
		int h = display.getHeight();

		renderableHelper = new RenderableHelper(this);
		// Setting validating while the container is built makes computeAbsoluteXY calls do nothing
		// until the flag is cleared.
		renderableHelper.setBooleanProperty(VALIDATING_MASK);
		// The container constructor registers itself as this desktop's component view.
		super.view = new PanelsContainer(this, 0, 0, w, h);
		renderableHelper.unsetBooleanProperty(VALIDATING_MASK);
		// Initialize the empty dialogs stack.
		dialogsStack = new Dialog[0];
	}

	@Override
	public int getX() {
		return 0;
	}

	@Override
	public int getY() {
		return 0;
	}

	@Override
	public int getWidth() {
		return getPanelsContainer().getWidth();
	}

	@Override
	public int getHeight() {
		return getPanelsContainer().getHeight();
	}

	/**
	 * Paint request for this desktop.
	 */
	@Override
	public void repaint() {
		this.getPanelsContainer().repaint();
	}

	/**
	 * Paint request for a part of this desktop.
	 *
	 * @param ox
	 *            X offset of the damages (relative to the desktop).
	 * @param oy
	 *            Y offset of the damages (relative to the desktop).
	 * @param w
	 *            Width of the damaged rectangle.
	 * @param h
	 *            Height of the damaged rectangle.
	 */
	@Override
	public void repaint(int ox, int oy, int w, int h) {
		this.getPanelsContainer().repaint(ox, oy, w, h);
	}

	@Override
	public Renderer getRenderer() {
		return renderableHelper.getRenderer();
	}

	protected void cleanRendererCache() {
		renderableHelper.cleanRenderer();
	}

	@Override
	public int getStyle() {
		return 0;
	}

	@Override
	public int computeScore(Renderer renderer) {
		return RenderingContext.computeScore(getStyle(), renderer.getManagedStyle());
	}

	/**
	 * Returns the current active panel, that is the one which is painted above
	 * others.
	 *
	 * @return the active panel.
	 */
	public Panel getActivePanel() {
		ComponentView[] views = this.getPanelsContainer().componentViews;
		// The last view is the top panel, the one painted above the others.
		return (views.length == 0) ? null : (Panel) views[views.length - 1];
	}

	/**
	 * Sets the active panel.
	 *
	 * @param panel
	 *            the panel to set as active panel.
	 */
	public void setActivePanel(Panel panel) {
		// The panel must belong to this desktop.
		if (panel.viewable != this) {
			throw new IllegalArgumentException();
		}

		// Check if there is nothing to do
		if (!isAccessible(panel)) {
			return;
		}

		CompositeView container = getPanelsContainer();
		ComponentView[] views = container.componentViews;
		int length = views.length;
		// The panel already on top is already active, so nothing changes.
		if (views[length - 1] != panel) {
			// The current top panel becomes inactive
			((Panel) views[length - 1]).becameInactive();

			// Bring forward then
			container.arrange(panel, 0);

			// The given panel becomes active
			panel.becameActive();
		}
	}

	/**
	 * Returns the list of the panels attached to the desktop. The panels are
	 * shown in the order of display, from the first panel hidden to the active
	 * panel.
	 *
	 * @return the list of the panels.
	 */
	public Panel[] getPanels() {
		return (Panel[]) ArrayTools.copy(this.getPanelsContainer().componentViews, Panel[].class);
	}

	/**
	 * Revalidates the desktop asynchronously if it is shown.
	 */
	public void revalidate() {
		if (isShown()) {
			// Validation is deferred to the display via callSerially. Nothing happens while the
			// desktop is not shown; showNotify triggers it later.
			display.callSerially(new Runnable() {

				@Override
				public void run() {
					validate();
				}
			});
		}
	}

	/**
	 * Invalidates and validates all the panels, then repaints the desktop.
	 */
	public void validate() {
		// While this flag is set, computeAbsoluteXY is skipped during panel validation. It runs
		// once below, after the flag is cleared.
		renderableHelper.setBooleanProperty(VALIDATING_MASK);

		// Validate running panels only.
		ComponentView[] views = this.getPanelsContainer().componentViews;
		for (int i = views.length; --i >= 0;) {
			Panel panel = (Panel) views[i];
			panel.invalidate();
			panel.validate();
		}

		renderableHelper.unsetBooleanProperty(VALIDATING_MASK);

		// Update the absolute coordinates
		computeAbsoluteXY();

		// Draw it
		repaint();
	}

	@Override
	protected void showNotify() {
		revalidate();
	}

	/**
	 * Sends the event to this desktop.
	 *
	 * @param event
	 *            the event to send.
	 * @return <code>false</code>.
	 */
	public boolean handleEvent(int event) {
		return false;
	}

	@Override
	public void performAction(int event) {
		// Pointer events
		if (Event.getType(event) == 3) {
			// Type 3 is the pointer type. Press and release go one way, drag and move the other.
			if (!Pointer.isDragged(event) && !Pointer.isMoved(event)) {
				// Button event
				pointerButtonEvent(event);
			} else {
				// Move event
				pointerMoveEvent(event);
			}
		} else {
			// Send the event to the active panel accordingly with focus
			Panel panel = getActivePanel();
			if (panel != null) {
				// While a dialog is stacked, events for other panels are dropped.
				if (!isAccessible(panel)) {
					return; // not the top modal Dialog
				}
				sendEvent(panel, panel.getFocus(), event);
			} else {
				// No available panel
				handleEvent(event);
			}
		}
	}

	/*
	 * protected methods
	 */

	private CompositeView getPanelsContainer() {
		return (CompositeView) super.view;
	}

	/*
	 * Repaint requests dispatcher
	 */

	@Override
	public void repaintFrom(ComponentView view, int x, int y, int width, int height) {
		// Paint requests are queued only while the desktop is shown.
		if (isShown()) {
			((DisplayPump)display.getEventHandler()).addPaintAllFromEvent(view, x, y, width, height);
		}
	}

	/**
	 * Paints the panels container, the rendering starting from the given view.
	 *
	 * @param g
	 *            the graphics context.
	 * @param view
	 *            the view from which to repaint.
	 * @param x
	 *            the x coordinate of the repaint relative to the view.
	 * @param y
	 *            the y coordinate of the repaint relative to the view.
	 * @param width
	 *            the width of the area to repaint.
	 * @param height
	 *            the height of the area to repaint.
	 */
	public void paintFromComponentView(GraphicsContext g, ComponentView view, int x, int y, int width, int height) {
		// The origin applies only to this paint pass. It is cleared afterwards so later passes are
		// not filtered.
		viewFrom = view;
		paintComponentView(g, this.getPanelsContainer(), false, x, y, width, height);
		viewFrom = null;
	}

	/**
	 * Checks if the given renderable can be painted. Returns <code>true</code>
	 * when no repaint origin is set or when the given renderable is the repaint origin.
	 * In the latter case, the repaint origin is reset.
	 * 
	 * @param renderable
	 *            Renderable to check.
	 * @return <code>true</code> when the rendering can be done for the given renderable.
	 */
	public boolean checkPaintFrom(Renderable renderable) {
		// Returns false until the origin itself is reached, then clears it so the renderables
		// painted after it pass.
		if (viewFrom != null) {
			if (viewFrom == renderable) {
				// Origin reached: the following renderables are painted.
				viewFrom = null;
			} else {
				// Origin not reached yet
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns whether this desktop is in validating state.
	 *
	 * @return whether this desktop is being validated.
	 */
	boolean isValidating() {
		return renderableHelper.getBooleanProperty(VALIDATING_MASK);
	}

	@Override
	public void computeAbsoluteXY() {
		// Skipped while validating
		if (!isValidating()) {
			super.computeAbsoluteXY();
		}
	}

	/**
	 * Adds a panel to the desktop. When no dialog is shown, the new panel is at
	 * the top position in the panels stack and becomes the current active panel.
	 *
	 * @param panel
	 *            the new panel to add.
	 *
	 * @throws NullPointerException
	 *             if panel is <code>null</code>.
	 */
	public void addPanel(Panel panel) {
		CompositeView container = getPanelsContainer();
		ComponentView[] views = container.componentViews;

		// Bring the new panel forward then
		int panelsSize = views.length;
		// Computed before the add; -1 when the desktop had no panel.
		int previousActiveIndex = panelsSize - 1;
		container.add(panel);

		try {
			// Add a dialog at the top of the dialogs stack
			Dialog dialog = (Dialog) panel;
			dialogsStack = (Dialog[]) ArrayTools.add(dialogsStack, dialog);
			// The dialog is on top: it becomes active in place of the previous top panel
			if (previousActiveIndex != -1) {
				((Panel) views[previousActiveIndex]).becameInactive();
			}
			dialog.becameActive();
		} catch (ClassCastException exception) {
			// Keep the new panel behind the dialogs
			Dialog[] d = dialogsStack;
			int size = d.length;
			if (size != 0) {
				// Called once per stacked dialog (twice with two dialogs) so the new panel ends
				// below all of them.
				for (int i = size; --i >= 0;) {
					container.arrange(panel, 2);
				}
			} else {
				// The newly added panel should become active (only if no dialog is displayed)
				if (previousActiveIndex != -1) {
					// We have a panel
					((Panel) views[previousActiveIndex]).becameInactive();
				}

				// Become active
				panel.becameActive();
			}
		}
	}

	/**
	 * Removes a panel from the desktop.
	 *
	 * @param panel
	 *            the panel to remove.
	 */
	public void removePanel(Panel panel) {
		CompositeView container = getPanelsContainer();
		ComponentView[] views = container.componentViews;

		// Real active panel ?
		int length = views.length;
		// An empty container has no active panel.
		boolean reallyActive = length != 0 && views[length - 1] == panel;

		if (reallyActive) {
			// Deactivation happens while the panel is still attached.
			panel.becameInactive();
		}

		// Remove now
		container.remove(panel);

		// views still holds the panels as they were before the removal
		if (reallyActive && length > 1) {
			// Activate previous panel
			((Panel) views[length - 2]).becameActive();
		}

		try {
			// dialogsStack should contain the panel to remove.
			Dialog dialog = (Dialog) panel;
			// For a non-dialog panel the cast throws and the stack stays as it is.
			dialogsStack = (Dialog[]) ArrayTools.remove(dialogsStack, dialog);
		} catch (ClassCastException exception) {
		}
	}

	/*
	 * Panels and widgets management
	 */

	/**
	 * Returns the first panel that contains a point. The panel may not be the last one because the
	 * ordering of the list begins with the bottom containers. The point is relative to this
	 * desktop.
	 *
	 * @param x
	 *            the x coordinate of the point to contain.
	 * @param y
	 *            the y coordinate of the point to contain.
	 * @return the panel that contains the point, or <code>null</code> if not one.
	 */
	private Panel panelAt(int x, int y) {
		ComponentView[] views = this.getPanelsContainer().componentViews;
		// Searched from the top, so the topmost panel containing the point wins.
		for (int i = views.length; --i >= 0;) {
			Panel panel = (Panel) views[i];
			if (panel.contains(x, y)) {
				return panel;
			}
		}
		return null;
	}

	/**
	 * Sends the event to the specified widget. If the widget does not consume the event, its parent
	 * widget is tried, the event propagating until one widget consumes it. If so, returned value is the
	 * widget on which the event has been consumed, else it is the specified panel or this desktop.
	 *
	 * @param panel
	 *            the panel to which the widget belongs (if not, some weird results occur).
	 * @param widget
	 *            the widget on which the event comes.
	 * @param event
	 *            the event.
	 */
	private Renderable sendEvent(Panel panel, Widget widget, int event) {
		// The widget may be null
		while (widget != null) {
			// A disabled widget is skipped, but its parents are still tried.
			if (widget.isEnabled() && widget.handleEvent(event)) {
				return widget;
			}

			widget = widget.getParent();
		}

		// If no widget consumes the event, let the panel consume it
		if (panel.handleEvent(event)) {
			return panel;
		}

		// If it still can't consume the event, forward it to the desktop
		handleEvent(event);
		return this;
	}

	/**
	 * Forwards the event to the given renderable.
	 *
	 * @see #sendEvent(Panel, Widget, int)
	 */
	private Renderable sendEvent(Renderable renderable, int event) {
		// Widgets bubble up through their own panel; panels start at the panel. Anything else goes
		// to the desktop.
		if (renderable instanceof Widget) {
			Widget widget = (Widget) renderable;
			return sendEvent(widget.getPanel(), widget, event);
		} else if (renderable instanceof Panel) {
			return sendEvent((Panel) renderable, null, event);
		}
		handleEvent(event);
		return this;
	}

	/**
	 * Handles button (press or release) events.
	 *
	 * @param event
	 *            the received button event.
	 */
	private void pointerButtonEvent(int event) {
		int action = Buttons.getAction(event);
		Pointer pointer = (Pointer) Event.getGenerator(event);
		ExtendedPointer xPointer = ExtendedPointer.getXPointer(pointer);

		// Immediate copy
		Renderable pressedRenderable = xPointer.renderablePressed;

		switch (action) {
		case 0:
			// Pressed: the renderable under the pointer gets the event and the focus.
			updatePointer(xPointer, pointer);
			Renderable renderableUnder = xPointer.renderableUnder;

			// A press is dispatched only while no renderable is recorded as pressed.
			if (pressedRenderable == null && renderableUnder != null) {
				// Send event and set focus
				renderableUnder = sendEvent(renderableUnder, event);
				xPointer.renderablePressed = renderableUnder;
				// Activation and focus go to the renderable that consumed the event, which may be
				// a parent of the one under the pointer. If the desktop consumed it, nothing
				// changes.
				if (renderableUnder instanceof Widget) {
					Widget widget = (Widget) renderableUnder;
					// Let the widget's panel become the active panel
					Panel panel = widget.panel;
					setActivePanel(panel);
					panel.setFocus(widget);
				} else if (renderableUnder instanceof Panel) {
					setActivePanel((Panel) renderableUnder);
				}
			}
			break;
		case 1: {
			// Released: the event is sent to the pressed renderable if any.

			// If the button state is 0, no button is currently pressed
			if (xPointer.pointer.buttonsState == 0) {
				// Reinit to null
				xPointer.renderablePressed = null;
			}

			if (pressedRenderable == null) {
				// No pressed renderable, use the renderable under the pointer then
				sendEventToRenderable(xPointer.renderableUnder, event);
			} else {
				sendEventToRenderable(pressedRenderable, event);
			}
			break;
		}
		default:
			// Nothing to do on other button actions
			break;
		}
	}

	/**
	 * Handles moves event.
	 *
	 * @param event
	 *            the received event.
	 */
	private void pointerMoveEvent(int event) {

		Pointer pointer = (Pointer) Event.getGenerator(event);
		ExtendedPointer xPointer = ExtendedPointer.getXPointer(pointer);
		if (xPointer == null) {
			return;
		}

		// Update the renderable our pointer is over
		updatePointer(xPointer, pointer);

		// Check if the event is a drag and if yes, send event to the
		// pressed component. If there is no component pressed, then do as
		// if there is no press detected
		if (Pointer.isDragged(event) && xPointer.renderablePressed != null) {
			// A drag follows the pressed renderable even after the pointer leaves it, and that
			// renderable gets the event directly, without bubbling.
			sendEventToRenderable(xPointer.renderablePressed, event);
		} else {
			// Otherwise the event bubbles from the renderable under the pointer.
			sendEvent(xPointer.renderableUnder, event);
		}
	}

	/**
	 * Given a pointer, updates the renderable under it and sends entered/exited events.
	 *
	 * @param xPointer
	 *            the pointer descriptor.
	 * @param pointer
	 *            the pointer.
	 */
	private void updatePointer(ExtendedPointer xPointer, Pointer pointer) {
		int x = pointer.getX();
		int y = pointer.getY();

		// Updates the renderable the pointer is over
		Renderable previousRenderable = xPointer.renderableUnder;
		Panel panel = panelAt(x, y);

		Renderable newRenderable;
		// A panel lying behind the top dialog is not a target; the desktop receives the event
		// instead.
		if ((panel != null) && isAccessible(panel)) {
			// Top-modal dialog only

			// Get widget and check parenthood chain that contains an enabled widget
			Widget widget = panel.getWidgetAt(x, y);
			// Climbs to the nearest enabled ancestor; if none is enabled, the panel is the target.
			while (widget != null && !widget.isEnabled()) {
				widget = widget.getParent();
			}

			if (widget != null) {
				// Target widget
				newRenderable = widget;
			} else {
				// Target panel
				newRenderable = panel;
			}
		} else {
			// Target desktop
			newRenderable = this;
		}

		xPointer.renderableUnder = newRenderable;

		// Notify renderable this pointer entered and exited
		if (previousRenderable != newRenderable) {
			// EXIT
			if (previousRenderable != null && previousRenderable.isShown()) {
				sendPointerEvent(previousRenderable, pointer, 9, 0);
			}

			// ENTER
			sendPointerEvent(newRenderable, pointer, 8, 0);
		}
	}

	/**
	 * Sends a pointer entry tracking event of type ENTERED/EXITED to the given
	 * renderable.
	 *
	 * @param renderable
	 *            the renderable to receive the event.
	 * @param pointer
	 *            the pointer that entered/exited.
	 * @param subType
	 *            the action (8 for entered, 9 for exited).
	 * @param type
	 *            the pointer type.
	 */
	private void sendPointerEvent(Renderable renderable, Pointer pointer, int subType, int type) {
		// Build the pointer data
		int ptrData = Pointer.buildEventData(subType, type);

		// Build the event from the pointer event type
		int ptrEvent = Event.buildEvent(pointer.getEventType(), pointer, ptrData);

		// Send the event
		sendEventToRenderable(renderable, ptrEvent);
	}

	/**
	 * Sends the given event to the renderable.
	 * 
	 * @param renderable
	 *            Target renderable (can be <code>null</code>).
	 * @param event
	 *            Event to send.
	 */
	private void sendEventToRenderable(Renderable renderable, int event) {
		if (renderable != null) {
			renderable.handleEvent(event);
		}
	}

	/**
	 * Checks if a given panel is accessible, meaning it don't lie behind any
	 * modal dialog.
	 *
	 * @param panel
	 *            the panel to check for accessibility.
	 * @return <code>true</code> if the panel is accessible, <code>false</code>
	 *         otherwise.
	 */
	private boolean isAccessible(Panel panel) {
		Dialog[] dialogs = this.dialogsStack;
		int length = dialogs.length;
		// With any dialog stacked, only the top dialog is accessible; other panels, dialog or not,
		// are not.
		return length == 0 || (panel == dialogs[length - 1]);
	}

	/*
	 * PanelsContainer: a CompositeView with a Desktop as Viewable.
	 */

	private static class PanelsContainer extends CompositeView {

		PanelsContainer(Desktop desktop, int x, int y, int width, int height) {
			super(x, y, width, height);

			// let the desktop know its view, that is an instance of this class
			desktop.setComponentView(this);

			// no background filling
			fillBackground(false);
		}

		@Override
		public void paint(GraphicsContext g) {
			// Nothing to paint
		}

		@Override
		public void paintComponentView(GraphicsContext g) {
			// Paint panels
			Desktop desktop = (Desktop) viewable;
			// Painting goes through the helper, which applies the paint-origin filter and the clip
			// check before rendering.
			desktop.renderableHelper.paintRenderable(g, desktop);
		}
	}

	/* ***************************************************************
	 * ExtendedPointer: a mutable pointer class that memorizes widget under each
	 * pointer/cursor and widget pressed by each pointer.
	 */

	private static class ExtendedPointer {
		// The pointer associated with this descriptor.
		final Pointer pointer;
		// The renderable under this pointer and the one that was previously pressed
		Renderable renderableUnder;
		Renderable renderablePressed;

		// The array of the pointers.
		private static ExtendedPointer[] pointers = new ExtendedPointer[0];

		private ExtendedPointer(Pointer pointer) {
			this.pointer = pointer;
		}

		/**
		 * Gets the extended pointer corresponding to the real pointer. If the extended pointer does not
		 * exist, it is created and memorized in the global array.
		 * 
		 * @param pointer
		 *            the real pointer associated to the extended pointer.
		 * @return the corresponding extended pointer.
		 */
		static ExtendedPointer getXPointer(Pointer pointer) {
			// Linear search; each Pointer gets exactly one descriptor, created on first use.
			ExtendedPointer[] pointers = ExtendedPointer.pointers;
			for (int i = pointers.length; --i >= 0;) {
				ExtendedPointer xPointer = pointers[i];
				if (xPointer.pointer == pointer) {
					return xPointer;
				}
			}
			// Allocate the extended pointer
			ExtendedPointer xPointer = new ExtendedPointer(pointer);
			// Memorize it
			ExtendedPointer.pointers = (ExtendedPointer[]) ArrayTools.add(pointers, xPointer);
			return xPointer;
		}
	}
}
