package galrefen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Das Panel einer Seite. Erzeugt die Objekte der Konfiguration und haelt, was alle Objekte im
 * Editmodus brauchen.
 */
public class CEditPanel extends CUiObjectPanel {

	/**
	 * Zuletzt kopiertes Objekt
	 */
	public static IXMLElement XMLClip = null;

	/**
	 * Baut das Objekt fuer den Type des Elements (Type X ist die Klasse CUiObjectX), liest es
	 * aus dem Element und fuegt es dem Panel hinzu. Ein unbekannter Type ergibt null.
	 */
	public static UiObject createObject(JPanel parent, IXMLElement xml) {
		UiObject o;
		try {
			o = (UiObject) Class.forName("galrefen.CUiObject" + xml.getAttribute("Type", "")).getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			System.out.println("unknown object type " + xml.getAttribute("Type", ""));
			return null;
		}
		o.setXML(xml);
		parent.add((Component) o);
		return o;
	}

	/**
	 * Mauslistener eines Objekts im Editmodus: Klicken und Ziehen gehen an die Listener des
	 * Panels, in dem das Objekt liegt, das es so auswaehlt, verschiebt und vergroessert.
	 */
	private static class EditMouse extends MouseAdapter {
		final Component object;

		EditMouse(Component object) {
			this.object = object;
		}

		public void mousePressed(MouseEvent e) {
			Container parent = object.getParent();
			MouseEvent pe = SwingUtilities.convertMouseEvent(e.getComponent(), e, parent);
			MouseListener[] listeners = parent.getMouseListeners();
			for (int i = 0; i < listeners.length; i++)
				listeners[i].mousePressed(pe);
		}

		public void mouseDragged(MouseEvent e) {
			Container parent = object.getParent();
			MouseEvent pe = SwingUtilities.convertMouseEvent(e.getComponent(), e, parent);
			MouseMotionListener[] listeners = parent.getMouseMotionListeners();
			for (int i = 0; i < listeners.length; i++)
				listeners[i].mouseDragged(pe);
		}
	}

	/**
	 * Schaltet den Editmodus eines Objekts: im Editmodus ist es gesperrt, und Klicks auf source
	 * (das Objekt oder die Komponente darin, die die Maus bekommt) gehen an das Panel.
	 */
	public static void setObjectEditMode(Component source, Component object, boolean edit) {
		object.setEnabled(!edit);
		MouseListener[] listeners = source.getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] instanceof EditMouse) {
				source.removeMouseListener(listeners[i]);
				source.removeMouseMotionListener((EditMouse) listeners[i]);
			}
		if (edit) {
			EditMouse m = new EditMouse(object);
			source.addMouseListener(m);
			source.addMouseMotionListener(m);
		}
		object.repaint();
	}

	/**
	 * Rahmen und Griff eines Objekts im Editmodus, wie bei CUiObjectPanel
	 */
	public static void paintEditFrame(Graphics g, Component object, boolean edit, boolean selected) {
		if (edit) {
			Dimension d = object.getSize();
			g.setColor(selected ? Color.blue : Color.gray);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.fillRect(d.width - 30, d.height - 15, 30, 15);
		}
	}

	/**
	 * UI_OBJECT-Element mit Type, POSITION und Name eines Objekts
	 */
	public static IXMLElement objectXML(Component object, String type, Ci18nString name) {
		IXMLElement x = new XMLElement("UI_OBJECT");
		x.setAttribute("Type", type);
		IXMLElement pos = new XMLElement("POSITION");
		pos.setAttribute("x", "" + object.getX());
		pos.setAttribute("y", "" + object.getY());
		pos.setAttribute("Width", "" + object.getWidth());
		pos.setAttribute("Height", "" + object.getHeight());
		x.addChild(pos);
		name.adaptXML(x);
		return x;
	}

	/**
	 * Liest POSITION eines Objekts und gibt seinen Namen zurueck.
	 */
	public static Ci18nString readObjectXML(Component object, IXMLElement xml) {
		IXMLElement pos = xml.getFirstChildNamed("POSITION");
		if (pos != null)
			object.setBounds(pos.getAttribute("x", 0), pos.getAttribute("y", 0), pos.getAttribute("Width", 100), pos.getAttribute("Height", 30));
		return new Ci18nString(xml, xml.getAttribute("Name", ""));
	}

	/**
	 * Liest das index-te PARAMETER-Element; ohne es bleibt der bisherige Parameter.
	 */
	public static CUiObjectParameter readParameter(UiObject object, IXMLElement xml, int index, CUiObjectParameter old) {
		Vector v = xml.getChildrenNamed("PARAMETER");
		if (index >= v.size())
			return old;
		if (old != null)
			old.unregisterListeners();
		return new CUiObjectParameter(object, (IXMLElement) v.get(index));
	}

	/**
	 * Liest alle PARAMETER-Elemente eines Objekts mit mehreren Parametern und meldet die
	 * bisherigen ab; ohne PARAMETER-Element bleiben die bisherigen.
	 */
	public static CUiObjectParameter[] readParameters(UiObject object, IXMLElement xml, CUiObjectParameter[] old) {
		Vector v = xml.getChildrenNamed("PARAMETER");
		if (v.isEmpty())
			return old;
		for (int i = 0; i < old.length; i++)
			old[i].unregisterListeners();
		CUiObjectParameter[] par = new CUiObjectParameter[v.size()];
		for (int i = 0; i < par.length; i++)
			par[i] = new CUiObjectParameter(object, (IXMLElement) v.get(i));
		return par;
	}

	/**
	 * Der Dialog "Berechnung ..." fuer einen Parameter eines Objekts
	 */
	public static void callParameterEditor(Component object, CUiObjectParameter parameter) {
		CUiObjectParameterDialog dlg = new CUiObjectParameterDialog((JFrame) SwingUtilities.getWindowAncestor(object), parameter);
		Point p = object.getLocationOnScreen();
		dlg.setLocation(p.x + 100, p.y - 30);
		dlg.show();
	}

	/**
	 * Der Dialog "Einstellungen ..." eines Objekts
	 */
	public static void callUiEditor(Component object) {
		CUiObjectEinstellungenDialog dlg = new CUiObjectEinstellungenDialog((JFrame) SwingUtilities.getWindowAncestor(object), (UiObject) object);
		Point p = object.getLocationOnScreen();
		dlg.setLocation(p.x + 100, p.y - 30);
		dlg.show();
	}
}
