/*
 * Subclasses fix the entity class through the constructor and reuse these methods. Each method
 * opens an EntityManager from the shared factory and closes it in finally, so the entities it
 * returns are detached. create, edit and destroy each run in a transaction of their own; the
 * queries use none.
 */
package de.jensd.picmodo;

import de.jensd.picmodo.entities.BaseEntity;
import de.jensd.picmodo.exceptions.NonexistentEntityException;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * Create, edit, destroy, find and count for one entity class; each call runs in an EntityManager
 * of its own.
 */
public class JpaController<T extends BaseEntity> implements Serializable {

    /**
     * Every EntityManager comes from this factory, and destroy clears its shared cache.
     */
    private EntityManagerFactory emf = null;
    private final Class<T> entityClass;

    public JpaController(EntityManagerFactory emf, Class<T> entityClass) {
        this.emf = emf;
        this.entityClass = entityClass;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(T entity) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(entity);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * merge returns a managed copy, and callers should keep that copy rather than the entity they
     * passed in. If any step fails, the id is checked again with a separate find: a null id or a
     * missing row becomes NonexistentEntityException, and any other failure is rethrown unchanged.
     */
    public T edit(T entity) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            T merged = em.merge(entity);
            em.getTransaction().commit();
            return merged;
        } catch (Exception ex) {
            Long id = entity.getId();
            // Example: an entity with id 7 that was deleted in the meantime makes find(7) return
            // null, so the caller gets NonexistentEntityException wrapping the original cause.
            if (id == null || find(id) == null) {
                throw new NonexistentEntityException("The " + entityClass.getSimpleName() + " with id " + id + " no longer exists.", ex);
            }
            throw ex;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void destroy(Long id) throws NonexistentEntityException {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            T entity;
            try {
                // getReference may throw EntityNotFoundException at once or only when the entity
                // is first touched. getId touches it inside this try so that the exception is
                // turned into NonexistentEntityException.
                entity = em.getReference(entityClass, id);
                entity.getId();
            } catch (EntityNotFoundException enfe) {
                throw new NonexistentEntityException("The " + entityClass.getSimpleName() + " with id " + id + " no longer exists.", enfe);
            }
            em.remove(entity);
            em.getTransaction().commit();
            // The database's ON DELETE CASCADE also removes rows the shared cache still holds.
            emf.getCache().evictAll();
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * When all is true, maxResults and firstResult are never used, which is why callers pass -1
     * for them.
     */
    protected List<T> findEntities(boolean all, int maxResults, int firstResult) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery<T> cq = em.getCriteriaBuilder().createQuery(entityClass);
            cq.select(cq.from(entityClass));
            Query q = em.createQuery(cq);
            if (!all) {
                // Passed to the query unchanged. For example, 10 and 20 give at most ten rows
                // starting at the 21st, from a select that has no ordering.
                q.setMaxResults(maxResults);
                q.setFirstResult(firstResult);
            }
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Runs a JPQL query of this entity; the parameters go in pairs of name and value.
     */
    protected List<T> findEntities(String jpql, Object... parameters) {
        EntityManager em = getEntityManager();
        try {
            // The query is typed with entityClass, so the JPQL must select this entity.
            Query q = em.createQuery(jpql, entityClass);
            // The loop stops when i + 1 reaches the length. A trailing name with no value is
            // therefore skipped: "login", "alex", "password" sets only login.
            for (int i = 0; i + 1 < parameters.length; i += 2) {
                q.setParameter((String) parameters[i], parameters[i + 1]);
            }
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    protected T find(Long id) {
        EntityManager em = getEntityManager();
        try {
            // Returns null when no row has this id. JPA rejects a null id with
            // IllegalArgumentException.
            return em.find(entityClass, id);
        } finally {
            em.close();
        }
    }

    protected int count() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery<Long> cq = em.getCriteriaBuilder().createQuery(Long.class);
            Root<T> rt = cq.from(entityClass);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            // The count comes back as a Long and is narrowed to int.
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            em.close();
        }
    }
}
