/*
 * A name-value pair stored as strings, with a type and description alongside, and looked up by
 * name. toString joins name and value with an equals sign, so name a and value b print as a=b.
 */
package de.jensd.picmodo.entities;

import javax.persistence.Entity;

@Entity
public class Setting extends BaseEntity {

    private String name;
    private String value;
    private String type;
    private String description;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
