/*
 * Implements a scroll bar as an AWT Canvas that draws and handles itself. Each paint creates an
 * offscreen image sized to the canvas and fits the arrow buttons to it. It then turns the current
 * value into a thumb pixel position (scrollPosChanged, then calScrollBarPos*) and draws buttons,
 * track and thumb into the image before copying it to the screen. Mouse events reach handleEvent,
 * which passes them to doMouseDown, doMouseDrag and doMouseUp; these hit-test with
 * determineClickPart, change m_nCurPos, redraw, and deliver a scroll event to the parent. A thread
 * started by the constructor polls every 100 ms and repeats a held press, and synchronized methods
 * keep it and the event thread from interleaving on the shared mouse and position fields.
 */
package welrelio;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * BsscScrollbar<BR><BR>
 * This class represents a scroll bar. Events and mouse movement should be
 * reported to BsscScrollbar.handleEvent()
 */

public class BsscScrollbar extends Canvas  implements Runnable
{
    int m_nMinPos;
    /**
     * Holds maximum minus visible, so it is the largest value the leading edge of the visible
     * portion can reach; with the defaults (0, 10, 0, 100) it is 90.
     */
    int m_nMaxPos;
    int m_nCurPos;		// Between m_nMinPos and m_nMaxPos
    int m_nVisible;

    /**
     * Value as a fraction of the range, 0 to 1, or -1 when the range is empty; set only by
     * scrollPosChanged.
     */
    float m_fPosPercent;
    /**
     * Visible amount as a fraction of the whole range including the visible part; sets the thumb's
     * length.
     */
    float m_fVisiblePercent;

    /**
     * Current horizontal size in pixels; paint overwrites these with the canvas size, so the
     * initial values only matter to preferredSize before the first paint.
     */
    int m_nHscrollWidth = 100;
    int m_nHscrollHeight = 16;

    int m_nVscrollWidth = 16;
    int m_nVscrollHeight = 100;
    
    /**
     * Actual button lengths, recomputed by paint from the default lengths below and shrunk to fit
     * small canvases.
     */
    int m_nVscrollButtonHeight = 16;
    int m_nHscrollButtonWidth = 16;
    
    int m_nVscrollButtonDefHeight = 16;
    int m_nHscrollButtonDefWidth = 16;

    /**
     * Smallest thumb length in pixels; a thumb computed smaller is raised to this.
     */
    int m_nMinScrollBarHeight = 8;
    int m_nMinScrollBarWidth = 8;

    int m_nOrientation = VERTICAL;
    
    /**
     * Pixel x of the horizontal thumb's left edge, or -1 when there is no thumb to draw;
     * determineClickPartHorizontal treats the track as inactive while it is negative.
     */
    int m_nHscrollbarPos = -1;
    int m_nHscrollbarWidth = 0;

    /**
     * Pixel y of the vertical thumb's top edge, or -1 when no thumb fits.
     */
    int m_nVscrollbarPos = -1;
    int m_nVscrollbarHeight = 0;
    
    /**
     * Which part (one of the private constants below) the current press belongs to; kept from
     * press until release so drags and repeats act on the part first pressed.
     */
    int m_MouseActivedPart = NOT_ACTIVED;
    
    int m_nLineIncrement = 1;
    int m_nPageIncrement = 0;

    /**
     * Offscreen image created by paint; while it is null, drawing goes straight to the screen
     * graphics instead.
     */
    Image m_bi;

    /**
     * Pushed state of the two arrow buttons, shared by both orientations; the drawButton* helpers
     * compare against it to skip redrawing a button already in the wanted state.
     */
    boolean m_bUpLeftButtonPushed = false;
    boolean m_bDownRightButtonPushed = false;
    
    /**
     * True between press and release; the repeat thread does nothing while it is false.
     */
    boolean m_bMouseDown = false;
    
    int m_nMousex = -1;
    int m_nMousey = -1;

    /**
     * Offset from the press point to the thumb's leading edge, so a drag keeps the thumb at the
     * same spot under the pointer.
     */
    int m_nDeltaxforScrollH = 0;
    int m_nDeltayforScrollV = 0;

    /**
     * Polls counted since the press; a held part repeats only once this reaches
     * m_nMouseDownRepeatTicks.
     */
    int m_nMouseDownTicks = 0;
    private static final int m_nMouseDownRepeatTicks = 3;
    
    /**
     * Part codes stored in m_MouseActivedPart: the two arrow buttons, the thumb, and the track
     * before and after the thumb.
     */
    private static final int NOT_ACTIVED = -1;
    private static final int UP_LEFT = 0;
    private static final int DOWN_RIGHT = 1;
    private static final int SCROLLBAR = 2;
    private static final int UP_LEFT_PART = 3;
    private static final int DOWN_RIGHT_PART = 4;

    Color m_ColorBlack = new Color(0,0,0);
    Color m_ColorGray = new Color(192,192,192);
    Color m_ColorDarkGray = new Color(128,128,128);
    Color m_ColorBrightGray = new Color(223,223,223);
    Color m_ColorWhite = new Color(255,255,255);
    Color m_ColorGrayBlack = new Color(31,31,31);

    /**
     * A constant representing a horizontal scrollbar in the
     * BsscScrollbar constructor.
     */
    public static final int HORIZONTAL = 0;

    /**
     * A constant representing a vertical scrollbar in the
     * BsscScrollbar constructor.
     */
    public static final int VERTICAL = 1;

