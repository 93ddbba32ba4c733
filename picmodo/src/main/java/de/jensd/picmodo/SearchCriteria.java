/*
 * Collects property conditions for one entity and turns them into JPQL text. Callers add
 * conditions by property name, then read the query from createQuery; clear resets the conditions
 * so the object can be reused.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.AppUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SearchCriteria {

    /**
     * Dates are compared by day only, because the time part is dropped when formatting.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keyed by property name, so adding a second condition for the same property replaces the
     * first; HashMap order decides the order of clauses in the query.
     */
    private Map<String, Object> criteriaMap;
    private String entity;

    public SearchCriteria(String entity) {
        this.entity = entity;
        init();
    }

    private void init() {
        criteriaMap = new HashMap<>();
    }

    public void addCondition(String property, Object condition) {
        criteriaMap.put(property, condition);
    }

    public void removeCondition(String property) {
        criteriaMap.remove(property);
    }

    public int size() {
        return criteriaMap.size();
    }

    public void clear() {
        criteriaMap.clear();
    }

    /**
     * Each condition becomes one clause chosen by the value's type, and clauses are joined with
     * AND. Example: isDeleted false plus a user with id 7 gives "c.isDeleted = 0 AND
     * c.creationUser.id = 7", in map order.
     */
    public String createQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT c FROM ").append(" ").append(entity).append(" c ");
        if (size() > 0) {
            sb.append("WHERE ");
        }
        // Counts the clauses written so far so that AND goes between clauses but not after the
        // last one.
        int iterationCounter = 0;
        for (Map.Entry<String, Object> entry : criteriaMap.entrySet()) {
            String property = entry.getKey();
            Object criterion = entry.getValue();
            sb.append("c.").append(property);
            // Booleans are written as the numbers 1 and 0.
            if (Boolean.class.isInstance(criterion)) {
                sb.append(" = ").append(((Boolean) criterion) ? "1" : "0");
            } else if (String.class.isInstance(criterion)) {
                // quotes are doubled so the value stays inside the string literal
                sb.append(" LIKE '%").append(criterion.toString().replace("'", "''").replace('*', '%')).append("%' ");
            } else if (Date.class.isInstance(criterion)) {
                // Example: a Date becomes a quoted day such as '2021-03-05' compared with "=".
                sb.append(" = '").append(dateFormat.format(((Date) criterion))).append("' ");
            } else if (AppUser.class.isInstance(criterion)) {
                // Users are matched on the id of the related entity, not on the entity object.
                sb.append(".id").append(" = ").append(((AppUser) criterion).getId()).append(" ");
            } else if (Number.class.isInstance(criterion)) {
                // Numbers are written as plain literals compared with "=".
                sb.append(" = ").append(criterion).append(" ");
            }
            ++iterationCounter;
            if (iterationCounter < this.size()) {
                sb.append(" AND ");
            }
        }
        return sb.toString();
    }
}
