/*
 * Binds the generic JpaController to Setting and adds a lookup by name on top of the inherited
 * list, find and count helpers. The by-name lookup is a JPQL query with one named parameter filled
 * from the argument, and the single-result form picks from that query's list.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.Setting;

import java.util.List;

import javax.persistence.EntityManagerFactory;

public class SettingJpaController extends JpaController<Setting> {

    public SettingJpaController(EntityManagerFactory emf) {
        super(emf, Setting.class);
    }

    public List<Setting> findSettingEntities() {
        return findEntities(true, -1, -1);
    }

    public Setting findSetting(Long id) {
        return find(id);
    }

    public int getSettingCount() {
        return count();
    }

    public List<Setting> findSettingEntitiesByName(String name) {
        // The name is bound as the :name parameter rather than pasted into the query text, so any
        // characters in it are compared as they are.
        return findEntities("SELECT s FROM Setting s WHERE s.name = :name", "name", name);
    }

    /**
     * The first setting of that name, or null when there is none.
     */
    public Setting findSettingEntityByName(String name) {
        // The query has no ORDER BY, so if two settings share a name, the database decides which
        // one comes first.
        List<Setting> settings = findSettingEntitiesByName(name);
        return settings.isEmpty() ? null : settings.get(0);
    }
}
