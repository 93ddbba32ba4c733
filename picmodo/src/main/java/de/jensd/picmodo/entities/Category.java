/*
 * A named category that may point to a parent category, so categories form a tree, with flags for
 * top level and root. Categories sort by name without regard to case.
 */
package de.jensd.picmodo.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class Category extends BaseEntity implements Comparable<Category> {

    private String name;
    /**
     * Many categories may share one parent, and a null parent leaves the category without one.
     */
    @ManyToOne
    private Category parent;
    private boolean topLevel;
    private boolean root;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Category getParent() {
        return parent;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    /**
     * Orders by name, ignoring case; a missing name sorts first.
     */
    @Override
    public int compareTo(Category other) {
        // A null name counts as the empty string, so it sorts before any named category. Comparing
        // "beach" with "Beach" gives 0.
        String own = name == null ? "" : name;
        String others = other.getName() == null ? "" : other.getName();
        return own.compareToIgnoreCase(others);
    }

    @Override
    public String toString() {
        return name;
    }
}
