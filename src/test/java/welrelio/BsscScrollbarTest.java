package welrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Tests BsscScrollbar in a shown Frame, inside a Panel whose handleEvent records
 * each scroll it is told of, as a program joins it. Pointer input goes through
 * AWT's dispatchEvent; what is drawn is read off the screen with a Robot.
 */
public class BsscScrollbarTest
{
    /**
     * The colours the bar is expected to draw, matched against screen pixels with the alpha byte
     * masked off.
     */
    static final int BLACK = 0x000000;
    static final int FACE = 0xc0c0c0;
    static final int TRACK = 0xdfdfdf;
    static final int PRESSED_EDGE = 0x808080;

    static final int PRESS = MouseEvent.MOUSE_PRESSED;
    static final int DRAG = MouseEvent.MOUSE_DRAGGED;
    static final int RELEASE = MouseEvent.MOUSE_RELEASED;

    Frame m_Frame;
    BsscScrollbar m_Bar;
    final List<String> m_Events = new ArrayList<String>();

    class Recorder extends Panel
    {
	public boolean handleEvent(Event e)
	{
	    // This relies on the five scroll ids being consecutive in java.awt.Event.
	    if((e.id >= Event.SCROLL_LINE_UP) && (e.id <= Event.SCROLL_ABSOLUTE))
	    {
		// Repeated steps arrive while the test thread sleeps, not inside an onEdt call, so the
		// list is guarded.
		synchronized(m_Events)
		{
		    m_Events.add(scroll(e.id, ((BsscScrollbar)e.target).getValue()));
		}
		return true;
	    }
	    return super.handleEvent(e);
	}
    }

    static String scroll(int id, int value)
    {
	return id + "=" + value;
    }

    /** Shows bar at the given size in a recording Panel of a new Frame. */
    void show(BsscScrollbar bar, int width, int height) throws Exception
    {
	// Drops any earlier frame and its leftover events, so one test can show several bars.
	dispose();
	m_Bar = bar;
	EventQueue.invokeAndWait(() ->
	{
	    m_Frame = new Frame();
	    Panel p = new Recorder();
	    // With no layout, setBounds keeps the bar at the exact size and at 10, 10.
	    p.setLayout(null);
	    p.add(m_Bar);
	    m_Bar.setBounds(10, 10, width, height);
	    m_Frame.add(p);
	    m_Frame.setBounds(0, 0, width + 40, height + 40);
	    m_Frame.show();
	});
	// Pixel reads need the window mapped and painted, and the pause between idle waits gives time
	// for that.
	new Robot().waitForIdle();
	Thread.sleep(300);
	new Robot().waitForIdle();
    }

    @After
    public void dispose() throws Exception
    {
	if(m_Frame != null)
	    EventQueue.invokeAndWait(() -> m_Frame.dispose());
	m_Frame = null;
	// Clears the record so the next test starts with no scrolls.
	events();
    }

    /** Runs r on the event thread, then hands back the scrolls the parent was told of since the last call. */
    List<String> onEdt(Runnable r) throws Exception
    {
	EventQueue.invokeAndWait(r);
	return events();
    }

    /** Sends pointer input to the bar in one go: id, x, y for each event. */
    List<String> mouse(int... idxy) throws Exception
    {
	return onEdt(() ->
	{
	    // idxy must hold whole triples, or the last index runs past the end.
	    for(int i = 0; i < idxy.length; i += 3)
		m_Bar.dispatchEvent(new MouseEvent(m_Bar, idxy[i], System.currentTimeMillis(),
		    InputEvent.BUTTON1_DOWN_MASK, idxy[i + 1], idxy[i + 2], 1, false, MouseEvent.BUTTON1));
	});
    }

    List<String> click(int x, int y) throws Exception
    {
	return mouse(PRESS, x, y, RELEASE, x, y);
    }

    List<String> events()
    {
	synchronized(m_Events)
	{
	    List<String> l = new ArrayList<String>(m_Events);
	    m_Events.clear();
	    return l;
	}
    }

