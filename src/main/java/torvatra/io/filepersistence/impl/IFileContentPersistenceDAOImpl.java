package torvatra.io.filepersistence.impl;

import java.io.Serializable;

import torvatra.cache.IMapCache;
import torvatra.io.filepersistence.IFileContentPersistenceDAO;
import torvatra.io.filepersistence.listener.IFileContentPersistenceListener;

/**
 * The file content peristence data access object interface.
 * 
 * @param <K> the key type
 * @param <V> the value type 
 */
public interface IFileContentPersistenceDAOImpl<K extends Serializable, V extends Serializable> extends IFileContentPersistenceDAO<K, V>
{
	/**
	 * Set the cache to read/write/delete the content.
	 * 
	 * @param mapCache
	 *            the underlying cache
	 */
	void setMapCache(IMapCache<K,V> mapCache);

	/**
	 * Return true if the dao as listeners.
	 * 
	 * @return true if listeners are registered
	 */
	boolean hasListeners();

	/**
	 * Notify all listeners about the given action.
	 * 
	 * @param action
	 *            the action
	 * @param key
	 *            the key
	 * @param value
	 *            the value 
	 */
	void notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction action,
			K key, V value);
}