    /**
     * Paints the scroll bar into an offscreen image and copies it
     * onto the given graphics.
     */
    public synchronized void paint(java.awt.Graphics g)
    {
	// A new image is made on every paint, so a resize is picked up; the old one is dropped.
	m_bi = createImage(size().width, size().height);
	Graphics bg = m_bi.getGraphics();
	
	if(m_nOrientation == HORIZONTAL)
	{
	    m_nHscrollWidth = size().width;
	    m_nHscrollHeight =size().height;
	    // Button length starts from the default and is cut to the bar's thickness and then to half
	    // its length so both buttons fit; e.g. a 10 by 15 horizontal bar gets 16, then 10, then 7.
	    m_nHscrollButtonWidth = m_nHscrollButtonDefWidth;
	    if(m_nHscrollButtonWidth > m_nHscrollHeight ) 
		m_nHscrollButtonWidth = m_nHscrollHeight ;
	
	    if(m_nHscrollButtonWidth > m_nHscrollWidth / 2 ) 
		m_nHscrollButtonWidth = m_nHscrollWidth / 2 ;

	    // The true forcing flag redraws both buttons released whatever their recorded state, and
	    // resets the pushed flags to false.
	    drawButtonleftforHorScroll(bg, false,true);
	    drawButtonrightforHorScroll(bg, false,true);
	    // The thumb position must be computed before the track is drawn, since the track drawing
	    // uses it.
	    calScrollBarPosforHscroll();
	    drawScrollAreaforHorScroll(bg,false,false); 
	    drawScrollBarforHorScroll(bg);
	}
	else
	{
	    // Vertical counterpart of the sizing above; e.g. a 10 by 200 bar gets buttons 10 high.
	    m_nVscrollWidth = size().width;
	    m_nVscrollHeight =size().height;
	    m_nVscrollButtonHeight = m_nVscrollButtonDefHeight;
	    if(m_nVscrollButtonHeight > m_nVscrollWidth ) 
		m_nVscrollButtonHeight = m_nVscrollWidth ;
	    
	    if(m_nVscrollButtonHeight > m_nVscrollHeight / 2 ) 
		m_nVscrollButtonHeight = m_nVscrollHeight / 2 ;
	    
	    drawButtonupforVerScroll(bg, false,true);
	    drawButtondownforVerScroll(bg, false,true);
	    calScrollBarPosforVscroll();
	    drawScrollAreaforVerScroll(bg,false,false); 
	    drawScrollBarforVerScroll(bg);
	}
	bg.dispose();
	
	g.drawImage(m_bi, 0, 0 , this);
    }    

    /**
     * Constructs a new vertical BsscScrollbar.
     */
    public BsscScrollbar() 
    {
	this(VERTICAL);
    }

    /**
     * Constructs a new BsscScrollbar with the specified orientation.
     * @param	direction	The orientation of this scroll bar.
     *    The orientation must be either BsscScrollbar.HORIZONTAL or
     *    BsscScrollbar.VERTICAL.
     */
    public BsscScrollbar(int direction) 
    {
	// Defaults: value 0, visible 10, range 0 to 100, so the largest value is 90.
	this(direction, 0, 10, 0, 100);
    }
    
    /**
     * Constructs a new BsscScrollbar with the specified orientation,
     * initial value, page size, and minimum and maximum values.
     * The orientation must be either BsscScrollbar.HORIZONTAL or
     * BsscScrollbar.VERTICAL.
     * @param direction	the orientation for this scroll bar.
     * @param value	the initial value for the scroll bar.
     * @param visible the size of the thumb (or visible portion).
     * @param minimum	the minimum value of the scroll bar.
     * @param maximum	the maximum value of the scroll bar.
     */
    public BsscScrollbar(int direction, int value, int visible, int minimum, int maximum)
	
    {
	// Any direction other than HORIZONTAL gives a vertical bar.
	if(direction == HORIZONTAL)
	    m_nOrientation = direction;
	else
	    m_nOrientation = VERTICAL;
	
	m_nMinPos = minimum;
	// Stored maximum excludes the visible part; getMaximum returns this reduced value.
	m_nMaxPos = maximum - visible;
	m_nCurPos = value;
	m_nVisible = visible;

	// Starts the press-repeat thread; it runs for the life of the program and only acts while the
	// mouse is down.
	new Thread(this).start();
	// Page increment defaults to the visible amount, so one page step moves by one thumb length of
	// value.
	m_nPageIncrement = m_nVisible;
    }
	
    /**
     *Set the values of this scroll bar. 
     *@param value	the initial value for the scroll bar.
     *@param visible the size of the thumb (or visible portion).
     *@param minimum	the minimum value of the scroll bar.
     *@param maximum	the maximum value of the scroll bar.     
     */
    public synchronized void setValues(int value, int visible, int minimum, int maximum)
    {
	// The range is updated before setValue so its range check uses the new bounds; a value outside
	// them is ignored and the old value is kept, e.g. setValues(150, 20, 0, 100) keeps the
	// previous value with a maximum of 80.
	m_nVisible = visible;
	m_nPageIncrement = m_nVisible;
	m_nMinPos = minimum;
	m_nMaxPos = maximum - visible;

	setValue(value);
    }

    /**
     *Sets the current value of this scrollbar; values out of range are ignored. 
     *@param v this scrollbar's new value.
     */
    public synchronized void setValue(int v)
    {
	// An ignored value also sends no event and draws nothing.
	if( (v < m_nMinPos) || (v > m_nMaxPos) ) return;
	
	m_nCurPos = v;
	
	Graphics g;
	// Drawing goes into the offscreen image when there is one, then the image is copied to the
	// screen below; otherwise it is drawn directly.
	if(m_bi != null) 
	    g = m_bi.getGraphics();
	else
	    g = getGraphics();
	
	// The parent is told of the change before any drawing, and also when nothing can be drawn yet.
	if(getParent() != null) 
	    getParent().deliverEvent(new Event(this,Event.SCROLL_ABSOLUTE,null));

	// Before the bar is displayable there is nothing to draw on; its first paint shows the value.
	if(g == null) return;

	if(m_nOrientation == HORIZONTAL)
	{
	    calScrollBarPosforHscroll();
	    drawScrollAreaforHorScroll(g,false,false); 
	    drawScrollBarforHorScroll(g);
	}
	else
	{
	    calScrollBarPosforVscroll();
	    drawScrollAreaforVerScroll(g,false,false); 
	    drawScrollBarforVerScroll(g);
	}
	g.dispose();
	
	if(m_bi != null)
	{
	    g = getGraphics();
	    if(g == null) return;
	    g.drawImage(m_bi, 0, 0 , this);
	    g.dispose();
	}
    }
	
