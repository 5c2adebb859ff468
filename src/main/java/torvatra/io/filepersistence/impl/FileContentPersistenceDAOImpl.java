/*
 * Implements the DAO on top of a map cache and a listener list. The constructor registers the DAO
 * under context@name, and setMapCache supplies the cache afterwards. Each read, write, delete and
 * clear first fails with IllegalStateException once the DAO is closed, then uses the cache if one
 * is set, then tells the listeners. close() sends CLOSE, frees the id and drops the listeners.
 */
package torvatra.io.filepersistence.impl;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.cache.IMapCache;
import torvatra.io.filepersistence.listener.IFileContentPersistenceListener;
import torvatra.logger.Logger;
import torvatra.util.Assert;

/**
 * The file persistence dao implementation.
 * 
 */
public class FileContentPersistenceDAOImpl<K extends Serializable, V extends Serializable> implements
		IFileContentPersistenceDAOImpl<K, V>
{
	private static final Logger log = Logger.getLogger(FileContentPersistenceCacheDAOImpl.class);
	
	/**
	 * Volatile so that a close() in one thread is seen by the closed check in other threads.
	 */
	private volatile boolean isClosed;
	
	private String context;
	private String name;
	private IMapCache<K,V> mapCache;
	/**
	 * Null until the first addListener and null again after close; hasListeners and
	 * notifyListeners treat null as no listeners.
	 */
	private List<IFileContentPersistenceListener<K, V>> listenerList;
	
	
	/**
	 * Initializes the file content persistence dao for the given context and name
	 * 
	 * @param context
	 *            the context name
	 * @param name
	 *            the name of this dao
	 */
	public FileContentPersistenceDAOImpl(String context, String name)
	{
		super();
		this.context = context;
		this.name = name;
		this.mapCache = null;
		this.isClosed = false;
		// Registering here lets a cache DAO initialised for context@name find and link this DAO.
		// That lookup throws if nothing is registered. This call throws IllegalStateException if
		// another unclosed DAO already holds the id.
		FileContentPersistenceDAORegistry.getInstance().register(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.impl.IFileContentPersistenceDAOImpl#setMapCache
	 */
	public void setMapCache(IMapCache<K,V> mapCache)
	{
		// Until this is called, the operations skip the cache but still notify, so read returns
		// null.
		this.mapCache = mapCache;
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#getContext
	 */
	public String getContext()
	{
		return context;
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#getName
	 */
	public String getName()
	{
		return name;
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#read
	 */
	public V read(K key)
	{
		// The result stays null with no cache or no entry, and listeners still get READ with that
		// null value.
		Assert.isFalse(isClosed, IllegalStateException.class, "File content persistence " + getContext() + "@" + getName() + " is closed!");
		V result = null;
		if (mapCache != null)
		{
			result = mapCache.get(key);
		}
		notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.READ, key, result);
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#write
	 */
	public void write(K key, V value)
	{
		Assert.isFalse(isClosed, IllegalStateException.class, "File content persistence " + getContext() + "@" + getName() + " is closed!");
		if (mapCache != null)
		{
			mapCache.put(key,  value);
		}
		notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.WRITE, key, value);
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#write
	 */
	public void write(K key, V value, long timeout)
	{
		Assert.isFalse(isClosed, IllegalStateException.class, "File content persistence " + getContext() + "@" + getName() + " is closed!");
		if (mapCache != null)
		{
			// Same as write(key, value), except the timeout is passed on to the cache's put.
			mapCache.put(key, value, timeout);
		}
		notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.WRITE, key, value);
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#delete
	 */
	public void delete(K key)
	{
		Assert.isFalse(isClosed, IllegalStateException.class, "File content persistence " + getContext() + "@" + getName() + " is closed!");
		if (mapCache != null)
		{
			mapCache.remove(key);
		}
		// Listeners get DELETE with a null value, since the removed value is not read first.
		notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.DELETE, key, null);
	}

	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#clear
	 */
	public void clear()
	{
		Assert.isFalse(isClosed, IllegalStateException.class, "File content persistence " + getContext() + "@" + getName() + " is closed!");
		if (mapCache != null)
		{
			log.info("Clear file persistence " + FileContentPersistenceDAORegistry.createFileContentPersistenceIdentifier(context, name));
			mapCache.clear();
		}
		// CLEAR is sent with null key and value even when no cache is set.
		notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.CLEAR, null, null);
	}

	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#close
	 */
	public void close() throws IOException 
	{
		// A second call notifies nobody, since the listener list is already gone, and does not
		// de-register again: the id may belong to a newer DAO by then.
		log.info("Close file persistence " + FileContentPersistenceDAORegistry.createFileContentPersistenceIdentifier(context, name));
		// Listeners must be notified before listenerList is nulled, or none would see CLOSE. The
		// factory's close listener removes the cache entry at this point.
		notifyListeners(IFileContentPersistenceListener.FileContentPersistenceAction.CLOSE, null, null);
		if (!isClosed)
		{
			// Removing the id allows a new DAO with the same context and name to be constructed.
			FileContentPersistenceDAORegistry.getInstance().deRegister(context, name);
		}
		listenerList = null;
		isClosed = true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.IFileContentPersistenceDAO#addListener
	 */
	public void addListener(IFileContentPersistenceListener<K, V> listener)
	{
		// Null is ignored, but the same listener added twice is notified twice.
		if (listener == null)
		{
			return;
		}
		if (listenerList == null)
		{
			listenerList = new ArrayList<IFileContentPersistenceListener<K, V>>();
		}
		listenerList.add(listener);
	}
	
	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.impl.IFileContentPersistenceDAOImpl#hasListeners
	 */
	public boolean hasListeners()
	{
		return (listenerList != null && !listenerList.isEmpty());
	}

	/*
	 * (non-Javadoc)
	 * @see torvatra.io.filepersistence.impl.IFileContentPersistenceDAOImpl#notifyListeners
	 */
	public void notifyListeners(
			IFileContentPersistenceListener.FileContentPersistenceAction action,
			K key, V value) 
	{
		if (listenerList != null)
		{
			for (IFileContentPersistenceListener<K, V> l : listenerList)
			{
				// The identifier is always null here, and context and name are passed as the
				// schema and entity names that the factory's close listener turns back into the
				// cache id.
				l.notify(action, context, name, null, key, value);
			}
		}
	}
}
