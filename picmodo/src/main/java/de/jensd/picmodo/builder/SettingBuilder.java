/*
 * Fills in a Setting through chained calls that set its name, value, type, description and
 * creation and modification data. build() returns the instance the builder holds, so calls after
 * build() still change it.
 */
package de.jensd.picmodo.builder;

import de.jensd.picmodo.entities.AppUser;
import de.jensd.picmodo.entities.Setting;

import java.util.Date;

public class SettingBuilder {

    /**
     * The one setting this builder fills, created together with the builder.
     */
    private Setting setting = new Setting();

    protected SettingBuilder() {
        // not for public instantiation
    }

    public static SettingBuilder create() {
        return new SettingBuilder();
    }

    public SettingBuilder modificationDate(Date savingDate) {
        setting.setModificationDate(savingDate);
        return this;
    }

    public SettingBuilder modificationUser(AppUser user) {
        setting.setModificationUser(user);
        return this;
    }

    public SettingBuilder creationDate(Date creationDate) {
        setting.setCreationDate(creationDate);
        return this;
    }

    public SettingBuilder creationUser(AppUser user) {
        setting.setCreationUser(user);
        return this;
    }

    public SettingBuilder name(String name) {
        setting.setName(name);
        return this;
    }

    /**
     * Value and type are both plain strings here; the builder does not check that the value fits
     * the type.
     */
    public SettingBuilder value(String value) {
        setting.setValue(value);
        return this;
    }

    public SettingBuilder type(String type) {
        setting.setType(type);
        return this;
    }

    public SettingBuilder description(String description) {
        setting.setDescription(description);
        return this;
    }

    /**
     * Returns the held setting itself, so calling build() twice gives the same object.
     */
    public Setting build() {
        return setting;
    }
}