    /**
     *Returns the line increment for the scrollbar. 
     */
    public int getLineIncrement()
    {
	return m_nLineIncrement;
    }

    /**
     *Set the line increment for the scroll bar. 
     *@param l this scrollbar's new line increment.
     */
    public void setLineIncrement(int l)
    {
	m_nLineIncrement = l;
    }
    
    /**
     *Returns the maximum value of the scroll bar. 
     */
    public int getMaximum()
    {
	// Returns the stored maximum, which is the maximum passed in minus the visible amount.
	return m_nMaxPos;
    }

    /**
     *Returns the page increment for the scrollbar. 
     */
    public int getPageIncrement()
    {
	return m_nPageIncrement;
    }

    /**
     *Set the page increment for the scroll bar. 
     *@param l this scrollbar's new page increment.
     */
    public void setPageIncrement(int l)
    {
	m_nPageIncrement = l;
    }
    
    /**
     *Returns the minimum value of the scroll bar. 
     */
    public int getMinimum()
    {
	return m_nMinPos;
    }

    /**
     *Returns the orientation of the scroll bar. 
     */
    public int getOrientation()
    {
	return m_nOrientation;
    }
    
    /**
     *Returns the current value of the scroll bar. 
     */
    public int getValue()
    {
	return m_nCurPos;
    }

    /**
     *Returns the visible amount of the scroll bar. 
     */
    public int getVisible()
    {
	return m_nVisible;
    }

    /**
     *Handle the events. 
     *@param e An event to be handled.
     */
    public boolean handleEvent(Event e)
    {
	// Events aimed at other components go on to the parent, which routes a scroll by position
	// (deliverEvent), so a sibling bar's scroll may pass through this one.
	if(e.target != this) return false;
	
	// Press, drag and release are handled here and reported as consumed; enter and exit are
	// consumed with no action; anything else goes to Canvas.
	switch(e.id)
	{
	
	case (Event.MOUSE_DOWN):
	    // A real press restarts the repeat delay; repeats triggered by the polling thread call
	    // doMouseDown directly and do not reset it.
	    m_nMouseDownTicks = 0;
	    doMouseDown(e.x,e.y);
	    break;
	case (Event.MOUSE_DRAG):
	    doMouseDrag(e.x,e.y);
	    break;
	case (Event.MOUSE_UP):
	    doMouseUp(e.x,e.y);
	    break;
	case (Event.MOUSE_ENTER):
	    break;
	case (Event.MOUSE_EXIT):
	    break;
	default:
	    return super.handleEvent(e);
	}
	return true;
    }

    
    /**
     *Returns the preferred size of the BsscScrollbar canvas.
     */
    public Dimension preferredSize()
    {
	Dimension d = new Dimension();
	
	// Reports the sizes last set by paint, or 16 by 100 (vertical) and 100 by 16 (horizontal)
	// before the first paint.
	if(m_nOrientation == VERTICAL)
	{
	    d.width = m_nVscrollWidth;
	    d.height = m_nVscrollHeight;
	}
	else
	{
	    d.width = m_nHscrollWidth;
	    d.height = m_nHscrollHeight;
	}

	return d;
    }

    //Returns the parameter string representing the state of this canvas.
    protected String paramString()
    {
	return "BsscScrollbar";
    }
    
    /**
     * With bForce false the button is redrawn only when its pushed state changes; b is the new
     * pushed state, drawn sunken when true.
     */
    private void drawButtondownforVerScroll(Graphics g, boolean b, boolean bForce)
    {
	if(( bForce == false )&&(m_bDownRightButtonPushed == b)) return;
	
	drawButton(g, 0, m_nVscrollHeight - m_nVscrollButtonHeight, m_nVscrollWidth , m_nVscrollButtonHeight , b);
	drawTriangleforVertical(g, false, b);
	m_bDownRightButtonPushed = b;
    }
    
    private void drawButtonrightforHorScroll(Graphics g, boolean b, boolean bForce)
    {
	if(( bForce == false )&&(m_bDownRightButtonPushed == b)) return;
	
	drawButton(g, m_nHscrollWidth - m_nHscrollButtonWidth, 0, m_nHscrollButtonWidth , m_nHscrollHeight , b);
	drawTriangleforHorizontal(g, false, b);
	m_bDownRightButtonPushed = b;
    }

    /**
     * Draws a raised bevel when b is false and a flat sunken button when true; in the raised case
     * each later rectangle overwrites the top and left edges of the one before, leaving black and
     * dark gray only on the bottom and right and bright gray and white on the top and left.
     */
    private void drawButton(Graphics g, int x, int y, int w, int h, boolean b)
    {
	if(b == false)
	{
	    g.setColor(m_ColorBlack); 
	    g.drawRect(x, y, w - 1, h - 1) ;
	    g.setColor(m_ColorBrightGray); 
	    g.drawRect(x, y, w - 2, h - 2) ;
	    g.setColor(m_ColorDarkGray); 
	    g.drawRect(x + 1, y + 1, w - 3, h - 3) ;
	    g.setColor(m_ColorWhite); 
	    g.drawRect(x + 1,y + 1, w - 4, h - 4) ;
	    g.setColor(m_ColorGray); 
	    g.fillRect(x + 2,y + 2, w - 4 , h - 4) ;
	}
	else
	{
	    g.setColor(m_ColorDarkGray); 
	    g.drawRect(x, y, w -1 , h -1) ;
	    g.setColor(m_ColorGray); 
	    g.fillRect(x + 1,y + 1, w - 2, h - 2) ;
	}
    }
    