    /** The colour on screen at x, y of the bar. */
    int pixel(int x, int y) throws Exception
    {
	// Flushes pending drawing before the screen is read.
	Toolkit.getDefaultToolkit().sync();
	Robot r = new Robot();
	r.waitForIdle();
	Point p = m_Bar.getLocationOnScreen();
	return r.getPixelColor(p.x + x, p.y + y).getRGB() & 0xffffff;
    }

    /** Where the thumb's face starts along the bar, past a 16-pixel button; -1 if none is drawn. */
    int thumbFace() throws Exception
    {
	boolean bVertical = m_Bar.getOrientation() == BsscScrollbar.VERTICAL;
	int length = bVertical ? m_Bar.size().height : m_Bar.size().width;
	// Samples 3 pixels in from the edge, between the two 16-pixel buttons.
	for(int i = 16; i < length - 16; i++)
	    if((bVertical ? pixel(3, i) : pixel(i, 3)) == FACE)
		return i;
	return -1;
    }

    @Test
    public void showPaintsButtonsTrackAndThumb() throws Exception
    {
	assertEquals(new Dimension(16, 100), new BsscScrollbar().preferredSize());
	assertEquals(new Dimension(100, 16), new BsscScrollbar(BsscScrollbar.HORIZONTAL).preferredSize());

	// 16x100 with the defaults: 16-pixel buttons, a 68-pixel track and the least thumb, 8 pixels, at its top.
	show(new BsscScrollbar(), 16, 100);
	assertEquals(FACE, pixel(3, 8));
	assertEquals(BLACK, pixel(3, 15));
	// The face starts 2 pixels past the thumb's edge, so a thumb at 16 reads 18.
	assertEquals(18, thumbFace());
	assertEquals(BLACK, pixel(3, 23));
	assertEquals(TRACK, pixel(3, 24));
	assertEquals(BLACK, pixel(3, 99));

	// 200x12, half visible at 45 of 0..50: buttons shrink to 12, the thumb is 88 at 12 + 0.9 * (176 - 88).
	show(new BsscScrollbar(BsscScrollbar.HORIZONTAL, 45, 50, 0, 100), 200, 12);
	assertEquals(BLACK, pixel(11, 8));
	assertEquals(TRACK, pixel(90, 3));
	// 12 + 0.9 * 88 = 91.2 puts the thumb at 91 and its face at 93.
	assertEquals(93, thumbFace());
	assertEquals(BLACK, pixel(178, 3));
	assertEquals(TRACK, pixel(187, 3));
	assertEquals(FACE, pixel(190, 3));

	// 16x20: the buttons shrink to half the length.
	show(new BsscScrollbar(), 16, 20);
	assertEquals(BLACK, pixel(3, 9));
	assertEquals(BLACK, pixel(3, 19));
    }

    @Test
    public void valuesSetFromCodeMoveTheThumbAndTellTheParent() throws Exception
    {
	BsscScrollbar bar = new BsscScrollbar();
	assertEquals(BsscScrollbar.VERTICAL, bar.getOrientation());
	// The default maximum of 90 is 100 less the visible 10.
	assertEquals(Arrays.asList(0, 10, 0, 90, 1, 10), Arrays.asList(bar.getValue(), bar.getVisible(),
	    bar.getMinimum(), bar.getMaximum(), bar.getLineIncrement(), bar.getPageIncrement()));

	// Before the bar is displayable values are only stored; its first paint shows them.
	bar.setValues(40, 20, 0, 220);
	show(bar, 16, 100);
	// 16 + 40 / 200 * (68 - 8)
	assertEquals(30, thumbFace());
	// Once displayable, setting values tells the parent; the maximum kept is 220 - 20 = 200, and
	// the page increment follows visible.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_ABSOLUTE, 30)), onEdt(() -> bar.setValues(30, 20, 0, 220)));
	assertEquals(Arrays.asList(30, 20, 0, 200, 20), Arrays.asList(bar.getValue(), bar.getVisible(),
	    bar.getMinimum(), bar.getMaximum(), bar.getPageIncrement()));
	// 16 + 30 / 200 * (68 - 8)
	assertEquals(27, thumbFace());

	assertEquals(Arrays.asList(scroll(Event.SCROLL_ABSOLUTE, 200)), onEdt(() -> bar.setValue(200)));
	// At the maximum the thumb ends the track: 16 + 60 = 76, with the face at 78.
	assertEquals(78, thumbFace());

	// Taken off the screen, it still takes a value.
	onEdt(() -> m_Frame.dispose());
	assertEquals(Arrays.asList(scroll(Event.SCROLL_ABSOLUTE, 0)), onEdt(() -> bar.setValue(0)));
    }

