/* Stand-in for the phone's M3G renderer (JSR-184), which no registry serves: only the members the game calls. */
package javax.microedition.m3g;

import java.util.Vector;

/** A node holding child nodes. */
public class Group extends Node {
    private final Vector children = new Vector();

    /** Adds a child node. */
    public void addChild(Node child) {
        children.addElement(child);
    }

    /** Gives child i. */
    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    /** Gives the number of children. */
    public int getChildCount() {
        return children.size();
    }
}