    /**
     * Draws the track between the buttons; when bClickedPart is true, the side of the thumb given
     * by bUpPart is filled dark to show a held page press, so the thumb position must be current.
     */
    private void drawScrollAreaforVerScroll(Graphics g, boolean bClickedPart, boolean bUpPart)  
    {
	g.setColor(m_ColorDarkGray); 
	g.drawLine(0,  m_nVscrollButtonHeight, 0, m_nVscrollHeight - m_nVscrollButtonHeight - 1) ;
	g.drawLine(m_nVscrollWidth - 1, m_nVscrollButtonHeight, m_nVscrollWidth - 1, m_nVscrollHeight - m_nVscrollButtonHeight - 1) ;
	g.setColor(m_ColorGray); 
	g.drawLine(1,  m_nVscrollButtonHeight, 1, m_nVscrollHeight - m_nVscrollButtonHeight - 1) ;
	g.drawLine(m_nVscrollWidth - 2, m_nVscrollButtonHeight, m_nVscrollWidth - 2, m_nVscrollHeight - m_nVscrollButtonHeight - 1) ;

	if(bClickedPart == false)
	{
	    g.setColor(m_ColorBrightGray);
	    // Track fill spans the length between the two buttons and leaves the two border lines on
	    // each side.
	    g.fillRect(2 , m_nVscrollButtonHeight, m_nVscrollWidth -4, m_nVscrollHeight - m_nVscrollButtonHeight * 2) ;	    
	}
	else
	{
	    if(bUpPart == true)
	    {
		g.setColor(m_ColorGrayBlack);
		g.fillRect(2 , m_nVscrollButtonHeight, m_nVscrollWidth -4, m_nVscrollbarPos - m_nVscrollButtonHeight) ;
		g.setColor(m_ColorBrightGray);
		g.fillRect(2 , m_nVscrollbarPos + m_nVscrollbarHeight  , m_nVscrollWidth -4, m_nVscrollHeight - m_nVscrollButtonHeight - m_nVscrollbarPos - m_nVscrollbarHeight) ;
	    }
	    else
	    {
		g.setColor(m_ColorBrightGray);
		g.fillRect(2 , m_nVscrollButtonHeight, m_nVscrollWidth -4, m_nVscrollbarPos - m_nVscrollButtonHeight) ;
		g.setColor(m_ColorGrayBlack);
		g.fillRect(2 , m_nVscrollbarPos + m_nVscrollbarHeight  , m_nVscrollWidth -4, m_nVscrollHeight - m_nVscrollButtonHeight - m_nVscrollbarPos - m_nVscrollbarHeight) ;
	    }
	}
    }

    /**
     * Horizontal counterpart of the track drawing; bLeftPart picks the side left of the thumb.
     */
    private void drawScrollAreaforHorScroll(Graphics g, boolean bClickedPart, boolean bLeftPart)  
    {
	g.setColor(m_ColorDarkGray); 
	g.drawLine(m_nHscrollButtonWidth, 0, m_nHscrollWidth - m_nHscrollButtonWidth - 1, 0 ) ;
	g.drawLine(m_nHscrollButtonWidth,m_nHscrollHeight - 1 , m_nHscrollWidth - m_nHscrollButtonWidth - 1 , m_nHscrollHeight - 1 ) ;
	g.setColor(m_ColorGray); 
	g.drawLine(m_nHscrollButtonWidth, 1 , m_nHscrollWidth - m_nHscrollButtonWidth - 1, 1 ) ;
	g.drawLine(m_nHscrollButtonWidth, m_nHscrollHeight - 2 , m_nHscrollWidth - m_nHscrollButtonWidth - 1 , m_nHscrollHeight - 2 ) ;

	if(bClickedPart == false)
	{
	    g.setColor(m_ColorBrightGray);
	    g.fillRect(m_nHscrollButtonWidth, 2 , m_nHscrollWidth - m_nHscrollButtonWidth * 2, m_nHscrollHeight - 4  ) ;
	}
	else
	{
	    if(bLeftPart == true)
	    {
		g.setColor(m_ColorGrayBlack);
		g.fillRect(m_nHscrollButtonWidth, 2 , m_nHscrollbarPos - m_nHscrollButtonWidth, m_nHscrollHeight - 4 ) ;
		g.setColor(m_ColorBrightGray);
		g.fillRect(m_nHscrollbarPos + m_nHscrollbarWidth , 2 , m_nHscrollWidth - m_nHscrollButtonWidth - m_nHscrollbarPos - m_nHscrollbarWidth, m_nHscrollHeight - 4 ) ;
	    }
	    else
	    {
		g.setColor(m_ColorBrightGray);
		g.fillRect(m_nHscrollButtonWidth, 2 , m_nHscrollbarPos - m_nHscrollButtonWidth, m_nHscrollHeight - 4 ) ;
		g.setColor(m_ColorGrayBlack);
		g.fillRect(m_nHscrollbarPos + m_nHscrollbarWidth , 2 , m_nHscrollWidth - m_nHscrollButtonWidth - m_nHscrollbarPos - m_nHscrollbarWidth, m_nHscrollHeight - 4 ) ;
	    }
	}
    }

    private void drawScrollBarforVerScroll(Graphics g)    
    {
	// The thumb is drawn as a raised button spanning the bar's full thickness.
	drawButton(g, 0, m_nVscrollbarPos , m_nVscrollWidth, m_nVscrollbarHeight, false);
    }
    
    private void drawScrollBarforHorScroll(Graphics g)
    {
	drawButton(g, m_nHscrollbarPos, 0, m_nHscrollbarWidth, m_nHscrollHeight, false);
    }
   
    /**
     * b true draws the upward arrow in the top button and false the downward arrow in the bottom
     * one; for a 16 by 16 button the size is 16 / 4 - 1 = 3, x starts at 16 / 2 - 4 = 4 and y at
     * 6, giving an up arrow at (4,9), (7,6), (10,9).
     */
    private void drawTriangleforVertical(Graphics g, boolean b, boolean bClicked) 
    {
	int nTriangleSize = m_nVscrollButtonHeight / 4 - 1;

	int x = m_nVscrollWidth / 2 - (nTriangleSize + 1) ;
	int y = nTriangleSize * 2 ;

	int[] xs = new int[3] ;
	int[] ys = new int[3] ;
	
	if(b == true)
	{
	    ys[0] = y + nTriangleSize ;
	    ys[1] = y ;
	    ys[2] = y + nTriangleSize ;
	}
	else
	{
	    ys[0] = m_nVscrollHeight - y -1 - nTriangleSize ;
	    ys[1] = m_nVscrollHeight - y -1 ;
	    ys[2] = m_nVscrollHeight - y -1 - nTriangleSize ;
	}
	
	xs[0] = x ;
	xs[1] = x + nTriangleSize ;
	xs[2] = x + nTriangleSize * 2 ;
	
	// A pushed button shifts its arrow one pixel right and down so it looks pressed in.
	if(bClicked == true) 
	    for(int i=0;i<3;i++)
	    {
		xs[i]++; 
		ys[i]++;
	    }

	g.setColor(m_ColorBlack); 
	g.drawPolygon(xs, ys, 3);
	// The base edge is drawn again and the polygon filled so the small arrow appears solid.
	g.drawLine( xs[0], ys[0], xs[2], ys[2]);
	g.fillPolygon(xs, ys, 3);
    }

