/*
 * Pairs a name with an image and a vector of strings: one namespace URI, or a style class followed
 * by an error, depending on which constructor is used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NamedImage {

	// image name
	public String name;

	public Image image;
	public Vector values = new Vector();

	public NamedImage(Instango context, String name, String namespaceUri, Image img) {
		this.name = name;
		this.image = img;
		values.addElement(namespaceUri);
	}

	public NamedImage(Instango context, String name, String styleClass, String error, Image img) {
		this.name = name;
		this.image = img;
		values.addElement(styleClass);
		values.addElement(error);
	}

}
