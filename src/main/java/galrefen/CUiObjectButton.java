package galrefen;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Graphics;
import java.net.URI;

import javax.swing.JButton;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Knopf: sendet beim Druecken seinen Wert (SETTINGS Value) an den Parameter, so setzt ein Knopf
 * auf 997 die Seite. Hat der Parameter diesen Wert, ist die Schrift blau.
 */
public class CUiObjectButton extends JButton implements UiObject {

	boolean selected;
	boolean edit_mode;
	float value = 1;
	Ci18nString i18nName = new Ci18nString("Button");
	CUiObjectParameter parameter = new CUiObjectParameter(this, -1);

	public CUiObjectButton() {
		setText(i18nName.toString());
		addActionListener(e -> parameter.send(value));
	}

	/**
	 * Oeffnet die Adresse im Browser (ohne Schema mit http://): ueber java.awt.Desktop, sonst
	 * xdg-open; geht beides nicht, wird der Fehler ausgegeben.
	 */
	public static void openUrl(String url) {
		if (url.indexOf("://") < 0)
			url = "http://" + url;
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception ex) {
			try {
				new ProcessBuilder("xdg-open", url).start();
			} catch (Exception ex2) {
				System.out.println("cannot open " + url + ": " + ex + ", " + ex2);
			}
		}
	}

	/**
	 * Auswahl im Editmodus (nicht der Zustand des Knopfs)
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	public void setEditMode(boolean edit_mode) {
		this.edit_mode = edit_mode;
		CEditPanel.setObjectEditMode(this, this, edit_mode);
	}

	public IXMLElement getXML() {
		IXMLElement x = CEditPanel.objectXML(this, "Button", i18nName);
		IXMLElement s = new XMLElement("SETTINGS");
		s.setAttribute("Value", CUiObjectField.format(value));
		x.addChild(s);
		x.addChild(parameter.getXML());
		return x;
	}

	public void setXML(IXMLElement xml) {
		setI18nName(CEditPanel.readObjectXML(this, xml));
		IXMLElement s = xml.getFirstChildNamed("SETTINGS");
		if (s != null)
			value = Float.parseFloat(s.getAttribute("Value", "1"));
		parameter = CEditPanel.readParameter(this, xml, 0, parameter);
		parameter.setInitialValue();
	}

	public void newValue(float value) {
		setForeground((Math.round(value) == Math.round(this.value)) ? Color.blue : Color.black);
	}

	public void paint(Graphics g) {
		super.paint(g);
		CEditPanel.paintEditFrame(g, this, edit_mode, selected);
	}

	public void callParameterEditor() {
		CEditPanel.callParameterEditor(this, parameter);
	}

	public void callUiEditor() {
		CEditPanel.callUiEditor(this);
	}

	public void willDeleteObject() {
		parameter.unregisterListeners();
	}

	public Ci18nString getI18nName() {
		return i18nName;
	}

	public void setI18nName(Ci18nString name) {
		i18nName = name;
		setText(name.toString());
	}
}