    private void drawTriangleforHorizontal(Graphics g, boolean b, boolean bClicked) 
    {
	// Same layout turned sideways: size from the button width, arrow centred across the bar's
	// height, b true for the left-pointing arrow.
	int nTriangleSize = m_nHscrollButtonWidth / 4 - 1;

	int x = nTriangleSize * 2 ;
	int y = m_nHscrollHeight / 2 - (nTriangleSize + 1) ;
    
	int[] xs = new int[3] ;
	int[] ys = new int[3] ;
	
	if(b == true) 
	{
	    xs[0] = x -1 + nTriangleSize ;
	    xs[1] = x -1 ;
	    xs[2] = x -1 + nTriangleSize ;
	}
	else
	{
	    xs[0] = m_nHscrollWidth - x -1 - nTriangleSize ;
	    xs[1] = m_nHscrollWidth - x -1 ;
	    xs[2] = m_nHscrollWidth - x -1 - nTriangleSize ;
	}
	
	ys[0] = y ;
	ys[1] = y + nTriangleSize ;
	ys[2] = y + nTriangleSize * 2 ;
	
	if(bClicked == true) 
	    for(int i=0;i<3;i++)
	    {
		xs[i]++; 
		ys[i]++;
	    }

	g.setColor(m_ColorBlack); 
	g.drawPolygon(xs, ys, 3);
	g.drawLine( xs[0], ys[0], xs[2], ys[2]);
	g.fillPolygon(xs, ys, 3);
    }
    
    private void drawButtonupforVerScroll(Graphics g, boolean b, boolean bForce)
    {
	if(( bForce == false )&&(m_bUpLeftButtonPushed == b)) return;

	drawButton(g, 0, 0, m_nVscrollWidth , m_nVscrollButtonHeight , b);
	drawTriangleforVertical(g, true, b);
	
	m_bUpLeftButtonPushed = b;
    }

    private void drawButtonleftforHorScroll(Graphics g, boolean b, boolean bForce)
    {
	if(( bForce == false )&&(m_bUpLeftButtonPushed == b)) return;

	drawButton(g, 0, 0, m_nHscrollButtonWidth , m_nHscrollHeight , b);
	drawTriangleforHorizontal(g, true, b);
	
	m_bUpLeftButtonPushed = b;
    }

    /**
     * With height 100, buttons 16, range 0 to 90, visible 10 and value 45: position 0.5, visible
     * 10 / 100 = 0.1, thumb (int)(0.1 * 68) = 6 raised to 8, offset (int)(0.5 * 60) = 30, so the
     * thumb's top is at 46.
     */
    private void calScrollBarPosforVscroll()
    {
	scrollPosChanged();
	// An empty range leaves the thumb fields as they were.
	if(m_fPosPercent == -1) return;
	
	int nScrollbarHeight = (int)(m_fVisiblePercent * (m_nVscrollHeight - m_nVscrollButtonHeight *2));
	if(nScrollbarHeight < m_nMinScrollBarHeight) 
	    nScrollbarHeight = m_nMinScrollBarHeight;
	// When the thumb and both buttons do not fit, the thumb is marked absent (position -1, size 0)
	// and nothing in the track can be pressed.
	if(nScrollbarHeight + m_nVscrollButtonHeight *2 > m_nVscrollHeight)
	{
	    m_nVscrollbarPos = -1;
	    m_nVscrollbarHeight = 0;
	    return;
	}
	int nScrollbarPos = (int)(m_fPosPercent * (m_nVscrollHeight - nScrollbarHeight - m_nVscrollButtonHeight * 2));
	
	if(( nScrollbarPos < 0) || (nScrollbarHeight < 0)) return;
	
	m_nVscrollbarPos = nScrollbarPos + m_nVscrollButtonHeight;
	m_nVscrollbarHeight = nScrollbarHeight;

	// Clamps the thumb so it never overlaps the bottom button.
	if(m_nVscrollbarPos >= m_nVscrollHeight - m_nVscrollButtonHeight - nScrollbarHeight) 
	    m_nVscrollbarPos = m_nVscrollHeight - m_nVscrollButtonHeight - nScrollbarHeight;
	
	return;
    }
    
    private void calScrollBarPosforHscroll()
    {
	scrollPosChanged();
	if(m_fPosPercent == -1) return;
	
	int nScrollbarWidth = (int)(m_fVisiblePercent * (m_nHscrollWidth - m_nHscrollButtonWidth *2));
	if(nScrollbarWidth < m_nMinScrollBarWidth) 
	    nScrollbarWidth = m_nMinScrollBarWidth;
	if(nScrollbarWidth + m_nHscrollButtonWidth *2 > m_nHscrollWidth)
	{
	    m_nHscrollbarPos = -1;
	    m_nHscrollbarWidth = 0;
	    return;
	}
	// Same calculation along the width; e.g. width 100, buttons 16, fraction 0.5 and an 8-pixel
	// thumb put its left edge at 16 + 30 = 46.
	int nScrollbarPos = (int)(m_fPosPercent * (m_nHscrollWidth - nScrollbarWidth - m_nHscrollButtonWidth * 2));
	
	if(( nScrollbarPos < 0) || (nScrollbarWidth < 0)) return;
	
	m_nHscrollbarPos = nScrollbarPos + m_nHscrollButtonWidth;
	m_nHscrollbarWidth = nScrollbarWidth;

	if(m_nHscrollbarPos >= m_nHscrollWidth - m_nHscrollButtonWidth - nScrollbarWidth) 
	    m_nHscrollbarPos = m_nHscrollWidth - m_nHscrollButtonWidth - nScrollbarWidth;
	
	return;
    }
	
