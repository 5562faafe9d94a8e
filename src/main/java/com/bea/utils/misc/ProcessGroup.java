package com.bea.utils.misc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The components licensed for one product and release, in license file order.
 */
public class ProcessGroup {

    private String product = null;
    private String release = null;
    private List components = new ArrayList();
    /** Component name to the vector of its entries. */
    private Hashtable byName = new Hashtable();

    ProcessGroup() {
    }

    public String getProduct() {
        return product;
    }

    void setProduct(String product) {
        this.product = product;
    }

    public String getRelease() {
        return release;
    }

    void setRelease(String release) {
        this.release = release;
    }

    void addComponent(Process process) {
        components.add(process);
        String name = process.getComponent();
        if (name != null) {
            Vector vec = (Vector) byName.get(name);
            if (vec == null)
                byName.put(name, vec = new Vector());
            vec.addElement(process);
        }
    }

    public List getComponentList() {
        return components;
    }

    /**
     * The license type shared by every component of the group, or null when the group is empty or
     * its components differ in type.
     */
    public String getGroupType() {
        String type = null;
        for (int i = 0; i < components.size(); i++) {
            String t = ((Process) components.get(i)).getType();
            if (t == null || (type != null && !type.equalsIgnoreCase(t)))
                return null;
            type = t;
        }
        return type;
    }

    /**
     * Every license entry for the named component, in file order. The group's own vector is
     * returned, not a copy.
     */
    public Vector getComponent(String component) throws ProcessException {
        Vector vec = component == null ? null : (Vector) byName.get(component);
        if (vec == null)
            throw new ProcessException("Error: Can not find: " + component + " for " + product + " "
                    + release + " in the license file.");
        return vec;
    }
}