    @Test
    public void arrowsStepByTheLineIncrementAndShowPressed() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);
	onEdt(() -> m_Bar.setValue(50));
	m_Bar.setLineIncrement(5);

	// A press alone steps once; the down button spans 84..99 and shows a darker edge while held.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_DOWN, 55)), mouse(PRESS, 8, 95));
	assertEquals(PRESSED_EDGE, pixel(0, 84));
	mouse(RELEASE, 8, 95);
	assertEquals(TRACK, pixel(0, 84));

	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_UP, 50)), click(8, 4));
	assertEquals(50, m_Bar.getValue());
    }

    @Test
    public void trackPagesByThePageIncrement() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);
	m_Bar.setPageIncrement(25);

	// The thumb is at 16..23; after the page, at 16 + 25 / 90 * 60 = 32.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_PAGE_DOWN, 25)), click(8, 60));
	// 32 + 2 = 34.
	assertEquals(34, thumbFace());
	assertEquals(Arrays.asList(scroll(Event.SCROLL_PAGE_UP, 0)), click(8, 20));
    }

    @Test
    public void thumbDragFollowsThePointerAndSnapsOnRelease() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);

	// Grabbed 4 pixels into the thumb and dragged to 51: 31 of 60 pixels of travel give 90 * 31 / 60.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_ABSOLUTE, 46)), mouse(PRESS, 8, 20, DRAG, 8, 51));
	// While dragging, the thumb follows the pointer: 51 - 4 = 47, with the face at 49.
	assertEquals(49, thumbFace());
	// Released, the thumb goes where 46 puts it: 16 + 46 / 90 * 60.
	assertEquals(Arrays.asList(), mouse(RELEASE, 8, 51));
	// 16 + 46 / 90 * 60 = 46.7 is cut to 46, so the face reads 48.
	assertEquals(48, thumbFace());
	assertEquals(46, m_Bar.getValue());
    }

    @Test
    public void holdingAnArrowRepeatsTheStepUntilRelease() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);

	long start = System.nanoTime();
	List<String> l = mouse(PRESS, 8, 95);
	// This waits at most 400 * 20 ms = 8 s for five steps.
	for(int i = 0; (i < 400) && (m_Bar.getValue() < 5); i++)
	    Thread.sleep(20);
	l.addAll(mouse(RELEASE, 8, 95));
	long held = (System.nanoTime() - start) / 1000000;
	int steps = m_Bar.getValue();

	assertTrue(steps >= 5);
	// The poll ticks at least 100 ms apart, and the first three only wait.
	assertTrue("" + steps + " steps in " + held + " ms", steps <= held / 100 - 1);
	assertEquals(steps, l.size());
	assertEquals(scroll(Event.SCROLL_LINE_DOWN, steps), l.get(steps - 1));

	// Any tick after release would add a step or an event here.
	Thread.sleep(500);
	assertEquals(steps, m_Bar.getValue());
	assertEquals(Arrays.asList(), events());
    }

    @Test
    public void anOutOfRangeValueIsIgnored() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);
	onEdt(() -> m_Bar.setValue(40));

	assertEquals(Arrays.asList(), onEdt(() ->
	{
	    m_Bar.setValue(-1);
	    m_Bar.setValue(91);
	    // 95 lies past 100 - 10 = 90, so the whole call is ignored and the maximum stays 90.
	    m_Bar.setValues(95, 10, 0, 100);
	}));
	assertEquals(40, m_Bar.getValue());
	assertEquals(90, m_Bar.getMaximum());
    }

    @Test
    public void stepsClampAtTheLimitsAndSendNothingThere() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);
	m_Bar.setLineIncrement(10);

	assertEquals(Arrays.asList(), click(8, 4));
	assertEquals(0, m_Bar.getValue());

	onEdt(() -> m_Bar.setValue(85));
	// 85 + 10 is held to 90; the next click, at the limit, sends nothing.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_DOWN, 90)), click(8, 95));
	assertEquals(Arrays.asList(), click(8, 95));
	assertEquals(90, m_Bar.getValue());

	// At 5 the thumb is at 19, so 17 is track before it.
	onEdt(() -> m_Bar.setValue(5));
	assertEquals(Arrays.asList(scroll(Event.SCROLL_PAGE_UP, 0)), click(8, 17));
    }

    @Test
    public void aBarTooSmallForItsThumbHidesItAndItsTrackAnswersNoPress() throws Exception
    {
	// 38 - 2 * 16 leaves 6 pixels of track, less than the least thumb.
	show(new BsscScrollbar(), 16, 38);
	// The track is still drawn, but a click on it does nothing.
	assertEquals(-1, thumbFace());
	assertEquals(TRACK, pixel(3, 19));
	assertEquals(Arrays.asList(), click(8, 19));
	assertEquals(0, m_Bar.getValue());
    }

    @Test
    public void leavingThePartPressedStopsTheRepeat() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);

	// Off the arrow: the button is drawn released and the step is not repeated.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_DOWN, 1)), mouse(PRESS, 8, 95, DRAG, 8, 50));
	assertEquals(TRACK, pixel(0, 84));
	// This is long enough for several ticks, so a repeat would show in the value.
	Thread.sleep(800);
	assertEquals(1, m_Bar.getValue());
	assertEquals(Arrays.asList(), mouse(RELEASE, 8, 50));

	// Held on the track at 60, paging stops once the thumb reaches the pointer: at 60 it spans 56..64.
	onEdt(() -> m_Bar.setValue(0));
	mouse(PRESS, 8, 60);
	for(int i = 0; (i < 200) && (m_Bar.getValue() != 60); i++)
	    Thread.sleep(50);
	// Waits through further ticks to show that paging has stopped.
	Thread.sleep(500);
	assertEquals(60, m_Bar.getValue());
	mouse(RELEASE, 8, 60);
    }

    @Test
    public void aHorizontalBarAnswersEachPart() throws Exception
    {
	// 200x16 with the defaults: the thumb is 16 wide at 16.
	show(new BsscScrollbar(BsscScrollbar.HORIZONTAL), 200, 16);

	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_DOWN, 1)), click(195, 8));
	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_UP, 0)), click(4, 8));
	assertEquals(Arrays.asList(scroll(Event.SCROLL_PAGE_DOWN, 10)), click(100, 8));
	// After the page, the thumb is at 16 + 10 / 90 * 152 = 32, so 20 is before it.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_PAGE_UP, 0)), click(20, 8));
	// Grabbed 4 pixels in and dragged to 96: 76 of 152 pixels of travel.
	assertEquals(Arrays.asList(scroll(Event.SCROLL_ABSOLUTE, 45)), mouse(PRESS, 20, 8, DRAG, 96, 8, RELEASE, 96, 8));
	// 16 + 45 / 90 * 152 = 92, with the face at 94.
	assertEquals(94, thumbFace());
    }

    @Test
    public void aScrollReachesTheParentPastASiblingBarAtItsOrigin() throws Exception
    {
	show(new BsscScrollbar(), 16, 100);
	// The parent's deliverEvent looks up a scroll's target at 0, 0, where this sibling stands.
	onEdt(() ->
	{
	    BsscScrollbar sibling = new BsscScrollbar(BsscScrollbar.HORIZONTAL);
	    m_Bar.getParent().add(sibling);
	    sibling.setBounds(0, 0, 100, 10);
	});

	assertEquals(Arrays.asList(scroll(Event.SCROLL_LINE_DOWN, 1)), click(8, 95));
    }
}