    /**
     * Sets the thumb's pixel position from the pointer plus the stored press offset, clamped to
     * the travel between the buttons, then maps that fraction of travel back onto the value range.
     * E.g. height 100, buttons 16, thumb 8 at 46 pressed at y 56 gives offset -10; dragging to y
     * 56 gives pos 30 of travel 60, 0.5, value 45, while y 86 or below gives 90.
     */
    private void getPositionFromScrollbar()
    {
	int pos;
	int travel;
	if(m_nOrientation == VERTICAL)
	{
	    pos = m_nMousey + m_nDeltayforScrollV - m_nVscrollButtonHeight;
	    travel =  m_nVscrollHeight - m_nVscrollButtonHeight * 2 -m_nVscrollbarHeight ;
	    if(pos >= travel) pos = travel;
	    if(pos <= 0 )pos = 0;	
	    m_nVscrollbarPos = pos + m_nVscrollButtonHeight;
	}
	else
	{
	    pos = m_nMousex + m_nDeltaxforScrollH - m_nHscrollButtonWidth;
	    travel = m_nHscrollWidth - m_nHscrollButtonWidth * 2 -m_nHscrollbarWidth ;
	    if(pos >= travel) pos = travel;
	    if(pos <= 0 ) pos = 0;
	    m_nHscrollbarPos = pos + m_nHscrollButtonWidth;
	}
	
	// The fraction is clamped again, since a zero travel makes this division undefined.
	float floatpos = (float)pos/travel;
	if(floatpos >= 1.0f) floatpos = 1.0f;
	if(floatpos <= 0.0f) floatpos = 0.0f;
	
	m_nCurPos = (int)((m_nMaxPos - m_nMinPos) * floatpos + m_nMinPos);
	return;
    }
    
    /**
     * Sets the -1 marker when maximum minus visible does not exceed the minimum, e.g. setValues(0,
     * 100, 0, 100).
     */
    private void scrollPosChanged()
    {
	if(m_nMaxPos <= m_nMinPos) 
	{
	    m_fPosPercent = -1.0f;
	    return;
	}

	m_fPosPercent = (float)(m_nCurPos - m_nMinPos) /(float)(m_nMaxPos - m_nMinPos);
	// The denominator adds the visible amount back, so it is the full span from the minimum to the
	// maximum passed in.
	m_fVisiblePercent = (float)(m_nVisible) / (float)(m_nMaxPos + m_nVisible - m_nMinPos);
	
	return;
    }

    private synchronized void doMouseDown(int x, int y)
    {
	// Both offsets are recorded whatever the orientation; only the one matching the orientation is
	// used while dragging.
	m_nDeltaxforScrollH = m_nHscrollbarPos - x;
	m_nDeltayforScrollV = m_nVscrollbarPos - y;
	
	m_bMouseDown = true;	
	m_nMousex = x;
	m_nMousey = y;

	Graphics g;
	if(m_bi != null) 
	    g = m_bi.getGraphics();
	else 
	    g = getGraphics();
	
	// Arrow buttons move one line and track presses one page straight away; a press on the thumb
	// only starts a drag.
	determineClickPart(x,y);
	
	switch(m_MouseActivedPart)
	{
	case (UP_LEFT):
	    goUpLeftOneLineforScroll(g);
	    break;
	case (DOWN_RIGHT):
	    goDownRightOneLineforScroll(g);
	    break;
	case (SCROLLBAR):
	    break;
	case (UP_LEFT_PART):
	    goUpLeftOnePageforScroll(g);	    
	    break;
	case (DOWN_RIGHT_PART):
	    goDownRightOnePageforScroll(g);
	    break;
	}

	g.dispose();
	// Changes made in the offscreen image become visible only once it is copied to the screen
	// here.
	if(m_bi != null)
	{
	    g = getGraphics();
	    g.drawImage(m_bi, 0, 0 , this);
	    g.dispose();
	}
	    
    }
    
    private synchronized void doMouseDrag(int x, int y)
    {
	int nPressedPart;
	m_nMousex = x ;
	m_nMousey = y ;

	Graphics g;
	if(m_bi != null) 
	    g = m_bi.getGraphics();
	else 
	    g = getGraphics();
	
	// The part under the pointer is found again and compared with the part first pressed.
	nPressedPart = m_MouseActivedPart;
	determineClickPart(x,y);
	
	// When the pointer has left the pressed part, that part is shown released (a thumb drag
	// continues instead), and the stored part is put back so a later return or release still
	// refers to it.
	if(m_MouseActivedPart != nPressedPart)
	{
	    switch(nPressedPart)
	    {
	    case (UP_LEFT):
		if(m_nOrientation == VERTICAL)
		    drawButtonupforVerScroll(g,false,false);
		else
		    drawButtonleftforHorScroll(g,false,false);
		break;
	    case (DOWN_RIGHT):
		if(m_nOrientation == VERTICAL)
		    drawButtondownforVerScroll(g,false,false);
		else
		    drawButtonrightforHorScroll(g,false,false);
		break;
	    case (SCROLLBAR):
		doDragScrollBar(g);
		break;
	    case (UP_LEFT_PART):
	    case (DOWN_RIGHT_PART):
		if(m_nOrientation == VERTICAL)
		{
		    drawScrollAreaforVerScroll(g,false,false);
		    drawScrollBarforVerScroll(g);
		}
		else
		{
		    drawScrollAreaforHorScroll(g,false,false);
		    drawScrollBarforHorScroll(g);
		}
		break;
		
	    }

	    m_MouseActivedPart = nPressedPart;
	}
	else
	{
	    if(m_MouseActivedPart == SCROLLBAR)
		doDragScrollBar(g);
	}
	
	g.dispose();
	if(m_bi != null)
	{
	    g = getGraphics();
	    g.drawImage(m_bi, 0, 0 , this);
	    g.dispose();
	}
	
	return;
    }
    
