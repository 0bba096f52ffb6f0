import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

import welrelio.BsscScrollbar;

/**
 * ScrollbarExample<BR><BR>
 * A Frame with a vertical and a horizontal BsscScrollbar. Each scroll the bars
 * deliver to the Frame is shown in the label, with the bar's current value.
 */

public class ScrollbarExample extends Frame
{
    BsscScrollbar m_VerticalBar = new BsscScrollbar(BsscScrollbar.VERTICAL);
    BsscScrollbar m_HorizontalBar = new BsscScrollbar(BsscScrollbar.HORIZONTAL);
    Label m_Label = new Label("Click or drag a scroll bar");

    public ScrollbarExample()
    {
	super("BsscScrollbar example");
	setLayout(new BorderLayout());
	add("Center", m_Label);
	add("East", m_VerticalBar);
	add("South", m_HorizontalBar);
	resize(320, 200);
    }

    /**
     *Shows which bar sent which scroll event, and that bar's value.
     *@param e An event to be handled.
     */
    public boolean handleEvent(Event e)
    {
	String sBar;
	String sScroll;

	if(e.id == Event.WINDOW_DESTROY)
	{
	    // Each bar's polling thread keeps the program running, so closing the window exits.
	    System.exit(0);
	}

	// Events from anything but the two bars keep the Frame's default handling.
	if(e.target == m_VerticalBar)
	    sBar = "vertical";
	else if(e.target == m_HorizontalBar)
	    sBar = "horizontal";
	else
	    return super.handleEvent(e);

	switch(e.id)
	{
	case (Event.SCROLL_LINE_UP):
	    sScroll = "SCROLL_LINE_UP";
	    break;
	case (Event.SCROLL_LINE_DOWN):
	    sScroll = "SCROLL_LINE_DOWN";
	    break;
	case (Event.SCROLL_PAGE_UP):
	    sScroll = "SCROLL_PAGE_UP";
	    break;
	case (Event.SCROLL_PAGE_DOWN):
	    sScroll = "SCROLL_PAGE_DOWN";
	    break;
	case (Event.SCROLL_ABSOLUTE):
	    sScroll = "SCROLL_ABSOLUTE";
	    break;
	// Any event a bar delivers that is not one of the five scrolls also goes to the Frame's
	// default handling.
	default:
	    return super.handleEvent(e);
	}

	// The target was checked above to be one of the two bars, so the cast holds.
	m_Label.setText(sBar + ": " + sScroll + ", value " + ((BsscScrollbar)e.target).getValue());
	return true;
    }

    public static void main(String[] args)
    {
	ScrollbarExample f = new ScrollbarExample();
	f.show();
	// The bar keeps 200 - 20 = 180 as its maximum, so this value runs 0..180.
	f.m_VerticalBar.setValues(50, 20, 0, 200);
	f.m_HorizontalBar.setValues(0, 10, 0, 100);
    }
}
