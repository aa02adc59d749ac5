/*
 * Holds other UiObject components at absolute positions and lets the user add, move, resize, copy,
 * paste and delete them while edit mode is on, and saves and restores itself with all its children
 * as XML. Edit mode attaches the press and drag listeners. A right press opens a context menu
 * built fresh each time. A left press picks the child under the pointer into active_component and
 * chooses move or resize, and later drags change that child's bounds on a 5 pixel grid. Presses
 * and drags that land on the panel itself go to the parent's listeners in parent coordinates, so
 * nested panels act as one editing surface. Edit mode, deselection and deletion pass down to every
 * child, and newValue shows or hides the panel and an enclosing tab.
 */
package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

public class CUiObjectPanel
	extends JPanel
	implements UiObject, IUiObjectEinstellungenBorderMode, IUiObjectEinstellungenImage, 
		IUiObjectEinstellungenOpaque
{

	/**
	 * Chooses the outline colour in paint: blue when selected, gray otherwise. Clearing it also
	 * clears every child.
	 */
	private boolean selected = false;
	/**
	 * Set on a left press and read while dragging: 1 moves the active child, 2 resizes it. The
	 * start value 0 makes drags do nothing.
	 */
	private int edit_mode = 0;
	/**
	 * Refers to this panel so the paste handler can pass it to createObject as the parent.
	 */
	private JPanel myInstance;
	/**
	 * The child that menu commands and drags act on. Null means the panel itself is the target of
	 * the menu commands.
	 */
	private UiObject active_component = null;
	/**
	 * For a move, the distance from the child's left edge to the snapped press point. For a
	 * resize, the distance from that point to the child's right edge.
	 */
	private int x_offset = 0;
	private int y_offset = 0;
	/**
	 * Whether edit mode is currently on. setEditMode compares against it so that listeners are
	 * added and removed only on a real change, and paint draws the outline only while it is true.
	 */
	private boolean edit_mod = false;
	/**
	 * Drawn at 0,0 behind the children, and built from path by setUiImage.
	 */
	Image image = null;
	/**
	 * Relative to CMainClass.home_path. An empty string means no image, and then no IMAGE element
	 * is written.
	 */
	private String path = "";
	/**
	 * 0 means no border, 1 a dark gray line, 2 a lowered bevel; see setBorderMode.
	 */
	private int border_mode = 0;
	/**
	 * Replaced when setXML reads a PARAMETER element. Its listeners are unregistered before
	 * replacement and when the panel is deleted.
	 */
	private CUiObjectParameter parameter;
	/**
	 * Only stored and saved as the ICON element. Nothing in this class draws it.
	 */
	private String IconImagePath = "";
	/**
	 * Visibility last set by newValue. Entering edit mode forces the panel visible, so leaving
	 * edit mode restores this value.
	 */
	private boolean visibleState = true;
	/**
	 * Read from XML and written back only when true.
	 */
	private boolean isPlugin = false;
	
	/**
	 * Kept in fields so that stop_edit removes exactly the instances start_edit added.
	 */
	MouseAdapter mouseListener;
	MouseMotionListener mouseMotionListener;
	
 	public Ci18nString i18nName = new Ci18nString();
	
	/**
	 * Uses a null layout so children keep the bounds set by the editor and by setXML. The
	 * listeners are created here but only attached by start_edit.
	 */
	public CUiObjectPanel()
	{
		this.setLayout(null);
		
		this.myInstance = this;
		
		mouseListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				CUiObjectPanel.this.panel_mousePressed(e);	
			}
			
		};
		
		mouseMotionListener = new MouseMotionListener()
		{
			public void mouseDragged(MouseEvent e)
			{
				CUiObjectPanel.this.panel_mouseDragged(e);				
			}
			public void mouseMoved(MouseEvent e)
			{				
			}
		};
		
		// Starts with a parameter built from -1. setXML replaces it with one read from the
		// PARAMETER element.
		parameter = new CUiObjectParameter(this,-1);
				
	}
	
	
	/**
	 * setEditMode calls this only when edit mode turns on from off, which keeps each listener
	 * attached once.
	 */
	public void start_edit()
	{
		
		addMouseListener(mouseListener);		
		addMouseMotionListener(mouseMotionListener);		
	}
	
	public void stop_edit()
	{
		removeMouseListener(mouseListener);		
		removeMouseMotionListener(mouseMotionListener);						
	}

	
	/**
	 * Clears the previous selection, then selects the deepest visible component under the pointer.
	 * If that component is the panel itself, or is not a UiObject (the cast throws and the catch
	 * clears the field), active_component ends up null.
	 */
	public void activate(MouseEvent e)
	{
		if(active_component != null)
		{
			active_component.setSelected(false);
			active_component = null;	
		}		
		try
		{
			// The raw, unsnapped event coordinates are used for the hit test.
			Component c = findComponentAt(e.getX(),e.getY());

			// wird verwendet bei Text im Editmode -> Textpane
			if(c instanceof JTextPane)
				active_component = (UiObject)c.getParent().getParent();
			else
				active_component = (UiObject)c;
				
			if(active_component != null)
			{
				if(active_component != this)
					active_component.setSelected(true);
				else
					active_component = null;
			}
			else
				active_component = null;	
		}
		catch(Exception ex) { active_component = null;	}
		
	}
	
	/**
	 * Position of the last right press, in this panel's coordinates and not snapped. Paste and
	 * every New entry use it as the top-left corner of the new object.
	 */
	int mouse_click_x = 0;
	int mouse_click_y = 0;
			
	/**
	 * The two button checks are separate ifs, not else-branches, so a press whose modifiers carry
	 * both masks runs both parts.
	 */
	public void panel_mousePressed(MouseEvent e)
	{
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
		{
			mouse_click_x = e.getX();
			mouse_click_y = e.getY();
			
			// Selects the child under the pointer first, so Copy, Cut, Calculation and Settings
			// act on that child, or on the panel when the press hit empty space.
			activate(e);
			
			{			
			
				// The menu and its handlers are rebuilt on every right press. Each handler reads
				// active_component and mouse_click_x/y when its item is chosen.
				JPopupMenu pm = new JPopupMenu("Context popup");
				JMenuItem pmenuCopy = new JMenuItem(l.s("Copy") , new ImageIcon(CMainFrame.class.getResource("copy.gif")));
				pmenuCopy.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// With a child selected, only that child's XML is copied. Otherwise the
						// whole panel, including all its children, is copied.
						if(active_component != null)
						{
							// The copy is kept in memory and also written to clipbrd.xml. Paste
							// reads only the file, so a failed write is reported: the previous
							// file contents would be pasted.
							CEditPanel.XMLClip = CXMLHelper.duplicateXML(active_component.getXML());
							try
							{
								CXMLHelper.saveXML(new File(CMainClass.home_path,"clipbrd.xml"),active_component.getXML());	
							}
							catch(IOException ex)
							{
								JOptionPane.showMessageDialog(CUiObjectPanel.this, "File clipbrd.xml " + l.s("cannot be saved!"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
							}
						}
						else
						{
							CEditPanel.XMLClip = CXMLHelper.duplicateXML(CUiObjectPanel.this.getXML());		
							try
							{
								CXMLHelper.saveXML(new File(CMainClass.home_path,"clipbrd.xml"),CEditPanel.XMLClip);	
							}
							catch(IOException ex)
							{
								JOptionPane.showMessageDialog(CUiObjectPanel.this, "File clipbrd.xml " + l.s("cannot be saved!"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
							}
							
						}
						
					}
					
				} );
				JMenuItem pmenuPaste = new JMenuItem(l.s("Paste") , new ImageIcon(CMainFrame.class.getResource("paste.gif")));
				pmenuPaste.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{	
							// Reads clipbrd.xml again instead of using XMLClip as it stands, so a
							// paste gets whatever the last successful copy wrote to the file.
							CEditPanel.XMLClip = CXMLHelper.loadXML(new File(CMainClass.home_path,"clipbrd.xml"));
										
							UiObject o = CEditPanel.createObject(myInstance,CEditPanel.XMLClip);
							
							// Edit mode is switched on so the pasted object can be moved and
							// resized right away. Any exception, for example a missing
							// clipbrd.xml, is caught, and the paste ends without a message.
							o.setEditMode(true);
							((Component)o).setLocation(mouse_click_x,mouse_click_y);
							
							CUiObjectPanel.this.self_repaint();							
						}
						catch(Exception ex)
						{
						}						
						
					}
					
				} );
				pm.add(pmenuCopy);
				pm.add(pmenuPaste);
			
				pm.addSeparator();
				
				// Removes without copying: the selected child, or, with nothing selected, this
				// whole panel from its parent.
				JMenuItem pmenuDel = new JMenuItem(l.s("Cut") , new ImageIcon(CMainFrame.class.getResource("cut.gif")));
				pm.add(pmenuDel);
				pmenuDel.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if(active_component != null)
						{
							CUiObjectPanel.this.remove_active();
							CUiObjectPanel.this.self_repaint();
						}
						else
							CUiObjectPanel.this.remove_myself();
					}
				} );
				pm.addSeparator();
				// Opens the parameter dialog of the selected child, or of this panel when nothing
				// is selected.
				JMenuItem pmenuParam = new JMenuItem(l.s("Calculation ...") , new ImageIcon(CMainFrame.class.getResource("berechnung.gif")));
				pm.add(pmenuParam);
				pmenuParam.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if(active_component != null)
							active_component.callParameterEditor();
						else
							CUiObjectPanel.this.callParameterEditor();
					}
				} );			
				// Opens the appearance settings dialog of the selected child, or of this panel
				// when nothing is selected.
				JMenuItem pmenuSetting = new JMenuItem(l.s("Settings ...") , new ImageIcon(CMainFrame.class.getResource("einstellung.gif")));
				pm.add(pmenuSetting);				
				pmenuSetting.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if(active_component != null)
							active_component.callUiEditor();
						else
							CUiObjectPanel.this.callUiEditor();
					}
				} );						

				// Each entry below follows the same steps: create the object, switch on its edit
				// mode, place it at the right-press point with a fixed default size, add it to
				// this panel, then revalidate and repaint.
				JMenu neuMenu = new JMenu(l.s("New"));
				neuMenu.setIcon(new ImageIcon(CMainFrame.class.getResource("new.gif")));
				pm.add(neuMenu);
				
				JMenuItem mSchieber = new JMenuItem(l.s("Slider") , new ImageIcon(CMainFrame.class.getResource("UiSlider.gif")));
				neuMenu.add(mSchieber);
				mSchieber.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectSlider();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,40);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );

				JMenuItem mButton = new JMenuItem(l.s("Button") , new ImageIcon(CMainFrame.class.getResource("UiButton.gif")));
				neuMenu.add(mButton);
				mButton.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectButton();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,30);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mCheck = new JMenuItem(l.s("Checkbox") , new ImageIcon(CMainFrame.class.getResource("UiCheck.gif")));
				neuMenu.add(mCheck);
				mCheck.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectCheck();					
						o.setEditMode(true);						
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(30,30);
    					CUiObjectPanel.this.add((Component)o);					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mGauge = new JMenuItem( "Gauge" , new ImageIcon(CMainFrame.class.getResource("UiCheck.gif")));
				neuMenu.add(mGauge);
				mGauge.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectGauge();					
						o.setEditMode(true);						
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(30,30);
    					CUiObjectPanel.this.add((Component)o);					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mLabel = new JMenuItem(l.s("Label") , new ImageIcon(CMainFrame.class.getResource("UiLabel.gif")));
				neuMenu.add(mLabel);
				mLabel.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectLabel();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,30);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mBar = new JMenuItem(l.s("Bar") , new ImageIcon(CMainFrame.class.getResource("UiBar.gif")));
				neuMenu.add(mBar);
				mBar.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectBar();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,30);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				
				JMenuItem mLine = new JMenuItem(l.s("Line") , new ImageIcon(CMainFrame.class.getResource("UiLine.gif")));
				neuMenu.add(mLine);
				mLine.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectLine();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,20);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );

                JMenuItem mField = new JMenuItem(l.s("Text") , new ImageIcon(CMainFrame.class.getResource("UiText.gif")));
				neuMenu.add(mField);
				mField.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectField();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,20);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
                JMenuItem mMField = new JMenuItem(l.s("Text") + " ML" , new ImageIcon(CMainFrame.class.getResource("UiMultiText.gif")));
				neuMenu.add(mMField);
				mMField.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectMultilineField();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(100,20);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
                JMenuItem mCombo = new JMenuItem(l.s("Combo") , new ImageIcon(CMainFrame.class.getResource("UiCombo.gif")));
				neuMenu.add(mCombo);
				mCombo.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectCombo();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(110,20);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				
				JMenuItem mTs = new JMenuItem(l.s("Swashplate View") , new ImageIcon(CMainFrame.class.getResource("UiTsView.gif")));
				neuMenu.add(mTs);
				mTs.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectTsView();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(200,200);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mKurve = new JMenuItem(l.s("Curve") , new ImageIcon(CMainFrame.class.getResource("UiKurve.gif")));
				neuMenu.add(mKurve);
				mKurve.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectKurve();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(200,200);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mGaskurve = new JMenuItem(l.s("Throttle Curve") , new ImageIcon(CMainFrame.class.getResource("UiKurve.gif")));
				neuMenu.add(mGaskurve);
				mGaskurve.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectGaskurve();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(200,200);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );				
				
				JMenuItem mTransient = new JMenuItem( "Transient" , new ImageIcon(CMainFrame.class.getResource("UiTransient.gif")));
				neuMenu.add(mTransient);
				mTransient.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectTransient();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(200,200);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mFft = new JMenuItem( "FFT", new ImageIcon(CMainFrame.class.getResource("UiTransient.gif")));
				neuMenu.add(mFft);
				mFft.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectFft();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(200,200);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );
				
				JMenuItem mFftLocal = new JMenuItem("FFTLocal" , new ImageIcon(CMainFrame.class.getResource("UiTransient.gif")));
				neuMenu.add(mFftLocal);
				mFftLocal.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectFftLocal();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(200,200);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );


                JMenuItem mPanel = new JMenuItem( l.s("Panel") , new ImageIcon(CMainFrame.class.getResource("UiPanel.gif")));
				neuMenu.add(mPanel);
				mPanel.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// A nested panel gets its own editing listeners through setEditMode(true).
						// Presses and drags on its empty area go on to this panel's listeners.
						UiObject o = new CUiObjectPanel();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(150,150);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );

                JMenuItem mGraph = new JMenuItem( l.s("Graph") , new ImageIcon(CMainFrame.class.getResource("UiGraph.gif")));
				neuMenu.add(mGraph);
				mGraph.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectGraph();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(150,150);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );

				JMenuItem mWinkel = new JMenuItem( l.s("Angle") , new ImageIcon(CMainFrame.class.getResource("UiWinkel.gif")));
				neuMenu.add(mWinkel);
				mWinkel.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectWinkel();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(150,150);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );

				JMenuItem mxy = new JMenuItem( l.s("XYGraph") , new ImageIcon(CMainFrame.class.getResource("UiGraph.gif")));
				neuMenu.add(mxy);
				mxy.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectXY();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(150,150);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );				 

				JMenuItem mSwitchImage = new JMenuItem(l.s("Image Switch Field") , new ImageIcon(CMainFrame.class.getResource("UiImageSwitch.gif")));
				neuMenu.add(mSwitchImage);
				mSwitchImage.addActionListener( new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						UiObject o = new CUiObjectSwitchImage();
					
						o.setEditMode(true);
						((Component)o).setLocation(mouse_click_x,mouse_click_y);
						((Component)o).setSize(150,150);
    					CUiObjectPanel.this.add((Component)o);
					
						CUiObjectPanel.this.self_repaint();
					}
				} );

			
				// Opens the menu 20 pixels left of and 5 pixels below the pointer.
				pm.show(this,e.getX() - 20,e.getY() + 5);
			}
		}
		
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
		{			
			int x = e.getX();
			int y = e.getY();		
			// Snaps to a 5 pixel grid with integer division, for example 37 becomes 35 and 44
			// becomes 40.
			x = (x / 5) * 5;
			y = (y / 5) * 5;
					
			Component c = findComponentAt(e.getX(),e.getY());
			
			UiObject test_component;
			
			// As in activate, a text pane in edit mode stands for its grandparent, the object that
			// owns it.
			if(c instanceof JTextPane)
				test_component = (UiObject)c.getParent().getParent();
			else
				test_component = (UiObject)c;
			
			// A press on the panel's own empty area is handed to the parent's listeners.
			// translatePoint shifts the point by the panel's location, which turns it into parent
			// coordinates, so the parent can select and drag this panel. The local selection is
			// then cleared.
			if(test_component == this)
			{
				MouseListener[] parentListeners = getParent().getMouseListeners();
				for(int i = 0; i < parentListeners.length;i++)
				{
					e.translatePoint(((Component)test_component).getX(),((Component)test_component).getY());
					parentListeners[i].mousePressed(e);
				}
			
				if(active_component != null)
				{
					active_component.setSelected(false);
					active_component = null;
				}
				return;
			}
			
			activate(e);
		
			if(active_component != null)
			{
				// The resize handle is the bottom-right area 30 wide and 15 high, the same area
				// paint fills. For a child at x=50 with width 100, a press counts as on the handle
				// only when e.getX() is above 120.
				if(		(e.getX() - ((Component)active_component).getBounds().x) > (((Component)active_component).getBounds().width - 30)
						&&
						(e.getY() - ((Component)active_component).getBounds().y) > (((Component)active_component).getBounds().height - 15)
				)
				{
					edit_mode = 2;	// resize				
					// Keeps the gap to the right and bottom edges. Example: a child at x=50 with
					// width 100 pressed at snapped x=140 gives 100-(140-50)=10. A drag to x=180
					// then sets the width to 180-50+10=140.
					x_offset = ((Component)active_component).getBounds().width - (x - ((Component)active_component).getBounds().x);
					y_offset = ((Component)active_component).getBounds().height - (y - ((Component)active_component).getBounds().y);
				}
				else
				{
					edit_mode = 1;	// move
					// Example: a child at x=50 pressed at snapped x=65 gives an offset of 15. A
					// drag to x=100 then moves the child to x=85.
					x_offset = x - ((Component)active_component).getBounds().x;
					y_offset = y - ((Component)active_component).getBounds().y;
				}
				
				// The offsets are snapped as well, so the results of the moves and resizes stay on
				// the grid.
				x_offset = (x_offset / 5) * 5;
				y_offset = (y_offset / 5) * 5;
			}			
		}
	}
	
	
	/**
	 * Revalidates before repainting so that adding or removing a child shows up at once.
	 */
	public void self_repaint()
	{
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Requires a selected child. willDeleteObject runs before the removal so that the child and
	 * its descendants unregister their parameter listeners.
	 */
	public void remove_active()
	{
		active_component.willDeleteObject();

		this.remove((Component)active_component);
	}
	
	/**
	 * The parent must be a JPanel, otherwise the cast throws. Only the parent is repainted
	 * afterwards.
	 */
	public void remove_myself()
	{
		this.willDeleteObject();
		
		JPanel myparent = (JPanel)this.getParent();
		myparent.remove(this);
		myparent.repaint();
	}
	
	/**
	 * With no child selected, the drag goes to the parent's listeners in parent coordinates, so a
	 * drag that starts on empty space continues whatever move or resize the parent began for this
	 * panel.
	 */
	public void panel_mouseDragged(MouseEvent e)
	{
		if(active_component == null)
		{
			MouseMotionListener[] listeners = getParent().getMouseMotionListeners();
			for(int i = 0; i < listeners.length;i++)
			{
				e.translatePoint(this.getX(),this.getY());
				listeners[i].mouseDragged(e);
			}
			return;
		}
		
		// With edit_mode 0 neither branch below runs, so the drag changes nothing.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0)
		{
			if(active_component != null)
			{	
		  		int x = e.getX();
				int y = e.getY();		
				x = (x / 5) * 5;
				y = (y / 5) * 5;
		
				if(edit_mode == 1)
					((Component)active_component).setBounds(x - x_offset, y - y_offset,
														((Component)active_component).getBounds().width, ((Component)active_component).getBounds().height);
				
				// Resizing keeps the top-left corner and sets the width and height from the
				// snapped pointer plus the stored gap to the edges.
				if(edit_mode == 2)											
					((Component)active_component).setBounds(
													((Component)active_component).getBounds().x,
													((Component)active_component).getBounds().y,
													x - ((Component)active_component).getBounds().x + x_offset,
													y - ((Component)active_component).getBounds().y + y_offset
												);
			}			
		}		 
	}
	
	/**
	 * After the standard background fill, the image is drawn at its natural size. Passing this as
	 * the ImageObserver makes Swing repaint once an image loaded by Toolkit arrives.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if(image != null)
			g.drawImage(image,0,0,this);
	}
	
	/**
	 * The outline and the filled resize handle are drawn after super.paint, so they lie on top of
	 * the children.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		if(edit_mod)
		{
			Dimension d = getSize();
			
			if(this.selected)
				g.setColor(Color.blue);
			else			
				g.setColor(Color.gray);
				
			g.drawRect(0,0,d.width - 1,d.height - 1);
			g.fillRect(d.width - 30,d.height - 15,30,15);
		}		
	}
		
	public boolean isSelected()
	{
		return selected;		
	}
	
	/**
	 * Deselecting passes down to every child, each of which must be a UiObject or the cast throws.
	 * Selecting does not select the children.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		
		if(!selected)
		{
			for(int i = 0; i < this.getComponentCount();i++)
			{
				UiObject o = (UiObject)this.getComponent(i);						
				o.setSelected(false);
			}
		}
			
		this.repaint();
	}
	
	/**
	 * Turning edit mode on attaches the listeners, forces the panel visible and enables its tab.
	 * Turning it off detaches them and restores visibleState on both. The tab lookup expects a
	 * JTabbedPane three levels up with this panel's grandparent as the page, and any other
	 * hierarchy is ignored through the catch. The children are updated on every call, even when
	 * the mode does not change.
	 */
	public void setEditMode(boolean edit_mode)
	{
		if(edit_mod != edit_mode)
		{
			if(edit_mode)
			{
				start_edit();
				setVisible(true);
				try
				{
					// Tab entsperren
					JTabbedPane m = (JTabbedPane)getParent().getParent().getParent();
					m.setEnabledAt(m.indexOfComponent(getParent().getParent()),true);
				}
				catch(Exception e) { }					
			}
			else
			{
				stop_edit();
				setVisible(visibleState);
				// Parameterabhängige Sichtbarkeit setzen
				try
				{
					JTabbedPane m = (JTabbedPane)getParent().getParent().getParent();
					m.setEnabledAt(m.indexOfComponent(getParent().getParent()),visibleState);
				}
				catch(Exception e) { }	
			}
		}
				
		for(int i = 0; i < this.getComponentCount();i++)
		{
			UiObject o = (UiObject)this.getComponent(i);
			o.setEditMode(edit_mode);
		}
			edit_mod = edit_mode;
			this.repaint();
	}
	
	/**
	 * Builds a UI_OBJECT element with Type Panel, then POSITION, COLOR, SETTINGS, the optional
	 * IMAGE and ICON, one nested UI_OBJECT per child, the name data and finally the parameter.
	 */
	public IXMLElement getXML()
	{
		IXMLElement XMLUi = new XMLElement("UI_OBJECT");
		XMLUi.setAttribute("Type","Panel");
		if(isPlugin)
			XMLUi.setAttribute("isPlugin","True");

		IXMLElement XMLPosition = new XMLElement("POSITION");
		XMLPosition.setAttribute("x",Integer.toString(getBounds().x));
		XMLPosition.setAttribute("y",Integer.toString(getBounds().y));
		XMLPosition.setAttribute("Width",Integer.toString(getBounds().width));
		XMLPosition.setAttribute("Height",Integer.toString(getBounds().height));
		XMLUi.addChild(XMLPosition);

		IXMLElement XMLColor = new XMLElement("COLOR");
		// getRGB returns ARGB, and substring(2) drops the alpha digits. An opaque mid gray gives
		// ff808080, which is written as #808080.
		XMLColor.setAttribute("rgb","#" + Integer.toHexString(getBackground().getRGB()).substring(2));
		XMLColor.setAttribute("Opaque",isOpaque() ? "True" : "False");
		XMLUi.addChild(XMLColor);

		IXMLElement XMLSettings = new XMLElement("SETTINGS");
		XMLSettings.setAttribute("Border",Integer.toString(this.border_mode));
		XMLUi.addChild(XMLSettings);

		if(path.length() > 0)
		{
			IXMLElement XMLImage = new XMLElement("IMAGE");
			XMLImage.setAttribute("Path",path);
			XMLUi.addChild(XMLImage);
		}

		if(IconImagePath.length() > 0)
		{
			IXMLElement XMLIcon = new XMLElement("ICON");
			XMLIcon.setAttribute("Path",IconImagePath);
			XMLUi.addChild(XMLIcon);
		}

		// A child that is not a UiObject, or whose getXML throws, is skipped, and the remaining
		// children are still saved.
		Component[] children = getComponents();
		for(int i = 0; i < children.length;i++)
		{
			try

			{
				XMLUi.addChild(((UiObject)children[i]).getXML());	
			}
			catch(Exception e)
			{}			
		}

		i18nName.adaptXML(XMLUi);

		XMLUi.addChild(parameter.getXML());

		return XMLUi;		
	}
	
	/**
	 * Each section has its own try, so a missing element (getFirstChildNamed returns null) or a
	 * bad value leaves only that property as it was and the rest still load. Missing POSITION
	 * attributes default to 0,0 with size 100x100, and a missing colour defaults to #808080.
	 */
	public void setXML(IXMLElement xml)
	{
		if(xml.getAttribute("isPlugin","").equalsIgnoreCase("True"))
			isPlugin = true;

		try
		{
			IXMLElement XMLPosition = xml.getFirstChildNamed("POSITION");
			setBounds(XMLPosition.getAttribute("x", 0),XMLPosition.getAttribute("y", 0),
				XMLPosition.getAttribute("Width", 100),XMLPosition.getAttribute("Height", 100));
		}
		catch(Exception ex){}

		try
		{
			i18nName = new Ci18nString(xml,xml.getAttribute("Name", ""));
		}
		catch(Exception ex){}		

		try
		{
			IXMLElement XMLImage = xml.getFirstChildNamed("IMAGE");
			this.setUiImage(XMLImage.getAttribute("Path",""));
		}
		catch(Exception ex){}

		try
		{
			IXMLElement XMLIcon = xml.getFirstChildNamed("ICON");
			IconImagePath = XMLIcon.getAttribute("Path",""); // Icon
		}
		catch(Exception ex){}

		try
		{
			IXMLElement XMLColor = xml.getFirstChildNamed("COLOR");
			setBackground(Color.decode(XMLColor.getAttribute("rgb", "#808080")));
			setOpaque(	XMLColor.getAttribute("Opaque", "True").equalsIgnoreCase("True"));
		}
		catch(Exception ex){}

		try
		{
			IXMLElement XMLSettings = xml.getFirstChildNamed("SETTINGS");
			setBorderMode(XMLSettings.getAttribute("Border",0));
		}
		catch(Exception ex){}

		try
		{
			IXMLElement XMLParameter = xml.getFirstChildNamed("PARAMETER");
			// The old parameter's listeners are dropped before the replacement is built, so the
			// old and new parameters are not registered at the same time.
			parameter.unregisterListeners();
			parameter = new CUiObjectParameter(this,XMLParameter);
		}
		catch(Exception ex){}

		// Existing children are removed before the saved ones are rebuilt, so loading replaces the
		// contents instead of adding to them.
		this.removeAll();
		
		Vector vXMLUiElements = xml.getChildrenNamed("UI_OBJECT");
		for(int i = 0; i < vXMLUiElements.size();i++)
		{
			IXMLElement XMLUiElement = (IXMLElement)vXMLUiElements.get(i);			
			UiObject u = CEditPanel.createObject(this,XMLUiElement);
			
			try
			{
				add((Component)u);	
			}
			catch(Exception ex3)
			{
				ex3.printStackTrace();	
			}
		}
		
		// Runs after the children are rebuilt, so the initial parameter value is applied to the
		// complete panel.
		parameter.setInitialValue();		
	}
	/**
	 * Only applies the parameter's initial value again, and does not change the selection.
	 */
	public void reselect_active()
	{
		parameter.setInitialValue();
	}
	/**
	 * A value that rounds to 0 hides the panel and disables its tab, and any other value shows
	 * both. For example, 0.4 and -0.5 round to 0 and hide, while 0.5 and -0.6 round to 1 and -1
	 * and show. The tab lookup works as in setEditMode.
	 */
	public void newValue(float value)
	{
		if(Math.round(value) == 0)
		{
			setVisible(false);
			visibleState = false;
			try
			{
				// Tab sperren
				JTabbedPane m = (JTabbedPane)getParent().getParent().getParent();
				m.setEnabledAt(m.indexOfComponent(getParent().getParent()),false);
			}
			catch(Exception e) { }	
		}
		else
		{
			setVisible(true);
			visibleState = true;	
			try
			{
				JTabbedPane m = (JTabbedPane)getParent().getParent().getParent();
				m.setEnabledAt(m.indexOfComponent(getParent().getParent()),true);
			}
			catch(Exception e) { }	
		}
	}
	/**
	 * Expects the root pane's parent to be a JFrame and the panel to be showing, because
	 * getLocationOnScreen throws otherwise. The dialog opens 100 pixels right of and 30 pixels
	 * above the panel's screen position.
	 */
	public void callParameterEditor()
	{
		CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame)getRootPane().getParent(),parameter);
		Point p = getLocationOnScreen();
		dlg.setLocation(p.x + 100 , p.y - 30);
		dlg.show();
	}
	/**
	 * Passes down to every descendant, so a deleted panel unregisters the parameter listeners of
	 * its whole subtree.
	 */
	public void willDeleteObject()
	{
		parameter.unregisterListeners();
		for(int i = 0; i < this.getComponentCount();i++)
		{
			UiObject o = (UiObject)this.getComponent(i);
			o.willDeleteObject();	
		}
	}
	public void callUiEditor()
	{
		CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame)getRootPane().getParent(),this);
		Point p = getLocationOnScreen();
		dlg.setLocation(p.x + 100 , p.y - 30);
		dlg.show();		
	}
	public String getIconImagePath()
	{
		return IconImagePath + "";
	}
	/**
	 * Concatenating with an empty string turns a null argument into the text null, which getXML
	 * would then save as a non-empty ICON path.
	 */
	public void setIconImagePath(String path)
	{
		IconImagePath = path + "";
	}
	/**
	 * The value is stored even when it is not 0, 1 or 2. In that case the current border stays and
	 * the value is still saved by getXML.
	 */
	public void setBorderMode(int border)
	{
		border_mode = border;
		switch(border)
		{
			case 0: this.setBorder(null); break;
			case 1: this.setBorder(BorderFactory.createLineBorder(Color.darkGray)); break;
			case 2: this.setBorder(BorderFactory.createLoweredBevelBorder()); break;									
		}		
	}
	public int getBorderMode()
	{
		return border_mode;
	}
	public String getUiImage()
	{
		return this.path;	
	}
	/**
	 * The path is resolved against CMainClass.home_path. An empty path clears the image, and a
	 * null path throws on length().
	 */
	public void setUiImage(String path)
	{
		this.path = path;
		if(path.length() > 0)
			image = Toolkit.getDefaultToolkit().createImage( CMainClass.home_path + File.separator + path);
		else
			image = null;
		repaint();
	}
	
	public Ci18nString getI18nName()
    {
        return this.i18nName;
    }
    
    public void setI18nName(Ci18nString i18nName)
    {
        this.i18nName = i18nName;
    }
	public boolean getOpaque()
	{
		return isOpaque();
	}
	/**
	 * Only forwards to JPanel. With getOpaque it backs the opaque setting that getXML saves in
	 * COLOR.
	 */
	public void setOpaque(boolean opaque)
	{
		super.setOpaque(opaque);
	}
}