    private void doDragScrollBar(Graphics g)
    {
	// Recomputes the value from the pointer, tells the parent with an absolute scroll event, then
	// redraws track and thumb.
	getPositionFromScrollbar();
	
	if(getParent() != null) 
	    getParent().deliverEvent(new Event(this,Event.SCROLL_ABSOLUTE,null));
	
	if(m_nOrientation == VERTICAL)
	{
	    drawScrollAreaforVerScroll(g,false,false);
	    drawScrollBarforVerScroll(g);
	}
	else
	{
	    drawScrollAreaforHorScroll(g,false,false);
	    drawScrollBarforHorScroll(g);
	}
    }
    
    private synchronized void doMouseUp(int x, int y)
    {
	Graphics g;
	if(m_bi != null) 
	    g = m_bi.getGraphics();
	else 
	    g = getGraphics();
	
	// Clearing the flag stops the repeat thread.
	m_bMouseDown = false;
	m_nMousex = x ;
	m_nMousey = y ;
	
	switch(m_MouseActivedPart)
	{
	case (UP_LEFT):
	    if(m_nOrientation == VERTICAL)
		drawButtonupforVerScroll(g,false,false);
	    else
		drawButtonleftforHorScroll(g,false,false);
	    break;
	case (DOWN_RIGHT):
	    if(m_nOrientation == VERTICAL)
		drawButtondownforVerScroll(g,false,false);
	    else
		drawButtonrightforHorScroll(g,false,false);
	    break;
	case (SCROLLBAR):
	    if(m_nOrientation == VERTICAL)
	    {
		// After a drag, the thumb is recomputed from the stored value so that it lines up with it
		// exactly.
		calScrollBarPosforVscroll();
	    }
	    else
	    {
		calScrollBarPosforHscroll();
	    }
	    // falls through to redraw the scroll area
	case (UP_LEFT_PART):
	case (DOWN_RIGHT_PART):
	    if(m_nOrientation == VERTICAL)
	    {
		drawScrollAreaforVerScroll(g,false,false);
		drawScrollBarforVerScroll(g);
	    }
	    else
	    {
		drawScrollAreaforHorScroll(g,false,false);
		drawScrollBarforHorScroll(g);
	    }
	    break;
	}
	
	// No part is active after a release.
	m_MouseActivedPart = NOT_ACTIVED;

	g.dispose();
	if(m_bi != null)
	{
	    g = getGraphics();
	    g.drawImage(m_bi, 0, 0 , this);
	    g.dispose();
	}
	
	return;
    }
    
    /**
     * Maps a point to one of the part codes in m_MouseActivedPart; points outside the bar give
     * NOT_ACTIVED.
     */
    private void determineClickPart(int x, int y)
    {
	if(m_nOrientation == VERTICAL)
	    determineClickPartVertical(x,y);
	else
	    determineClickPartHorizontal(x,y);
    }
	
    private void determineClickPartVertical(int x, int y)
    {
	if((x < 0) || (y < 0) || (x >= m_nVscrollWidth) || (y >= m_nVscrollHeight))
	{
	    m_MouseActivedPart = NOT_ACTIVED;
	    return;
	}

	// With 16-pixel buttons on a 100-high bar, y 0 to 15 is the up button and y 85 to 99 the down
	// button; y 84 falls to the track tests below.
	if(y < m_nVscrollButtonHeight)
	{
	    m_MouseActivedPart = UP_LEFT;
	    return;
	}
	if(y > m_nVscrollHeight - m_nVscrollButtonHeight)
	{
	    m_MouseActivedPart = DOWN_RIGHT;
	    return;
	}
	// Without a thumb the track has no active part.
	if(m_nVscrollbarPos >= 0)
	{
	    if((y >= m_nVscrollButtonHeight) && (y < m_nVscrollbarPos))
	    {
		m_MouseActivedPart = UP_LEFT_PART;
		return;
	    }
	    // The thumb's end pixel counts as thumb, since that test runs before the one for the track
	    // after it.
	    if((y >= m_nVscrollbarPos ) && (y <= m_nVscrollbarPos + m_nVscrollbarHeight ))
	    {
		m_MouseActivedPart = SCROLLBAR;
		return;
	    }
	    if((y >= m_nVscrollbarPos + m_nVscrollbarHeight ) &&(y <= m_nVscrollHeight - m_nVscrollButtonHeight) )
	    {
		m_MouseActivedPart = DOWN_RIGHT_PART;
		return;
	    }
	}
	else
	{
	    m_MouseActivedPart = NOT_ACTIVED;
	}
	
	return;
    }

    private void determineClickPartHorizontal(int x, int y)
    {
	if((x < 0) || (y < 0) || (x >= m_nHscrollWidth) || (y >= m_nHscrollHeight))
	{
	    m_MouseActivedPart = NOT_ACTIVED;
	    return;
	}

	if(x < m_nHscrollButtonWidth)
	{
	    m_MouseActivedPart = UP_LEFT;
	    return;
	}
	if(x > m_nHscrollWidth - m_nHscrollButtonWidth)
	{
	    m_MouseActivedPart = DOWN_RIGHT;
	    return;
	}
	if(m_nHscrollbarPos >= 0)
	{
	    if((x >= m_nHscrollButtonWidth) && (x < m_nHscrollbarPos))
	    {
		m_MouseActivedPart = UP_LEFT_PART;
		return;
	    }
	    if((x >= m_nHscrollbarPos ) && (x <= m_nHscrollbarPos + m_nHscrollbarWidth ))
	    {
		m_MouseActivedPart = SCROLLBAR;
		return;
	    }
	    if((x >= m_nHscrollbarPos + m_nHscrollbarWidth ) &&(x <= m_nHscrollWidth - m_nHscrollButtonWidth) )
	    {
		m_MouseActivedPart = DOWN_RIGHT_PART;
		return;
	    }
	}
	else
	{
	    m_MouseActivedPart = NOT_ACTIVED;
	}
	
	return;
    }

    private synchronized void goUpLeftOneLineforScroll(Graphics g)
    {
	// The button is drawn pushed even when the value is already at the minimum; it is redrawn
	// released on mouse up.
	if(m_nOrientation == VERTICAL)
	    drawButtonupforVerScroll(g,true,false);
	else
	    drawButtonleftforHorScroll(g,true,false);

	// At the minimum nothing moves and no event is sent.
	if(m_nCurPos <= m_nMinPos)
	{
	    m_nCurPos = m_nMinPos;
	    return;
	}
	if(m_nCurPos >= m_nMaxPos) m_nCurPos = m_nMaxPos;
	// E.g. value 3 with line increment 1 becomes 2; a result below the minimum is clamped to it.
	m_nCurPos -= m_nLineIncrement; 
	if(m_nCurPos <= m_nMinPos) m_nCurPos = m_nMinPos;
	
	if(m_nOrientation == VERTICAL)
	{
	    calScrollBarPosforVscroll();
	    drawScrollAreaforVerScroll(g,false,false);
	    drawScrollBarforVerScroll(g);
	}
	else
	{
	    calScrollBarPosforHscroll();
	    drawScrollAreaforHorScroll(g,false,false);
	    drawScrollBarforHorScroll(g);
	}
	
	if(getParent() != null) 
	    getParent().deliverEvent(new Event(this,Event.SCROLL_LINE_UP,null));

	return;
    }

    private synchronized void goUpLeftOnePageforScroll(Graphics g)
    {
	if(m_nCurPos <= m_nMinPos)
	{
	    m_nCurPos = m_nMinPos;
	    return;
	}
	if(m_nCurPos >= m_nMaxPos) m_nCurPos = m_nMaxPos;
	// E.g. value 5 with page increment 10 gives -5, which is clamped to the minimum 0.
	m_nCurPos -= m_nPageIncrement; 
	if(m_nCurPos <= m_nMinPos) m_nCurPos = m_nMinPos;
	
	if(m_nOrientation == VERTICAL)
	{
	    calScrollBarPosforVscroll();
	    // The track above the thumb is shaded dark to show the held page press until release or
	    // drag redraws it.
	    drawScrollAreaforVerScroll(g,true,true);
	    drawScrollBarforVerScroll(g);
	}
	else
	{
	    calScrollBarPosforHscroll();
	    drawScrollAreaforHorScroll(g,true,true);
	    drawScrollBarforHorScroll(g);
	}
	
	if(getParent() != null) 
	    getParent().deliverEvent(new Event(this,Event.SCROLL_PAGE_UP,null));

	return;
    }	
    
    private synchronized void goDownRightOneLineforScroll(Graphics g)
    {
	if(m_nOrientation == VERTICAL)
	    drawButtondownforVerScroll(g,true,false);
	else
	    drawButtonrightforHorScroll(g,true,false);
	

	if(m_nCurPos <= m_nMinPos) m_nCurPos = m_nMinPos;
	// At the maximum nothing moves and no event is sent.
	if(m_nCurPos >= m_nMaxPos)
	{
	    m_nCurPos = m_nMaxPos;
	    return;
	}
	m_nCurPos += m_nLineIncrement; 
	if(m_nCurPos >= m_nMaxPos) m_nCurPos = m_nMaxPos;
	if(m_nOrientation == VERTICAL)
	{
	    calScrollBarPosforVscroll();
	    drawScrollAreaforVerScroll(g,false,false);
	    drawScrollBarforVerScroll(g);
	}
	else
	{
	    calScrollBarPosforHscroll();
	    drawScrollAreaforHorScroll(g,false,false);
	    drawScrollBarforHorScroll(g);
	}
	
	if(getParent() != null) 
	    getParent().deliverEvent(new Event(this,Event.SCROLL_LINE_DOWN,null));

	return;
    }

    private synchronized void goDownRightOnePageforScroll(Graphics g)
    {
	if(m_nCurPos <= m_nMinPos) m_nCurPos = m_nMinPos;
	if(m_nCurPos >= m_nMaxPos)
	{
	    m_nCurPos = m_nMaxPos;
	    return;
	}
	// The page step is added and the result clamped to the maximum, e.g. 85 plus 10 gives 90 when
	// the maximum is 90.
	m_nCurPos += m_nPageIncrement; 
	if(m_nCurPos >= m_nMaxPos) m_nCurPos = m_nMaxPos;	
	if(m_nOrientation == VERTICAL)
	{
	    calScrollBarPosforVscroll();
	    // The track below the thumb is shaded dark to show the held page press.
	    drawScrollAreaforVerScroll(g,true,false);
	    drawScrollBarforVerScroll(g);
	}
	else
	{
	    calScrollBarPosforHscroll();
	    drawScrollAreaforHorScroll(g,true,false);
	    drawScrollBarforHorScroll(g);
	}

	if(getParent() != null) 
	    getParent().deliverEvent(new Event(this,Event.SCROLL_PAGE_DOWN,null));

	return;
    }

    public void run()
    {
	// Polls forever at about 100 ms; an interrupt is printed and the loop goes on.
	while (true) 
	{
	    checkMouseState();
	    try 
	    {
		Thread.sleep (100);
	    } 
	    catch (InterruptedException e) 
	    {
		e.printStackTrace();
	    }
	}
    }
    
    private synchronized void checkMouseState()
    {
	if(m_bMouseDown == false) return;
	// The first three polls after a press only count, so repeating starts on the fourth poll,
	// about 300 to 400 ms after the press, and then happens on every poll while the button stays
	// down.
	if(m_nMouseDownTicks < m_nMouseDownRepeatTicks) 
	{
	    m_nMouseDownTicks ++;
	    return;
	}
	
	int nPressedPart = m_MouseActivedPart;
	determineClickPart(m_nMousex,m_nMousey);

	// The press is repeated only while the pointer is still over the part first pressed; otherwise
	// the stored part is put back so a return to it resumes repeating.
	if(m_MouseActivedPart == nPressedPart)
	    doMouseDown(m_nMousex, m_nMousey);
	else 
	    m_MouseActivedPart = nPressedPart;
    }
}
